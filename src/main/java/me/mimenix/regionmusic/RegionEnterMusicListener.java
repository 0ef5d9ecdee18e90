package me.mimenix.regionmusic;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class RegionEnterMusicListener implements Listener {
    /**
     * Keys must be lowercase "namespace:path" with '/' allowed only in the path, so
     * "Minecraft:Music.Menu" passes after normalizing but "music.menu" with no namespace is
     * rejected.
     */
    private static final Pattern VALID_SOUND_KEY = Pattern.compile("^[a-z0-9_.-]+:[a-z0-9/._-]+$");

    /**
     * All per-player maps are plain HashMaps; they are touched only from event handlers and
     * scheduler tasks that run on the server main thread.
     */
    private final JavaPlugin plugin;

    // Per-player last known regions (lowercased ProtectedRegion ids)
    private final Map<UUID, Set<String>> lastRegions = new HashMap<>();

    // Track currently playing sound per player so we can stop it when leaving/switching regions
    private final Map<UUID, PlayingSound> playingSounds = new HashMap<>();

    // Stores the currently scheduled timers so we can cancel them when a player leaves/switches.
    private final Map<UUID, Integer> playbackTaskIds = new HashMap<>();

    // Per-player shuffled sequences for region sounds so we don't repeat within the set.
    // Key: playerId -> regionId -> deque sequence
    private final Map<UUID, Map<String, ArrayDeque<String>>> shuffledSounds = new HashMap<>();

    // Tracks remaining repeats per player per region so that repeats are honored across timer-driven continuous playback.
    private final Map<UUID, Map<String, RepeatState>> repeatStates = new HashMap<>();

    public RegionEnterMusicListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR runs after other handlers so the final location is used; join cannot be cancelled,
     * so ignoreCancelled is not set.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        updateMusicFor(event.getPlayer(), event.getPlayer().getLocation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Guard for move events that carry no destination.
        if (event.getTo() == null) return;
        // Avoid churn: only re-evaluate when player crosses a block boundary.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX()
                && event.getFrom().getBlockY() == event.getTo().getBlockY()
                && event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        // Cancelled moves never reach here because of ignoreCancelled, so music follows only where
        // the player really ends up.
        updateMusicFor(event.getPlayer(), event.getTo());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (event.getTo() == null) return;
        updateMusicFor(event.getPlayer(), event.getTo());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Cancel the timer first so a pending track cannot fire and repopulate state for a player
        // who has left.
        cancelPlayback(uuid);
        lastRegions.remove(uuid);
        playingSounds.remove(uuid);
        shuffledSounds.remove(uuid);
        repeatStates.remove(uuid);
    }

    /**
     * Picks the best configured region (highest priority) from the player's current applicable regions.
     */
    private ProtectedRegion findBestConfiguredRegion(List<ProtectedRegion> regions) {
        // Only regions with a "regions.<id>" section count, so a higher-priority region without
        // music never hides a configured one below it. Ties on priority go to the alphabetically
        // first id, so the choice is stable.
        return regions.stream()
                .filter(r -> plugin.getConfig().isConfigurationSection("regions." + r.getId().toLowerCase()))
                .sorted(
                        Comparator.comparingInt(ProtectedRegion::getPriority).reversed()
                                .thenComparing(ProtectedRegion::getId)
                )
                .findFirst()
                .orElse(null);
    }

    private RegionMusicConfig readMusicConfig(String regionId) {
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("regions." + regionId);
        if (section == null) return null;

        List<String> sounds = readSounds(section, regionId);
        if (sounds.isEmpty()) {
            return null;
        }

        // An unknown category logs a warning and falls back to MUSIC instead of dropping the
        // region.
        String categoryRaw = section.getString("category", "MUSIC");
        SoundCategory category;

        try {
            category = SoundCategory.valueOf(categoryRaw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Invalid category '" + categoryRaw + "' for region " + regionId + ". Using MUSIC.");
            category = SoundCategory.MUSIC;
        }

        float volume = (float) section.getDouble("volume", 1.0);
        float pitch = (float) section.getDouble("pitch", 1.0);
        boolean stopOnExit = section.getBoolean("stopOnExit", true);
        boolean continuous = section.getBoolean("continuous", false);
        boolean stopPreviousOnNext = section.getBoolean("stopPreviousOnNext", true);
        // A negative gap is clamped to 0.
        int gapTicks = Math.max(0, section.getInt("gapTicks", 0));
        boolean stopVanillaMusicOnEnter = section.getBoolean("stopVanillaMusicOnEnter", true);

        // durationTicks wins; durationSeconds is read only when ticks is 0 or less. At 20 ticks
        // per second, 90.5 s becomes 1810 ticks, and any positive value too small to round up
        // still becomes 1 tick.
        int defaultDurationTicks = section.getInt("durationTicks", 0);
        if (defaultDurationTicks <= 0) {
            double seconds = section.getDouble("durationSeconds", 0);
            if (seconds > 0) defaultDurationTicks = Math.max(1, (int) Math.round(seconds * 20.0));
        }

        Map<String, Integer> durations = readDurations(section);
        Map<String, Integer> repeats = readRepeats(section);

        return new RegionMusicConfig(
                sounds,
                category,
                volume,
                pitch,
                stopOnExit,
                continuous,
                stopPreviousOnNext,
                gapTicks,
                stopVanillaMusicOnEnter,
                defaultDurationTicks,
                durations,
                repeats
        );
    }

    /**
     * Built fresh on every region switch and captured by the timer chain, so a running chain keeps
     * the values it started with.
     */
    private record RegionMusicConfig(
            List<String> soundKeys,
            SoundCategory category,
            float volume,
            float pitch,
            boolean stopOnExit,
            boolean continuous,
            boolean stopPreviousOnNext,
            int gapTicks,
            boolean stopVanillaMusicOnEnter,
            int defaultDurationTicks,
            Map<String, Integer> durationTicksBySoundKey,
            Map<String, Integer> repeatCountBySoundKey
    ) {
    }

    /**
     * Remembers what to stop later and whether leaving the region should stop it.
     */
    private record PlayingSound(String regionId, String soundKey, SoundCategory category, boolean stopOnExit) {
    }

    private void updateMusicFor(Player player, Location to) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        ApplicableRegionSet regionSet = query.getApplicableRegions(BukkitAdapter.adapt(to));

        // Determine current region IDs at the player's location.
        List<ProtectedRegion> currentRegionList = new ArrayList<>();
        regionSet.forEach(currentRegionList::add);
        Set<String> currentRegionIds = currentRegionList.stream()
                .map(r -> r.getId().toLowerCase(Locale.ROOT))
                .collect(Collectors.toSet());

        UUID uuid = player.getUniqueId();
        Set<String> previousRegionIds = lastRegions.getOrDefault(uuid, Set.of());
        // The whole id set is compared, so entering or leaving any region, configured or not,
        // triggers re-evaluation.
        boolean changed = !currentRegionIds.equals(previousRegionIds);

        if (!changed) {
            return;
        }

        ProtectedRegion bestRegion = findBestConfiguredRegion(currentRegionList);
        PlayingSound currentPlaying = playingSounds.get(uuid);

        // No configured region: stop if configured to stop, stop scheduled tracks, and clear tracking
        if (bestRegion == null) {
            // The timer is cancelled even when stopOnExit is false, so the current track plays out
            // but no next track follows.
            cancelPlayback(uuid);
            // Clear repeat state for the region we are leaving to ensure consistent behavior on return
            if (currentPlaying != null) {
                clearRepeatState(uuid, currentPlaying.regionId());
            }
            // With stopOnExit false the entry is kept, so coming back into that same region later
            // counts as unchanged and does not restart playback.
            if (currentPlaying != null && currentPlaying.stopOnExit()) {
                player.stopSound(currentPlaying.soundKey(), currentPlaying.category());
                playingSounds.remove(uuid);
            }
            lastRegions.put(uuid, currentRegionIds);
            return;
        }

        String bestRegionId = bestRegion.getId().toLowerCase(Locale.ROOT);

        // If same effective region as currently playing, nothing changes
        if (currentPlaying != null && currentPlaying.regionId().equalsIgnoreCase(bestRegionId)) {
            // keep lastRegions updated to current set
            lastRegions.put(uuid, currentRegionIds);
            return;
        }

        // Switching regions: stop any currently scheduled timer, stop the previous sound, and play the newly chosen sound.
        cancelPlayback(uuid);

        // Before switching regions remove any repeat state for the previous region so we can start a fresh
        if (currentPlaying != null) {
            clearRepeatState(uuid, currentPlaying.regionId());
        }

        // Also clear the newly entered region repeat state so repeats start from the top for that region
        clearRepeatState(uuid, bestRegionId);

        if (currentPlaying != null) {
            try {
                player.stopSound(currentPlaying.soundKey(), currentPlaying.category());
            } catch (RuntimeException ex) {
                plugin.getLogger().warning("Failed to stop sound '" + currentPlaying.soundKey() + "': " + ex.getMessage());
            }
            // The old sound is stopped, so a region that plays nothing leaves no entry behind.
            playingSounds.remove(uuid);
        }

        RegionMusicConfig musicConfig = readMusicConfig(bestRegionId);
        if (musicConfig == null) {
            lastRegions.put(uuid, currentRegionIds);
            return;
        }

        String soundKey = pickSoundKey(uuid, bestRegionId, musicConfig);
        if (soundKey == null) {
            lastRegions.put(uuid, currentRegionIds);
            return;
        }

        // Stop vanilla/global music so it doesn't interfere.
        // This is best-effort: the server API may not support stopping a category.
        if (musicConfig.stopVanillaMusicOnEnter()) {
            tryStopSoundCategory(player, SoundCategory.MUSIC);
        }

        // Recorded before playback, including deferred playback, so an exit or switch in the
        // meantime stops this sound.
        playingSounds.put(uuid, new PlayingSound(bestRegionId, soundKey, musicConfig.category(), musicConfig.stopOnExit()));
        // Play the sound on the next server tick when vanilla music was stopped.
        // If stopVanillaMusicOnEnter is false, run immediately.
        Runnable playNow = () -> {
            // This may run a tick later, after the player has quit or moved.
            if (!player.isOnline()) return;

            // Run at once, this is still inside the move or teleport event, where the player stands
            // at the old location, so the destination is used.
            Location at = musicConfig.stopVanillaMusicOnEnter() ? player.getLocation() : to;
            // Re-check the player is still in this region to prevent "late" sounds.
            ProtectedRegion bestNow = findBestConfiguredRegionAt(at);
            // bestNow's id is not lowercased, hence the case-insensitive compare.
            if (bestNow == null || !bestNow.getId().equalsIgnoreCase(bestRegionId)) return;

            try {
                player.playSound(at, soundKey, musicConfig.category(), musicConfig.volume(), musicConfig.pitch());
            } catch (RuntimeException ex) {
                plugin.getLogger().warning("Failed to play sound '" + soundKey + "' for region '" + bestRegionId + "': " + ex.getMessage());
            }
        };

        if (musicConfig.stopVanillaMusicOnEnter()) {
            plugin.getServer().getScheduler().runTask(plugin, playNow);
        } else {
            playNow.run();
        }

        if (musicConfig.continuous()) {
            // The delay counts from this tick even when the first play was deferred by one tick.
            scheduleNextTrack(player, uuid, bestRegionId, musicConfig, soundKey);
        }

        lastRegions.put(uuid, currentRegionIds);
    }

    /**
     * Reads the configured sound(s) for a region config section.
     * Supports either a single 'sound' string or a 'sounds' list.
     */
    private List<String> readSounds(ConfigurationSection section, String regionId) {
        List<String> sounds = new ArrayList<>();

        // A "sounds" list takes precedence; "sound" is read only when no list is present. Blank
        // entries are skipped without a warning.
        if (section.isList("sounds")) {
            for (String s : section.getStringList("sounds")) {
                if (s == null || s.isBlank()) continue;
                String normalized = normalizeSoundKey(s);
                if (normalized != null) {
                    sounds.add(normalized);
                } else {
                    plugin.getLogger().warning("Invalid sound key '" + s + "' for region '" + regionId + "'.");
                }
            }
        } else {
            String sound = section.getString("sound");
            if (sound != null && !sound.isBlank()) {
                String normalized = normalizeSoundKey(sound);
                if (normalized != null) {
                    sounds.add(normalized);
                } else {
                    plugin.getLogger().warning("Invalid sound key '" + sound + "' for region '" + regionId + "'.");
                }
            }
        }

        if (sounds.isEmpty()) {
            plugin.getLogger().warning("Missing sound(s) for region: " + regionId + ". Configure 'sound' or 'sounds'.");
        }

        return sounds;
    }

    /**
     * Picks the next sound for a given player/region.
     * - If only one sound, repeats that sound.
     * - If multiple, shuffles and iterates the list without repeating within the same shuffle.
     *   When the list is exhausted, re-shuffle.
     */
    private String pickSoundKey(UUID playerId, String regionId, RegionMusicConfig config) {
        List<String> soundKeys = config.soundKeys();

        Map<String, RepeatState> perRegionRepeat = repeatStates.computeIfAbsent(playerId, k -> new HashMap<>());
        RepeatState state = perRegionRepeat.get(regionId);
        // A pending repeat comes before the shuffle bag, so the bag only advances once a sound's
        // repeats are used up.
        if (state != null && state.remainingPlays() > 0) {
            state.decrement();
            return state.soundKey();
        }

        if (soundKeys.size() == 1) {
            String only = soundKeys.getFirst();
            // This call is the first play, so repeats 3 stores 2 remaining, giving 3 plays in
            // total.
            perRegionRepeat.put(regionId, new RepeatState(only, repeatCount(config, only) - 1));
            return only;
        }

        Map<String, ArrayDeque<String>> perRegion = shuffledSounds.computeIfAbsent(playerId, k -> new HashMap<>());
        ArrayDeque<String> bag = perRegion.get(regionId);
        // Each sound plays once per shuffle cycle; a fresh shuffle can start with the sound that
        // ended the previous cycle.
        if (bag == null || bag.isEmpty()) {
            List<String> shuffled = new ArrayList<>(soundKeys);
            Collections.shuffle(shuffled, ThreadLocalRandom.current());
            bag = new ArrayDeque<>(shuffled);
            perRegion.put(regionId, bag);
        }

        String picked = bag.pollFirst();
        if (picked == null) return null;

        perRegionRepeat.put(regionId, new RepeatState(picked, repeatCount(config, picked) - 1));
        return picked;
    }

    /**
     * Reads per-sound durations from config.
     * 
     * <pre>{@code
     * regions:
     *   spawn:
     *     continuous: true
     *     durations:
     *       minecraft:music.menu: 40
     * }</pre>
     */
    private Map<String, Integer> readDurations(ConfigurationSection section) {
        ConfigurationSection durationsSection = section.getConfigurationSection("durations");
        if (durationsSection == null) return Map.of();

        Map<String, Integer> durations = new HashMap<>();
        for (String key : durationsSection.getKeys(true)) {
            String soundKey = normalizeSoundKey(key);
            if (soundKey == null) {
                plugin.getLogger().warning("Invalid sound key in durations: '" + key + "'");
                continue;
            }

            // Values are read as ticks; a value that yields no whole tick is read as seconds instead.
            int ticks = durationsSection.getInt(key, 0);
            if (ticks <= 0) {
                double seconds = durationsSection.getDouble(key, 0);
                if (seconds > 0) ticks = Math.max(1, (int) Math.round(seconds * 20.0));
            }

            if (ticks > 0) durations.put(soundKey, ticks);
        }

        return durations;
    }

    /**
     * Reads per-sound repeat counts from config.
     * <pre>{@code
     * regions:
     *   spawn:
     *     sounds:
     *       - minecraft:music.creative.aerie
     *       - minecraft:music.creative.an_ordinary_day
     *       - minecraft:music.creative.dreiton
     *     repeats:
     *       minecraft:music.creative.aerie: 3
     *       minecraft:music.creative.an_ordinary_day: 5
     *       # multiple repeats of the same song:
     *       minecraft:music.creative.dreiton: 3
     * }</pre>
     * If a sound isn't listed under repeats it defaults to 1 (play once).
     */
    private Map<String, Integer> readRepeats(ConfigurationSection section) {
        ConfigurationSection repeatsSection = section.getConfigurationSection("repeats");
        if (repeatsSection == null) return Map.of();

        Map<String, Integer> repeats = new HashMap<>();
        for (String key : repeatsSection.getKeys(true)) {
            String soundKey = normalizeSoundKey(key);
            if (soundKey == null) {
                plugin.getLogger().warning("Invalid sound key in repeats: '" + key + "'");
                continue;
            }

            // Missing or non-positive counts become 1, meaning play once.
            int count = repeatsSection.getInt(key, 1);
            // Ensure at least 1 play
            repeats.put(soundKey, Math.max(1, count));
        }

        return repeats;
    }

    private int repeatCount(RegionMusicConfig config, String soundKey) {
        Integer count = config.repeatCountBySoundKey().get(soundKey);
        if (count == null) return 1;
        return Math.max(1, count);
    }

    private int durationTicksFor(RegionMusicConfig config, String soundKey) {
        Integer specific = config.durationTicksBySoundKey().get(soundKey);
        // A per-sound duration overrides the region default; a result of 0 means no next track is
        // scheduled.
        if (specific != null && specific > 0) return specific;
        return config.defaultDurationTicks();
    }

    /**
     * Schedules the next track after the configured duration (plus optional gap). This is best-effort continuous music.
     * Nothing is queued on the client; the duration must match the real audio length or there will be gaps/overlap.
     */
    private void scheduleNextTrack(Player player, UUID uuid, String regionId, RegionMusicConfig config, String currentSoundKey) {
        int durationTicks = durationTicksFor(config, currentSoundKey);
        if (durationTicks <= 0) {
            plugin.getLogger().warning("Region '" + regionId + "' has continuous=true but no duration configured. "
                    + "Set durationTicks/durationSeconds or durations: {soundKey: ticks}.");
            return;
        }

        // Example: 2400 ticks of audio plus a 40-tick gap gives a 2440-tick delay.
        int delay = Math.max(1, durationTicks + config.gapTicks());

        int taskId = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) {
                cancelPlayback(uuid);
                return;
            }

            // Verify the player is still inside the same region before playing next.
            ProtectedRegion bestNow = findBestConfiguredRegionAt(player.getLocation());
            if (bestNow == null || !bestNow.getId().equalsIgnoreCase(regionId)) {
                cancelPlayback(uuid);
                return;
            }

            PlayingSound playing = playingSounds.get(uuid);
            // Another region has taken over the playing entry, so this chain ends.
            if (playing == null || !playing.regionId().equalsIgnoreCase(regionId)) {
                // Region playback may have been cancelled via quit/etc; stop scheduling.
                cancelPlayback(uuid);
                return;
            }

            // Optionally stop the previous sound.
            if (config.stopPreviousOnNext()) {
                try {
                    player.stopSound(playing.soundKey(), playing.category());
                } catch (RuntimeException ex) {
                    plugin.getLogger().warning("Failed to stop sound '" + playing.soundKey() + "': " + ex.getMessage());
                }
            }

            String nextSoundKey = pickSoundKey(uuid, regionId, config);
            if (nextSoundKey == null) {
                cancelPlayback(uuid);
                return;
            }

            try {
                player.playSound(player.getLocation(), nextSoundKey, config.category(), config.volume(), config.pitch());
            } catch (RuntimeException ex) {
                plugin.getLogger().warning("Failed to play sound '" + nextSoundKey + "' for region '" + regionId + "': " + ex.getMessage());
                // A failed play ends the chain; no further timer is scheduled.
                cancelPlayback(uuid);
                return;
            }

            // Update the entry so an exit or switch stops the track that is actually playing.
            playingSounds.put(uuid, new PlayingSound(regionId, nextSoundKey, config.category(), config.stopOnExit()));

            // Schedule again for the following track.
            scheduleNextTrack(player, uuid, regionId, config, nextSoundKey);

        }, delay).getTaskId();

        // Called from inside the task, prev is the task now running, and cancelling it has no
        // effect. Otherwise this drops a still-pending timer so only one chain exists per player.
        Integer prev = playbackTaskIds.put(uuid, taskId);
        if (prev != null && prev != taskId) {
            plugin.getServer().getScheduler().cancelTask(prev);
        }
    }

    private ProtectedRegion findBestConfiguredRegionAt(Location at) {
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        ApplicableRegionSet regionSet = query.getApplicableRegions(BukkitAdapter.adapt(at));
        List<ProtectedRegion> list = new ArrayList<>();
        regionSet.forEach(list::add);
        return findBestConfiguredRegion(list);
    }

    private void cancelPlayback(UUID uuid) {
        Integer taskId = playbackTaskIds.remove(uuid);
        if (taskId != null) {
            plugin.getServer().getScheduler().cancelTask(taskId);
        }
    }

    private void clearRepeatState(UUID playerId, String regionId) {
        Map<String, RepeatState> perRegion = repeatStates.get(playerId);
        if (perRegion != null) {
            perRegion.remove(regionId);
        }
    }

    private String normalizeSoundKey(String raw) {
        // Lowercasing before the match lets mixed-case config entries pass the lowercase-only
        // pattern.
        String s = raw.trim();
        // Normalize to lowercase for namespace and key.
        s = s.toLowerCase(Locale.ROOT);
        // Very light validation; Minecraft keys are namespaced and constrained.
        if (!VALID_SOUND_KEY.matcher(s).matches()) return null;
        return s;
    }

    /**
     * Best-effort stop of a whole sound category.
     * <p>
     * The {@code stopSound(SoundCategory)} method is looked up reflectively; if the server
     * does not provide it, this is a no-op.
     */
    private void tryStopSoundCategory(Player player, SoundCategory category) {
        try {
            // The lookup is on the runtime class. An exception thrown by stopSound itself arrives
            // as InvocationTargetException, a ReflectiveOperationException, so it is swallowed as
            // well.
            java.lang.reflect.Method m = player.getClass().getMethod("stopSound", SoundCategory.class);
            m.invoke(player, category);
        } catch (ReflectiveOperationException e) {
            // Not supported on this server version.
        }
    }

    private static final class RepeatState {
        private final String soundKey;
        private int remainingPlays;

        private RepeatState(String soundKey, int remainingPlays) {
            this.soundKey = soundKey;
            // A negative count is stored as 0, meaning no further repeats.
            this.remainingPlays = Math.max(0, remainingPlays);
        }

        public String soundKey() {
            return soundKey;
        }

        public int remainingPlays() {
            return remainingPlays;
        }

        public void decrement() {
            if (remainingPlays > 0) remainingPlays--;
        }
    }
}
