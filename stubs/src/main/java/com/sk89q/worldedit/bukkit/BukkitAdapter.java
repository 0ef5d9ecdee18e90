package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

/**
 * Stand-in for WorldEdit's API: turns the game server's locations into WorldEdit's.
 */
public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
