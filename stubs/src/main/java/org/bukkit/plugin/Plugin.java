// Stand-in for Paper's org.bukkit.plugin.Plugin: an interface, as the bStats jar calls it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    boolean isEnabled();
    Server getServer();
}
