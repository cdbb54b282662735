// Stand-in for Paper's InventoryView: a window (top) over the player's own inventory (bottom). Raw slots
// count the top first, then the player's storage 9-35, then the hotbar 0-8.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;

public class InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    public InventoryView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }
    public PlayerInventory getBottomInventory() { return player.getInventory(); }
    public HumanEntity getPlayer() { return player; }
    public ItemStack getCursor() { return player.getItemOnCursor(); }
    public void setCursor(ItemStack item) { player.setItemOnCursor(item); }
    public int countSlots() { return top.getSize() + 36; }

    /** The inventory a raw slot belongs to, or null outside the view. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int i = rawSlot - top.getSize();
        return i < 27 ? i + 9 : i - 27;
    }

    public int rawSlotOf(int playerSlot) { return top.getSize() + (playerSlot < 9 ? playerSlot + 27 : playerSlot - 9); }

    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        return inv == null ? null : inv.getItem(convertSlot(rawSlot));
    }

    /**
     * A raw slot outside the view makes getInventory give null, so this throws; Paper's setItem
     * instead drops a non-null item at the player when the slot falls outside the view.
     */
    public void setItem(int rawSlot, ItemStack item) { getInventory(rawSlot).setItem(convertSlot(rawSlot), item); }

    public SlotType getSlotType(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        if (inv == null) return SlotType.OUTSIDE;
        if (inv != top) return convertSlot(rawSlot) < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        InventoryType type = top.getType();
        if (type == InventoryType.WORKBENCH || type == InventoryType.CRAFTING) return rawSlot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
        if (type == InventoryType.STONECUTTER) return rawSlot == 1 ? SlotType.RESULT : SlotType.CONTAINER;
        if (type == InventoryType.FURNACE || type == InventoryType.BLAST_FURNACE || type == InventoryType.SMOKER)
            return rawSlot == 2 ? SlotType.RESULT : rawSlot == 1 ? SlotType.FUEL : SlotType.CONTAINER;
        return SlotType.CONTAINER;
    }
}
