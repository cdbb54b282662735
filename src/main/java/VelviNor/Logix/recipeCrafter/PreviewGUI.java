/*
 * Shows a recipe read-only, in an inventory of the kind that matches the recipe type, with the
 * ingredients and result in that inventory's native slots. The constructor chooses the inventory
 * type, fills it, opens it for the player and registers the instance as a listener. Every click
 * and drag is cancelled. On close it unregisters itself and, on the next tick, returns the player
 * either to the parent creator menu, registering it again, or to a new RecipeViewerGUI when the
 * preview was opened from the viewer.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class PreviewGUI implements InventoryHolder, Listener {

    private final JavaPlugin plugin;
    private final Player player;
    private final RecipeCreatorGUI parent;
    private final RecipeManager recipeManager;
    private final Inventory inventory;
    private final CustomRecipe.RecipeType type;
    private final boolean fromViewer;

    public PreviewGUI(JavaPlugin plugin, Player player, RecipeCreatorGUI parent, RecipeManager recipeManager, boolean fromViewer, Map<Integer, ItemStack> ingredients, ItemStack result, CustomRecipe.RecipeType type) {
        this.plugin = plugin;
        this.player = player;
        this.parent = parent;
        this.recipeManager = recipeManager;
        this.fromViewer = fromViewer;
        this.type = type;

        // WORKBENCH is the starting value, so it is used both for WORKBENCH recipes and for any
        // type not matched below.
        org.bukkit.event.inventory.InventoryType invType = org.bukkit.event.inventory.InventoryType.WORKBENCH;
        if (type == CustomRecipe.RecipeType.FURNACE) invType = org.bukkit.event.inventory.InventoryType.FURNACE;
        else if (type == CustomRecipe.RecipeType.BLAST_FURNACE) invType = org.bukkit.event.inventory.InventoryType.BLAST_FURNACE;
        else if (type == CustomRecipe.RecipeType.SMOKER) invType = org.bukkit.event.inventory.InventoryType.SMOKER;
        else if (type == CustomRecipe.RecipeType.STONECUTTER) invType = org.bukkit.event.inventory.InventoryType.STONECUTTER;

        this.inventory = Bukkit.createInventory(this, invType);

        setupPreview(ingredients, result);

        player.openInventory(inventory);
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Ingredient keys are grid indexes 0-8. A workbench inventory has its result in slot 0 and its
     * grid in slots 1-9, hence the +1: index 0 maps to slot 1 and index 8 to slot 9. Keys outside
     * 0-8 are skipped.
     */
    private void setupPreview(Map<Integer, ItemStack> ingredients, ItemStack result) {
        if (type == CustomRecipe.RecipeType.WORKBENCH) {
            for (Map.Entry<Integer, ItemStack> entry : ingredients.entrySet()) {
                int gridIndex = entry.getKey();
                int workbenchSlot = gridIndex + 1;

                if (workbenchSlot >= 1 && workbenchSlot <= 9) {
                    inventory.setItem(workbenchSlot, entry.getValue());
                }
            }
            inventory.setItem(0, result);

        } else {
            // Slot 4 is the center gridIndex
            ItemStack input = ingredients.get(4);
            if (input != null) inventory.setItem(0, input);

            if (type == CustomRecipe.RecipeType.STONECUTTER) {
                inventory.setItem(1, result);
            } else {
                inventory.setItem(2, result);
            }
        }
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @org.bukkit.event.EventHandler
    public void onClick(InventoryClickEvent e) {
        if (e.getInventory() != inventory) return;
        // Cancelling every click keeps the preview from being used to take the displayed items.
        e.setCancelled(true);
    }

    @org.bukkit.event.EventHandler
    public void onDrag(InventoryDragEvent e) {
        if (e.getInventory() != inventory) return;
        e.setCancelled(true);
    }

    @org.bukkit.event.EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory() == inventory) {
            InventoryClickEvent.getHandlerList().unregister(this);
            InventoryDragEvent.getHandlerList().unregister(this);
            InventoryCloseEvent.getHandlerList().unregister(this);

            // The reopen is deferred to the next server tick so it runs after this close has
            // finished. The online check covers a close caused by the player leaving.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player != null && player.isOnline()) {
                    // A parent creator takes priority; the viewer is reopened only when there is
                    // no parent.
                    if (parent != null) {
                        // The creator unregistered itself when it closed for this preview
                        Bukkit.getPluginManager().registerEvents(parent, plugin);
                        player.openInventory(parent.getInventory());
                    } else if (fromViewer && recipeManager != null) {
                        new RecipeViewerGUI(plugin, recipeManager, player);
                    }
                }
            });
        }
    }
}
