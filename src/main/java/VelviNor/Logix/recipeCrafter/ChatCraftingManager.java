/*
 * Tells a player in chat when they hold the materials for a chat-crafting workbench recipe, and
 * loads those materials into a workbench when they act on the message. checkAndNotify checks the
 * recipe flags, the craft limit and the materials, then sends a clickable line that runs
 * /craftrecipe with the recipe key. lastNotified records when each player last saw each recipe's
 * message. openAndPopulate repeats the checks, opens a workbench, tags the player with
 * recipecrafter_chat_crafting (which CraftingListener uses to close the window after a craft) and
 * moves matching items from the player's inventory into the grid.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;

public class ChatCraftingManager {
    private final RecipeCrafter plugin;
    private final RecipeManager recipeManager;
    /**
     * Player UUID to recipe key to the epoch-millisecond time of the last notice sent for that
     * pair.
     */
    private final Map<UUID, Map<String, Long>> lastNotified = new HashMap<>();

    public ChatCraftingManager(RecipeCrafter plugin, RecipeManager recipeManager) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
    }

    public void checkAndNotify(Player player, CustomRecipe recipe, boolean force) {
        if (!recipe.isChatCrafting()) return;
        if (recipe.getType() != CustomRecipe.RecipeType.WORKBENCH) return;

        // Both the per-player limit and the materials must allow a craft, otherwise nothing is
        // recorded or sent.
        if (recipeManager.canCraft(player.getUniqueId(), recipe) && recipeManager.hasMaterials(player, recipe)) {
            String key = recipe.getKey();
            long now = System.currentTimeMillis();
            Map<String, Long> notified = lastNotified.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>());

            // Unless forced, notify at most once every 10 seconds per recipe
            if (force || (now - notified.getOrDefault(key, 0L)) > 10000) {
                sendNotification(player, recipe);
                // The timestamp moves only when a message is actually sent, so skipped checks do
                // not extend the wait.
                notified.put(key, now);
            }
        }
    }

    private void sendNotification(Player player, CustomRecipe recipe) {
        String recipeName = recipe.getDisplayName().isEmpty() ? recipe.getKey() : recipe.getDisplayName();
        String countInfo = "";
        // A limit of -1 means no per-player cap and no counter. With 2 crafts made and a limit of
        // 5, the name gets "(2/5)".
        if (recipe.getPlayerLimit() > -1) {
            int current = recipeManager.getPlayerCount(player.getUniqueId(), recipe.getKey());
            countInfo = " <#D0D0D0>(" + current + "/" + recipe.getPlayerLimit() + ")";
        }
        
        player.sendMessage(Component.empty());
        
        Component message = MiniMessage.miniMessage().deserialize(
            "<#E8E8E8>CRAFTING <#2C2C2C>» <#F0F0F0>You have materials for <#FFFFFF>" + recipeName + countInfo + "<#F0F0F0>!\n" +
            "<#90EE90>[CLICK TO CRAFT]"
        ).clickEvent(ClickEvent.runCommand("/craftrecipe " + recipe.getKey()));

        player.sendMessage(message);
        player.sendMessage(Component.empty());
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 2f);
    }

    public void openAndPopulate(Player player, CustomRecipe recipe) {
        // The state may have changed since the notice was sent, so both conditions are checked
        // again before anything is moved.
        if (!recipeManager.canCraft(player.getUniqueId(), recipe)) {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<#FF4444>You have reached the craft limit for this recipe!"));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
            return;
        }
        if (!recipeManager.hasMaterials(player, recipe)) {
            player.sendMessage(MiniMessage.miniMessage().deserialize("<#FF4444>You no longer have the materials for this recipe!"));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
            return;
        }

        // Force is true, so the workbench window opens without a crafting table block.
        InventoryView view = player.openWorkbench(null, true);
        if (view == null || !(view.getTopInventory() instanceof CraftingInventory)) {
            return;
        }

        // The tag is set only after a real crafting grid is confirmed, so a failed open leaves no
        // stale flag.
        player.setMetadata("recipecrafter_chat_crafting", new FixedMetadataValue(plugin, true));
        CraftingInventory craftingInv = (CraftingInventory) view.getTopInventory();
        PlayerInventory playerInv = player.getInventory();

        // Move the ingredients from the player's inventory into the grid (slot 0 is the result)
        Map<Integer, ItemStack> ingredients = recipe.getIngredients();
        // Recipe ingredients are keyed by grid position 0 to 8, and position i maps to inventory
        // slot i+1.
        for (int i = 0; i < 9; i++) {
            ItemStack ingredient = ingredients.get(i);
            if (ingredient == null || ingredient.getType().isAir()) continue;

            int amountNeeded = ingredient.getAmount();
            boolean ignoreNbt = recipe.isIgnoreNbt(i);
            // Several inventory stacks can feed one grid slot until the amount is met. For
            // example, if 3 are needed and the stacks hold 2 and 5, the grid gets 2 and then 1
            // more, and the second stack is left with 4.
            for (int j = 0; j < playerInv.getSize(); j++) {
                ItemStack invItem = playerInv.getItem(j);
                if (invItem == null) continue;

                if (recipeManager.isMatch(invItem, ingredient, ignoreNbt)) {
                    ItemStack placed = craftingInv.getItem(i + 1);
                    boolean slotFilled = placed != null && !placed.getType().isAir();
                    // A slot that already holds items accepts only stacks that combine with them,
                    // so one grid slot never mixes different items.
                    if (slotFilled && !placed.isSimilar(invItem)) continue;
                    int toTake = Math.min(amountNeeded, invItem.getAmount());
                    ItemStack toPlace = invItem.clone();
                    toPlace.setAmount(toTake + (slotFilled ? placed.getAmount() : 0));
                    craftingInv.setItem(i + 1, toPlace);
                    invItem.setAmount(invItem.getAmount() - toTake);
                    // An emptied stack is cleared to null rather than left as a zero-amount item.
                    playerInv.setItem(j, invItem.getType() == Material.AIR || invItem.getAmount() <= 0 ? null : invItem);
                    
                    amountNeeded -= toTake;
                    if (amountNeeded <= 0) break;
                }
            }
        }
        // Pushes the direct inventory edits to the client so the grid and inventory display
        // correctly.
        player.updateInventory();
    }
}
