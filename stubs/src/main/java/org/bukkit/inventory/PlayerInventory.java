// Stand-in for Paper's PlayerInventory: 0-8 hotbar, 9-35 storage, 36-39 armour, 40 off hand.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(InventoryType.PLAYER, 41, Component.text(InventoryType.PLAYER.getDefaultTitle()));
    }

    @Override protected int storageEnd() { return 36; }

    /** The held item is in hotbar slot 0; an empty hand gives an AIR stack. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(0);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public ItemStack[] getStorageContents() { return Arrays.copyOf(getContents(), 36); }
}
