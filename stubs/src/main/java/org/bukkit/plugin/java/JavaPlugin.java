// Stand-in for Paper's JavaPlugin: the stand-in server loads a plug-in jar (or classes folder) through it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Reads plugin.yml from the jar or classes folder, creates the main class and registers its commands. */
    @SuppressWarnings("unchecked")
    public static JavaPlugin load(Server server, File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException("No plugin.yml in " + file);
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.description = description;
        plugin.loader = loader;
        plugin.dataFolder = new File(server.getPluginsFolder(), description.getName());
        plugin.logger = server.createLogger(description.getName());
        description.getCommands().forEach((name, entries) -> {
            Object aliases = entries == null ? null : entries.get("aliases");
            List<String> list = aliases instanceof List<?> l ? (List<String>) l : aliases == null ? List.of() : List.of(aliases.toString());
            plugin.commands.put(name, new PluginCommand(name, list));
        });
        return plugin;
    }

    public void onEnable() {}
    public void onDisable() {}

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override public boolean isEnabled() { return enabled; }
    @Override public String getName() { return description.getName(); }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public PluginDescriptionFile getDescription() { return description; }
    public PluginMeta getPluginMeta() { return description; }
    @Override public Logger getLogger() { return logger; }
    @Override public Server getServer() { return server; }
    /**
     * Matches the declared name exactly; Paper lowercases it and asks the server for the command,
     * so aliases and the plugin-prefixed name also find it there.
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }
    public Map<String, PluginCommand> getCommands() { return commands; }

    /** A file of the plug-in's own jar (or classes folder), not of the server's class path. */
    public InputStream getResource(String name) {
        try {
            URL url = loader.findResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream in = getResource("config.yml");
        if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }
}
