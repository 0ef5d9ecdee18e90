package com.sk89q.worldedit.util;

/**
 * Stand-in for WorldEdit's API: the block a location lies in.
 */
public record Location(int blockX, int blockY, int blockZ) {
}
