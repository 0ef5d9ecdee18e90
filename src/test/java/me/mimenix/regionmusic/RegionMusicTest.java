package me.mimenix.regionmusic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives RegionMusic through the stand-in server, which loads it from plugin.yml as the host does.
 */
class RegionMusicTest {
    /**
     * JUnit gives each test its own empty directory, so no server sees a config left behind by
     * another test.
     */
    @TempDir
    Path folder;

    /**
     * Set by start or directly by a test; every new Server also installs a new WorldGuard
     * platform, so regions defined for an earlier server are gone.
     */
    private Server server;

    /**
     * Writes the file before the server is built, because the Server constructor enables the
     * plug-in at once and saveDefaultConfig keeps an existing file; indent(2) nests each entry and
     * ends it with a newline, so "yard: {sound: a:yard}" becomes "regions:\n  yard: {sound:
     * a:yard}\n".
     */
    private void start(String regions) throws Exception {
        Path dir = Files.createDirectories(folder.resolve("plugins/RegionMusic"));
        Files.writeString(dir.resolve("config.yml"), "regions:\n" + regions.indent(2));
        server = new Server(folder.toFile());
    }

    /**
     * Coordinates are floored to blocks, so at(40.2) and at(40.7) are the same block x=40, and y
     * and z sit in block 1, inside every region's 0..9 span.
     */
    private static Location at(double x) {
        return new Location(x, 1, 1);
    }

    /**
     * Same text Player.playSound hands to Server.hear; MUSIC with volume and pitch 1.0 is what a
     * region without category, volume or pitch is expected to give.
     */
    private static String plays(int tick, String player, String key) {
        return "[tick " + tick + "] " + player + " plays " + key + " (MUSIC, volume 1.0, pitch 1.0)";
    }

    private static String stops(int tick, String player, String key) {
        return "[tick " + tick + "] " + player + " stops " + key + " (MUSIC)";
    }

    /**
     * Splitting "[tick 0] steve plays a:yard (MUSIC, ...)" on spaces gives "[tick", "0]", "steve",
     * "plays", "a:yard", so index 4 is the key; this relies on names without spaces.
     */
    private List<String> keysPlayed() {
        return server.getHeard().stream().filter(l -> l.contains(" plays ")).map(l -> l.split(" ")[4]).toList();
    }

    @Test
    void startWritesTheBundledConfigOnlyWhenNoneIsThere() throws Exception {
        server = new Server(folder.toFile());
        Path config = folder.resolve("plugins/RegionMusic/config.yml");
        // With no config.yml present, the bundled one is copied in, and its regions map is empty.
        assertTrue(Files.readString(config).contains("regions: {}"));
        server.disable();
        Files.writeString(config, "regions: {}\n# mine\n");
        server = new Server(folder.toFile());
        server.disable();
        // The edited file, comment included, survives a second start unchanged.
        assertEquals("regions: {}\n# mine\n", Files.readString(config));
        // getLogged holds only the last server's lines, so one enable and one disable line are
        // expected.
        assertEquals(List.of("[RegionMusic] INFO: RegionMusic enabled", "[RegionMusic] INFO: RegionMusic disabled"),
                server.getLogged());
    }

