// Stand-in for Paper's FixedMetadataValue: the plug-in only checks whether a player carries one.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue {
    public FixedMetadataValue(Plugin owningPlugin, Object value) {}
}
