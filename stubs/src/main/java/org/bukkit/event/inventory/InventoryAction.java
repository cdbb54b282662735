// Stand-in for Paper's InventoryAction.
package org.bukkit.event.inventory;

public enum InventoryAction {
    /**
     * Only part of Bukkit's actions; HOTBAR_SWAP, for one, is absent.
     */
    NOTHING, PICKUP_ALL, PICKUP_HALF, PLACE_ALL, PLACE_ONE, SWAP_WITH_CURSOR, MOVE_TO_OTHER_INVENTORY,
    DROP_ONE_SLOT, DROP_ALL_SLOT, COLLECT_TO_CURSOR
}
