package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WorldGuard's API: the regions defined on the server's one world.
 */
public class RegionContainer {
    private final List<ProtectedRegion> regions = new ArrayList<>();

    public void addRegion(ProtectedRegion region) {
        regions.add(region);
    }

    public RegionQuery createQuery() {
        return new RegionQuery(regions);
    }
}
