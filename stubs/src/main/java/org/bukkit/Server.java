/*
 * Unlike Bukkit's Server, an interface the host implements, this class runs everything itself: one
 * plug-in from plugin.yml, a new WorldGuard platform with no regions on every construction, events
 * only from its own join, move, tp and quit commands, and sound and log lines kept in lists and
 * printed rather than played.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server with WorldGuard: it loads the plug-in named in plugin.yml, as the
 * host does, and takes console commands that define regions and move players about. It is not a
 * part of the plug-in.
 * <pre>
 *   mvn -q compile exec:java -Dexec.args=FOLDER &lt; commands
 * </pre>
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new HashMap<>();
    private final List<String> heard = new ArrayList<>();
    private final List<String> logged = new ArrayList<>();
    private final JavaPlugin plugin;

    /**
     * Starts a server in FOLDER: loads WorldGuard with no regions, then enables the plug-in.
     */
    public Server(File folder) throws ReflectiveOperationException {
        WorldGuard.getInstance().setPlatform(new WorldGuardPlatform());
        InputStream description = Server.class.getClassLoader().getResourceAsStream("plugin.yml");
        Map<String, Object> pluginYml = new Yaml().load(description);
        String name = (String) pluginYml.get("name");
        plugin = (JavaPlugin) Class.forName((String) pluginYml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, this, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                server.command(line.split("\\s+"));
            } catch (IllegalArgumentException ex) {
                System.out.println("Skipped '" + line + "': " + ex.getMessage());
            }
        }
        server.disable();
    }

    private void command(String[] w) {
        int words = switch (w[0]) {
            case "region" -> 9;
            case "join", "move", "tp" -> 5;
            case "quit", "tick" -> 2;
            default -> throw new IllegalArgumentException("unknown command");
        };
        if (w.length != words) throw new IllegalArgumentException(w[0] + " takes " + (words - 1) + " arguments");
        switch (w[0]) {
            case "region" -> defineRegion(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
                    Integer.parseInt(w[5]), Integer.parseInt(w[6]), Integer.parseInt(w[7]), Integer.parseInt(w[8]));
            case "join" -> join(w[1], location(w));
            case "move" -> move(w[1], location(w));
            case "tp" -> teleport(w[1], location(w));
            case "quit" -> quit(w[1]);
            default -> tick(Integer.parseInt(w[1]));
        }
    }

    private static Location location(String[] w) {
        return new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
    }

    public void defineRegion(String id, int priority, int x1, int y1, int z1, int x2, int y2, int z2) {
        WorldGuard.getInstance().getPlatform().getRegionContainer()
                .addRegion(new ProtectedRegion(id, priority, x1, y1, z1, x2, y2, z2));
    }

    public void join(String name, Location at) {
        Player player = new Player(this, name, at);
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void move(String name, Location to) {
        moveTo(name, to, false);
    }

    public void teleport(String name, Location to) {
        moveTo(name, to, true);
    }

    // As on the host, the handlers run while the player still stands at the old location.
    private void moveTo(String name, Location to, boolean teleport) {
        Player player = online(name);
        Location from = player.getLocation();
        pluginManager.callEvent(teleport ? new PlayerTeleportEvent(player, from, to) : new PlayerMoveEvent(player, from, to));
        player.setLocation(to);
    }

    public void quit(String name) {
        pluginManager.callEvent(new PlayerQuitEvent(online(name)));
        players.remove(name);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void disable() {
        plugin.onDisable();
    }

    private Player online(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /**
     * Exact lookup only; Bukkit's getPlayer(String) falls back to a case-insensitive name-prefix
     * match.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /**
     * Prints a sound call that a player heard, stamped with the tick.
     */
    public void hear(String line) {
        heard.add("[tick " + scheduler.getCurrentTick() + "] " + line);
        System.out.println(heard.getLast());
    }

    public void log(String line) {
        logged.add(line);
        System.out.println(line);
    }

    public List<String> getHeard() {
        return heard;
    }

    public List<String> getLogged() {
        return logged;
    }
}