    @Test
    void entering() throws Exception {
        // hall keeps the default stopVanillaMusicOnEnter; its key A:Hall.Song is expected back
        // lower-cased, records as RECORDS and pitch 2 as 2.0.
        start("""
                hall: {sound: A:Hall.Song, category: records, volume: 0.5, pitch: 2}
                yard: {sound: a:yard, stopVanillaMusicOnEnter: false}
                porch: {sound: a:porch, stopVanillaMusicOnEnter: false}
                """);
        server.defineRegion("hall", 0, 0, 0, 0, 9, 9, 9);
        server.defineRegion("yard", 0, 20, 0, 0, 29, 9, 9);
        // Joining hall stops all MUSIC at tick 0, but hall's sound is only expected one tick
        // later; yard and porch turn the vanilla stop off and start in the same tick.
        server.join("steve", at(1));
        server.tick(1);
        // Moving into yard stops hall's sound in its RECORDS category before yard plays, all in
        // tick 1.
        server.move("steve", at(21));
        // A teleport counts as a move too: yard stops, vanilla music is stopped again, and hall
        // resumes at tick 2.
        server.teleport("steve", at(1));
        server.tick(1);
        // A move inside one block is not looked at, even where a region has come up meanwhile.
        server.join("alex", at(40.2));
        server.defineRegion("porch", 0, 40, 0, 0, 49, 9, 9);
        server.move("alex", at(40.7));
        server.tick(1);
        // Block 41 is the first change of block for alex, so porch only starts now, at tick 3.
        server.move("alex", at(41));
        assertEquals(List.of(
                "[tick 0] steve stops all MUSIC",
                "[tick 1] steve plays a:hall.song (RECORDS, volume 0.5, pitch 2.0)",
                "[tick 1] steve stops a:hall.song (RECORDS)",
                plays(1, "steve", "a:yard"),
                stops(1, "steve", "a:yard"),
                "[tick 1] steve stops all MUSIC",
                "[tick 2] steve plays a:hall.song (RECORDS, volume 0.5, pitch 2.0)",
                plays(3, "alex", "a:porch")), server.getHeard());
    }

    @Test
    void leavingStopsOnlyWithStopOnExitAndAKeptSoundDoesNotRestart() throws Exception {
        start("""
                hall: {sound: a:hall, stopVanillaMusicOnEnter: false}
                yard: {sound: a:yard, stopVanillaMusicOnEnter: false, stopOnExit: false, continuous: true, durationTicks: 10}
                """);
        server.defineRegion("hall", 0, 0, 0, 0, 9, 9, 9);
        server.defineRegion("yard", 0, 20, 0, 0, 29, 9, 9);
        server.join("steve", at(1));
        // Stepping into the gap at x=15 stops hall, whose stopOnExit is left at its default.
        server.move("steve", at(15));
        server.move("steve", at(21));
        // Leaving yard, whose stopOnExit is false, sends no stop line.
        server.move("steve", at(15));
        // No replay comes in these 20 ticks although yard's duration is 10, so leaving ends the
        // cycle even though the sound was not stopped.
        server.tick(20);
        // Coming back while yard's sound was never stopped starts nothing, and no cycle follows in
        // the next 20 ticks.
        server.move("steve", at(21));
        server.tick(20);
        assertEquals(List.of(plays(0, "steve", "a:hall"), stops(0, "steve", "a:hall"), plays(0, "steve", "a:yard")),
                server.getHeard());
    }

    @Test
    void theHighestPriorityConfiguredRegionWinsAndATieGoesToTheFirstId() throws Exception {
        start("""
                low: {sound: a:low, stopVanillaMusicOnEnter: false}
                high: {sound: a:high, stopVanillaMusicOnEnter: false}
                alpha: {sound: a:alpha, stopVanillaMusicOnEnter: false}
                beta: {sound: a:beta, stopVanillaMusicOnEnter: false}
                """);
        // roof has the highest priority and covers every spot used, but it has no config entry, so
        // it never wins.
        server.defineRegion("roof", 10, 0, 0, 0, 39, 9, 9);
        server.defineRegion("low", 1, 0, 0, 0, 19, 9, 9);
        server.defineRegion("high", 5, 10, 0, 0, 19, 9, 9);
        server.defineRegion("beta", 3, 30, 0, 0, 39, 9, 9);
        server.defineRegion("alpha", 3, 30, 0, 0, 39, 9, 9);
        server.join("steve", at(5));
        server.move("steve", at(15));
        // alpha and beta tie at priority 3; beta is defined first, yet alpha, first in the config
        // and first by name, is expected to win.
        server.move("steve", at(35));
        assertEquals(List.of(
                plays(0, "steve", "a:low"),
                stops(0, "steve", "a:low"), plays(0, "steve", "a:high"),
                stops(0, "steve", "a:high"), plays(0, "steve", "a:alpha")), server.getHeard());
    }

