// Stand-in for Paper's InventoryType.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27, "Chest"), WORKBENCH(10, "Crafting"), CRAFTING(5, "Crafting"), FURNACE(3, "Furnace"),
    BLAST_FURNACE(3, "Blast Furnace"), SMOKER(3, "Smoker"), STONECUTTER(2, "Stonecutter"), SMITHING(4, "Smithing"),
    LOOM(4, "Loom"), PLAYER(41, "Inventory");

    private final int defaultSize;
    private final String defaultTitle;

    InventoryType(int defaultSize, String defaultTitle) {
        this.defaultSize = defaultSize;
        this.defaultTitle = defaultTitle;
    }

    public int getDefaultSize() { return defaultSize; }
    public String getDefaultTitle() { return defaultTitle; }

    /**
     * ARMOR, one of Bukkit's slot types, is absent.
     */
    public enum SlotType { RESULT, CRAFTING, FUEL, CONTAINER, QUICKBAR, OUTSIDE }
}
