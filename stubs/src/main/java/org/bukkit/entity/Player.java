package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.SoundCategory;

/**
 * Stand-in for the game server's API: a player on the stand-in server. What it hears is printed
 * by the server, one line a call.
 */
public class Player {
    private final Server server;
    private final String name;
    private Location location;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    // Taken from the name, as on an offline-mode server, so a player who joins again keeps it.
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        server.hear(name + " plays " + sound + " (" + category + ", volume " + volume + ", pitch " + pitch + ")");
    }

    public void stopSound(String sound, SoundCategory category) {
        server.hear(name + " stops " + sound + " (" + category + ")");
    }

    public void stopSound(SoundCategory category) {
        server.hear(name + " stops all " + category);
    }
}
