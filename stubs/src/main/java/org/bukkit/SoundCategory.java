package org.bukkit;

/**
 * Stand-in for the game server's API: the game's sound categories.
 */
public enum SoundCategory {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
