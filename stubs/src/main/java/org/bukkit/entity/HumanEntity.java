// Stand-in for Paper's HumanEntity: a plain class holding what a player carries and has open.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;

public class HumanEntity extends CommandSender {
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final InventoryView ownView = new InventoryView(new Inventory(org.bukkit.event.inventory.InventoryType.CRAFTING, 5, null), this);
    private InventoryView openView;
    private ItemStack cursor;
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();

    public HumanEntity(String name, boolean op) {
        super(name, op);
        this.uuid = offlineUuid(name);
    }

    /** The offline-mode UUID of a name, as the server gives it. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return uuid; }
    /**
     * Always the fixed point (0, 64, 0); Bukkit gives the entity's current position.
     */
    public Location getLocation() { return new Location(0, 64, 0); }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }

    /** The open window, or the player's own inventory view when none is open. */
    public InventoryView getOpenInventory() { return openView == null ? ownView : openView; }

    /** Opening a window first closes the one already open. */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory, this);
        inventory.getViewers().add(this);
        return openView;
    }

    /**
     * Both arguments are ignored and a fresh grid always opens; in Bukkit a null location means
     * the player's own, and force false opens nothing and gives null when no crafting table is
     * there.
     */
    public InventoryView openWorkbench(Location location, boolean force) {
        CraftingInventory workbench = new CraftingInventory();
        InventoryView view = openInventory(workbench);
        workbench.setView(view);
        return view;
    }

    /** Fires InventoryCloseEvent, then gives back a workbench grid and the cursor. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) return;
        Bukkit.getPluginManager().callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(view));
        openView = null;
        view.getTopInventory().getViewers().remove(this);
        if (view.getTopInventory() instanceof CraftingInventory workbench) {
            workbench.setView(null);
            for (ItemStack item : workbench.getMatrix()) if (item != null) inventory.addItem(item);
            workbench.clear();
        }
        if (cursor != null) inventory.addItem(cursor);
        cursor = null;
    }

    public void setMetadata(String key, FixedMetadataValue value) { metadata.put(key, value); }
    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
    /**
     * The plugin is ignored and the key's value goes whoever set it; Bukkit removes only that
     * plugin's value.
     */
    public void removeMetadata(String key, Plugin plugin) { metadata.remove(key); }
}
