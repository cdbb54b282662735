/*
 * Re-checks chat crafting whenever a player's items may have changed. Clicks, drags, joining,
 * picking up or dropping an item and closing an inventory all call checkCrafting. It waits one
 * tick and then has ChatCraftingManager evaluate every registered recipe without forcing, so the
 * manager's per-recipe cooldown keeps these frequent triggers from repeating the same message.
 */
package VelviNor.Logix.recipeCrafter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class ChatCraftingListener implements Listener {
    private final RecipeCrafter plugin;
    private final RecipeManager recipeManager;
    private final ChatCraftingManager chatCraftingManager;

    public ChatCraftingListener(RecipeCrafter plugin, RecipeManager recipeManager, ChatCraftingManager chatCraftingManager) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
        this.chatCraftingManager = chatCraftingManager;
    }

    @EventHandler public void onInventoryClick(InventoryClickEvent e) { if (e.getWhoClicked() instanceof Player p) checkCrafting(p); }
    @EventHandler public void onInventoryDrag(InventoryDragEvent e) { if (e.getWhoClicked() instanceof Player p) checkCrafting(p); }
    @EventHandler public void onJoin(PlayerJoinEvent e) { checkCrafting(e.getPlayer()); }
    @EventHandler public void onPickup(EntityPickupItemEvent e) { if (e.getEntity() instanceof Player p) checkCrafting(p); }
    @EventHandler public void onDrop(PlayerDropItemEvent e) { checkCrafting(e.getPlayer()); }
    @EventHandler public void onClose(InventoryCloseEvent e) { if (e.getPlayer() instanceof Player p) checkCrafting(p); }

    // Checked one tick later so the inventory change has been applied
    private void checkCrafting(Player player) {
        // The task keeps the Player object for a tick, so the online check stops work for someone
        // who left in the meantime.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            for (CustomRecipe recipe : recipeManager.getRecipes().values()) {
                // With force false, a recipe already announced within the last ten seconds stays
                // quiet even though several events fire per action.
                chatCraftingManager.checkAndNotify(player, recipe, false);
            }
        }, 1L);
    }
}
