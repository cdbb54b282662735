// Stand-in for Paper's org.bukkit.NamespacedKey: only what the plug-in calls.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        // Uppercase keys throw here; Bukkit lowercases the key first and also checks the
        // namespace.
        if (key == null || !VALID_KEY.matcher(key).matches())
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.key = key;
    }

    public String getKey() { return key; }

    @Override public String toString() { return namespace + ":" + key; }

    @Override public boolean equals(Object o) {
        return o instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key);
    }

    @Override public int hashCode() { return Objects.hash(namespace, key); }
}
