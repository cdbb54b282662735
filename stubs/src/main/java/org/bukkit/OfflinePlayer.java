// Stand-in for Paper's OfflinePlayer: a name and its offline-mode UUID.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.HumanEntity;

public class OfflinePlayer {
    private final String name;

    public OfflinePlayer(String name) { this.name = name; }

    public String getName() { return name; }
    public UUID getUniqueId() { return HumanEntity.offlineUuid(name); }
}
