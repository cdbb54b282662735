// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration: a SnakeYAML-backed configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final Logger LOGGER = Logger.getLogger(YamlConfiguration.class.getName());
    private static final String TYPE_KEY = "==";
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    @Override
    public String saveToString() {
        Map<Object, Object> tree = toMap(this, options.copyDefaults() ? getDefaultSection() : null);
        StringBuilder out = new StringBuilder();
        String header = options.header();
        if (header != null && !header.isEmpty()) {
            for (String line : header.split("\r?\n", -1)) out.append("# ").append(line).append('\n');
            out.append('\n');
        }
        if (!tree.isEmpty()) out.append(yaml().dump(tree));
        return out.toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            // Comments in the text are dropped here, and saving writes only the header, while
            // Bukkit can read comments and write them back on save.
            input = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        for (String key : new ArrayList<>(getKeys(false))) set(key, null);
        if (input == null) return;
        try {
            fill(this, (Map<?, ?>) input);
        } catch (RuntimeException e) {
            throw new InvalidConfigurationException("Could not deserialize object: " + e.getMessage(), e);
        }
    }

    // A missing file gives an empty configuration; a broken one logs a warning and gives an empty one.
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
            return config;
        } catch (FileNotFoundException e) {
            return config;
        } catch (IOException | InvalidConfigurationException e) {
            // Bukkit logs this at SEVERE and returns the same configuration it was loading rather
            // than a new one.
            LOGGER.log(Level.WARNING, "Cannot load " + file, e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (reader) {
            StringWriter text = new StringWriter();
            reader.transferTo(text);
            config.loadFromString(text.toString());
            return config;
        } catch (IOException | InvalidConfigurationException e) {
            LOGGER.log(Level.WARNING, "Cannot load configuration from stream", e);
            return new YamlConfiguration();
        }
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setAllowUnicode(true);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    // Writing: sections become maps; defaults (when copied) fill in keys not set here.
    private static Map<Object, Object> toMap(ConfigurationSection section, ConfigurationSection defaults) {
        Map<Object, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            Object def = defaults == null ? null : defaults.get(key, null);
            out.put(key, value instanceof ConfigurationSection s
                    ? toMap(s, def instanceof ConfigurationSection d ? d : null) : toYaml(value));
        }
        if (defaults != null)
            for (String key : defaults.getKeys(false))
                if (!out.containsKey(key)) out.put(key, toYaml(defaults.get(key, null)));
        return out;
    }

    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection s) return toMap(s, null);
        if (value instanceof ConfigurationSerializable cs) {
            Map<Object, Object> out = new LinkedHashMap<>();
            out.put(TYPE_KEY, ConfigurationSerialization.getAlias(cs.getClass()));
            for (Map.Entry<String, Object> e : cs.serialize().entrySet()) out.put(e.getKey(), toYaml(e.getValue()));
            return out;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(e.getKey(), toYaml(e.getValue()));
            return out;
        }
        if (value instanceof Collection<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(toYaml(o));
            return out;
        }
        return value;
    }

    // Reading: maps along the path from the root become sections; everything below is converted bottom-up.
    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> child && !child.containsKey(TYPE_KEY)) fill(section.createSection(key), child);
            else section.set(key, fromYaml(e.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) out.put(e.getKey(), fromYaml(e.getValue()));
            return out.containsKey(TYPE_KEY) ? ConfigurationSerialization.deserializeObject((Map<String, ?>) (Map<?, ?>) out) : out;
        }
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(fromYaml(o));
            return out;
        }
        return value;
    }
}
