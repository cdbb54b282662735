// Stand-in for Paper's PluginDescriptionFile: plugin.yml as read by the stand-in server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile extends PluginMeta {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) {
        this(new Yaml().<Map<String, Object>>load(in));
    }

    private PluginDescriptionFile(Map<String, Object> yml) {
        super(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")));
        this.yml = yml;
    }

    public String getMain() { return (String) yml.get("main"); }

    /** Command name to its declared entries (aliases, ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
    }

    /** The default of a declared permission (true, false, op), or null when undeclared. */
    public String getPermissionDefault(String permission) {
        Object p = ((Map<?, ?>) yml.getOrDefault("permissions", Map.of())).get(permission);
        return p instanceof Map<?, ?> m ? String.valueOf(m.containsKey("default") ? m.get("default") : "op") : null;
    }
}
