// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: here a plain class that holds the values itself.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root; // defaults live on the root
    private final String path;               // full path from the root, "" for the root
    private ConfigurationSection defaults;

    public ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    /**
     * Keys that exist only in the defaults are never listed here, whereas Bukkit adds them when
     * options().copyDefaults() is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s)
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
        }
        return keys;
    }

    public boolean contains(String path) { return get(path) != null; }

    public boolean isSet(String path) { return local(path) != null; }

    public Object get(String path) {
        Object v = local(path);
        return v != null ? v : defaultValue(path);
    }

    // The value set here, else def; defaults are not consulted (as in Bukkit).
    public Object get(String path, Object def) {
        Object v = local(path);
        return v != null ? v : def;
    }

    // Creates the sections on the way; null removes the key.
    public void set(String path, Object value) {
        String[] parts = path.split("\\.", -1);
        ConfigurationSection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = s.map.get(parts[i]);
            if (o instanceof ConfigurationSection child) s = child;
            else if (value == null) return;
            else s = s.createSection(parts[i]);
        }
        String last = parts[parts.length - 1];
        if (value == null) s.map.remove(last);
        else s.map.put(last, value);
    }

    // A section set here; or, when only the defaults have one, a new empty section here (as in Bukkit).
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = local(path);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        return defaultValue(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    public ConfigurationSection createSection(String path) {
        String[] parts = path.split("\\.", -1);
        ConfigurationSection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object o = s.map.get(parts[i]);
            s = o instanceof ConfigurationSection child ? child : s.createSection(parts[i]);
        }
        ConfigurationSection created = new ConfigurationSection(s, parts[parts.length - 1]);
        s.map.put(parts[parts.length - 1], created);
        return created;
    }

    public String getString(String path) {
        Object d = defaultValue(path);
        return getString(path, isScalar(d) ? d.toString() : null);
    }

    public String getString(String path, String def) {
        Object v = get(path, def);
        // Lists, maps and sections give def here, whereas Bukkit's getString returns the
        // toString() of any non-null value.
        return isScalar(v) ? v.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, defaultValue(path) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, defaultValue(path) instanceof Number n ? n.doubleValue() : 0);
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, defaultValue(path) instanceof Boolean b && b);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list)
            for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }

    public void addDefault(String path, Object value) {
        if (root != this) { root.addDefault(fullPath(path), value); return; }
        if (defaults == null) defaults = new ConfigurationSection();
        defaults.set(path, value);
    }

    public void setDefaults(ConfigurationSection defaults) {
        if (root != this) root.setDefaults(defaults);
        else this.defaults = defaults;
    }

    // The defaults section of the root (may be null); subclasses use it to write defaults.
    protected ConfigurationSection getDefaultSection() { return root.defaults; }

    private Object local(String path) {
        if (path.isEmpty()) return this;
        String[] parts = path.split("\\.", -1);
        ConfigurationSection s = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof ConfigurationSection child)) return null;
            s = child;
        }
        return s.map.get(parts[parts.length - 1]);
    }

    private Object defaultValue(String path) {
        ConfigurationSection d = root.defaults;
        return d == null ? null : d.get(fullPath(path));
    }

    private String fullPath(String path) { return this.path.isEmpty() ? path : this.path + "." + path; }

    private static boolean isScalar(Object v) {
        return v != null && !(v instanceof ConfigurationSection) && !(v instanceof Map) && !(v instanceof List);
    }
}
