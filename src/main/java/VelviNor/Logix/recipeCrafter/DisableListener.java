/*
 * Blocks crafting of any material that DisableManager reports as disabled. It checks only the
 * result item's material, so every recipe that produces that material is blocked. It does this in
 * two places: it clears the result a crafting grid prepares, and it cancels clicks on result slots
 * of crafting-type inventories, telling the clicker in chat.
 */
package VelviNor.Logix.recipeCrafter;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

public class DisableListener implements Listener {

    private final DisableManager disableManager;

    public DisableListener(DisableManager disableManager) {
        this.disableManager = disableManager;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent e) {
        // Clearing the prepared result means a disabled item never appears in the grid's output
        // slot.
        ItemStack result = e.getInventory().getResult();
        if (result == null) return;

        if (disableManager.isDisabled(result.getType())) {
            e.getInventory().setResult(null);
        }
    }

    @EventHandler
    public void onResultClick(InventoryClickEvent e) {
        // This second check covers result slots the prepare event does not reach, such as furnace
        // output. It acts only in the inventory types listed by isCraftingInventory.
        if (e.getSlotType() != org.bukkit.event.inventory.InventoryType.SlotType.RESULT) return;

        ItemStack current = e.getCurrentItem();
        if (current != null && current.getType() != Material.AIR) {
            if (disableManager.isDisabled(current.getType())) {

                org.bukkit.event.inventory.InventoryType type = e.getInventory().getType();
                if (isCraftingInventory(type)) {
                    e.setCancelled(true);
                    HumanEntity p = e.getWhoClicked();
                    p.sendMessage(MiniMessage.miniMessage().deserialize("<red>Crafting this item is disabled!"));
                }
            }
        }
    }

    /**
     * Result slots in any inventory type missing from this list, for example an anvil or
     * grindstone, are not blocked by this listener.
     */
    private boolean isCraftingInventory(org.bukkit.event.inventory.InventoryType type) {
        switch (type) {
            case WORKBENCH:
            case CRAFTING:
            case FURNACE:
            case BLAST_FURNACE:
            case SMOKER:
            case STONECUTTER:
            case SMITHING:
            case LOOM:
                return true;
            default:
                return false;
        }
    }
}
