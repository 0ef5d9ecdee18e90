package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server's API: the base class of a plug-in, which the stand-in server
 * creates from plugin.yml and starts.
 */
public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private ConfigurationSection config;

    /**
     * What the host hands a plug-in before onEnable: its name, the server and plugins/NAME/.
     */
    public final void init(String name, Server server, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.log("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(bundled, file.toPath());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public ConfigurationSection getConfig() {
        // Reads the file once and attaches no defaults, while Bukkit's getConfig adds the bundled
        // config.yml as defaults, so a key missing from the file gives the caller's default here
        // but the bundled value on the host.
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            Map<?, ?> map = Map.of();
            if (file.exists()) {
                try (Reader reader = Files.newBufferedReader(file.toPath())) {
                    Map<?, ?> loaded = new Yaml().load(reader);
                    if (loaded != null) map = loaded;
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            config = new ConfigurationSection(map);
        }
        return config;
    }
}
