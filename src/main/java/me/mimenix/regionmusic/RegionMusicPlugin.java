/*
 * Writes the bundled default config if none exists, then registers one region music listener that
 * holds all per-player playback state.
 */
package me.mimenix.regionmusic;

import org.bukkit.plugin.java.JavaPlugin;

public final class RegionMusicPlugin extends JavaPlugin {
    @Override
    public void onEnable() {
        saveDefaultConfig();
        // The listener reads its settings from this plugin's config each time a region changes.
        getServer().getPluginManager().registerEvents(new RegionEnterMusicListener(this), this);
        getLogger().info("RegionMusic enabled");
    }

    @Override
    public void onDisable() {
        getLogger().info("RegionMusic disabled");
    }
}