    @Test
    void continuousPlaysEachSoundOncePerCycleUntilThePlayerLeaves() throws Exception {
        start("""
                yard:
                  sounds: [a:one, a:two, a:three]
                  stopVanillaMusicOnEnter: false
                  continuous: true
                  durationTicks: 20
                  gapTicks: 5
                """);
        server.defineRegion("yard", 0, 0, 0, 0, 9, 9, 9);
        server.join("steve", at(1));
        // Each sound holds for durationTicks 20 plus gapTicks 5, so the next starts at 25 and
        // again at 50, and the previous one is stopped in that same tick.
        server.tick(60);
        // Leaving at tick 60 stops the third sound mid-play, and the next 100 ticks hear nothing.
        server.move("steve", at(15));
        server.tick(100);
        // The order within a cycle is not fixed, so the expected list follows the order actually
        // played; the set check with three plays proves each sound came once.
        List<String> keys = keysPlayed();
        assertEquals(Set.of("a:one", "a:two", "a:three"), Set.copyOf(keys));
        assertEquals(List.of(
                plays(0, "steve", keys.get(0)),
                stops(25, "steve", keys.get(0)), plays(25, "steve", keys.get(1)),
                stops(50, "steve", keys.get(1)), plays(50, "steve", keys.get(2)),
                stops(60, "steve", keys.get(2))), server.getHeard());
    }

    @Test
    void quittingCancelsTheTimersAndJoiningAgainStartsAfresh() throws Exception {
        start("yard: {sound: a:yard, continuous: true, durationTicks: 10}");
        server.defineRegion("yard", 0, 0, 0, 0, 9, 9, 9);
        server.join("steve", at(1));
        // Quitting right after joining means the play expected one tick later never comes, and the
        // next five ticks stay silent.
        server.quit("steve");
        server.tick(5);
        // The same name gives the same UUID, so this checks that rejoining starts over: vanilla
        // music is stopped again at tick 5, the sound starts at 6 and replays at 15.
        server.join("steve", at(1));
        server.tick(10);
        assertEquals(List.of(
                "[tick 0] steve stops all MUSIC",
                "[tick 5] steve stops all MUSIC", plays(6, "steve", "a:yard"),
                stops(15, "steve", "a:yard"), plays(15, "steve", "a:yard")), server.getHeard());
    }

    @Test
    void configErrorsAreWarnedAndSurvived() throws Exception {
        // bad keeps its one valid key and falls back to MUSIC; empty ends with no sound; once is
        // continuous with no duration and is expected to play once with no replay in 10 ticks.
        start("""
                bad: {sounds: [a:good, Not A Key], category: loud, gapTicks: -50, continuous: true, durationTicks: 10, stopVanillaMusicOnEnter: false}
                empty: {sound: nonamespace}
                once: {sound: a:once, continuous: true, stopVanillaMusicOnEnter: false}
                """);
        server.defineRegion("bad", 0, 0, 0, 0, 9, 9, 9);
        server.defineRegion("empty", 0, 10, 0, 0, 19, 9, 9);
        server.defineRegion("once", 0, 20, 0, 0, 29, 9, 9);
        server.join("alex", at(1));
        server.join("steve", at(21));
        // By tick 10 alex's a:good has run its 10 ticks and restarts in the same tick, so gapTicks
        // -50 adds no wait and plays nothing early.
        server.tick(10);
        // Through a region that plays nothing and back: the first region's music comes back.
        server.move("steve", at(11));
        server.move("steve", at(21));
        assertEquals(List.of(
                plays(0, "alex", "a:good"), plays(0, "steve", "a:once"),
                stops(10, "alex", "a:good"), plays(10, "alex", "a:good"),
                stops(10, "steve", "a:once"), plays(10, "steve", "a:once")), server.getHeard());
        // containsAll ignores order and other lines such as the enable message; the supplier
        // prints the whole log when it fails.
        assertTrue(server.getLogged().containsAll(List.of(
                "[RegionMusic] WARNING: Invalid sound key 'Not A Key' for region 'bad'.",
                "[RegionMusic] WARNING: Invalid category 'loud' for region bad. Using MUSIC.",
                "[RegionMusic] WARNING: Invalid sound key 'nonamespace' for region 'empty'.",
                "[RegionMusic] WARNING: Missing sound(s) for region: empty. Configure 'sound' or 'sounds'.",
                "[RegionMusic] WARNING: Region 'once' has continuous=true but no duration configured. "
                        + "Set durationTicks/durationSeconds or durations: {soundKey: ticks}.")), server.getLogged()::toString);
    }

