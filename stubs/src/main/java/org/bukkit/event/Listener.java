package org.bukkit.event;

/**
 * Stand-in for the game server's API: marks a class whose @EventHandler methods get events.
 */
public interface Listener {
}
