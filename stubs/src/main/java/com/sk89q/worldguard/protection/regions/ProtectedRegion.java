/*
 * A concrete cuboid that takes its priority in the constructor, unlike WorldGuard, where
 * ProtectedRegion is abstract and priority has a setter.
 */
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;

/**
 * Stand-in for WorldGuard's API: a cuboid region between two corner blocks, both inclusive.
 */
public class ProtectedRegion {
    private final String id;
    private final int priority;
    private final int[] corner1;
    private final int[] corner2;

    public ProtectedRegion(String id, int priority, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.id = id;
        this.priority = priority;
        this.corner1 = new int[] {x1, y1, z1};
        this.corner2 = new int[] {x2, y2, z2};
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    boolean contains(Location location) {
        int[] block = {location.blockX(), location.blockY(), location.blockZ()};
        for (int i = 0; i < 3; i++) {
            if (block[i] < Math.min(corner1[i], corner2[i]) || block[i] > Math.max(corner1[i], corner2[i])) return false;
        }
        return true;
    }
}