    @Test
    void durationsComeFromTicksSecondsOrThePerSoundEntry() throws Exception {
        // 1.26 s is 25.2 ticks and 0.01 s is 0.2 ticks, yet tiny's replay is expected at tick 1;
        // own's entry 7 beats durationTicks 100, and half's 0.5 gives 10 ticks, as seconds would.
        start("""
                seconds: {sound: a:s, continuous: true, durationSeconds: 1.26, stopVanillaMusicOnEnter: false}
                tiny: {sound: a:t, continuous: true, durationSeconds: 0.01, stopVanillaMusicOnEnter: false}
                own: {sound: a:x.o, continuous: true, durationTicks: 100, durations: {a:x.o: 7}, stopVanillaMusicOnEnter: false}
                half: {sound: a:x.h, continuous: true, durations: {a:x.h: 0.5}, stopVanillaMusicOnEnter: false}
                """);
        List<String> ids = List.of("seconds", "tiny", "own", "half");
        // Each player is named after its region and joins inside it, so a line's player tells
        // which region played it.
        for (int i = 0; i < ids.size(); i++) {
            server.defineRegion(ids.get(i), 0, i * 10, 0, 0, i * 10 + 9, 9, 9);
            server.join(ids.get(i), at(i * 10 + 1));
        }
        server.tick(25);
        // skip(1) drops the play at tick 0, so the next play's tick is the duration; a missing
        // replay shows as none and fails the check.
        List<String> secondPlays = ids.stream().map(id -> server.getHeard().stream()
                .filter(l -> l.contains("] " + id + " plays ")).skip(1).findFirst().orElse("none")).toList();
        assertEquals(List.of(plays(25, "seconds", "a:s"), plays(1, "tiny", "a:t"), plays(7, "own", "a:x.o"),
                plays(10, "half", "a:x.h")), secondPlays);
    }

    @Test
    void repeatsPlayASoundThatManyTimesInARow() throws Exception {
        start("""
                yard:
                  sounds: [a:x.one, a:x.two]
                  repeats: {a:x.one: 3, a:x.two: 0}
                  continuous: true
                  durationTicks: 10
                  stopVanillaMusicOnEnter: false
                """);
        server.defineRegion("yard", 0, 0, 0, 0, 9, 9, 9);
        server.join("steve", at(1));
        // With durationTicks 10, ticks 0, 10, 20 and 30 hold four plays, one full cycle.
        server.tick(30);
        List<String> cycle = keysPlayed();
        // a:x.one plays three times in a row and a:x.two, whose repeats is 0, still once; either
        // may lead, but the three never split.
        assertTrue(cycle.equals(List.of("a:x.one", "a:x.one", "a:x.one", "a:x.two"))
                || cycle.equals(List.of("a:x.two", "a:x.one", "a:x.one", "a:x.one")), cycle::toString);
    }
}
