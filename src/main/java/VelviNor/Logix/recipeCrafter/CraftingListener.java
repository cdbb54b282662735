/*
 * Connects custom workbench recipes to the normal crafting flow. onPrepare sets the visible result
 * as the grid changes. An exact match with enough items shows the recipe's result when crafting is
 * enabled and the player is under the limit. A match that is short on amounts has a same-looking
 * vanilla result cleared. onCraft cancels the vanilla craft and does the work itself. It checks
 * permission, enable flags and limits, then handles either a shift-click bulk craft or a single
 * craft onto the cursor, removes the ingredients, records each craft through RecipeManager and
 * re-notifies through ChatCraftingManager. The recipecrafter_chat_crafting tag set by
 * ChatCraftingManager makes the workbench close after a craft, and onClose clears it.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftingListener implements Listener {
    private final JavaPlugin plugin;
    private final RecipeManager recipeManager;
    private final ChatCraftingManager chatCraftingManager;

    public CraftingListener(JavaPlugin plugin, RecipeManager recipeManager, ChatCraftingManager chatCraftingManager) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
        this.chatCraftingManager = chatCraftingManager;
    }

    @EventHandler
    public void onPrepare(PrepareItemCraftEvent e) {
        CraftingInventory inv = e.getInventory();
        ItemStack[] matrix = inv.getMatrix();

        // The strict search runs first because a full match decides the result completely. Recipes
        // are tried in RecipeManager's map order and the first hit wins.
        CustomRecipe strictMatch = findMatch(matrix, true);
        if (strictMatch != null) {
            if (!recipeManager.isGlobalEnabled() || !strictMatch.isEnabled()) {
                // Setting a null result empties the output slot so nothing can be taken.
                inv.setResult(null);
            } else if (!recipeManager.canCraft(e.getView().getPlayer().getUniqueId(), strictMatch)) {
                inv.setResult(null);
            } else {
                // A clone, so the stack in the grid is separate from the recipe's stored result.
                inv.setResult(strictMatch.getResult().clone());
            }
            return;
        }

        // Right items but too few of them: hide a result that would give the custom item
        CustomRecipe fuzzyMatch = findMatch(matrix, false);
        if (fuzzyMatch != null) {
            ItemStack currentResult = inv.getResult();
            // The vanilla result is cleared only when it stacks with the custom result. Any other
            // vanilla output for the same items is left alone.
            if (currentResult != null && currentResult.isSimilar(fuzzyMatch.getResult())) {
                inv.setResult(null);
            }
        }
    }

    @EventHandler
    public void onCraft(CraftItemEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        CraftingInventory inv = e.getInventory();
        ItemStack[] matrix = inv.getMatrix();

        CustomRecipe match = findMatch(matrix, true);
        if (match == null) return;

        // An empty permission string means the recipe needs no permission.
        if (!match.getPermission().isEmpty() && !p.hasPermission(match.getPermission())) {
            e.setCancelled(true);
            p.sendMessage(MiniMessage.miniMessage().deserialize("<red>You do not have permission to craft this!"));
            return;
        }

        if (!recipeManager.isGlobalEnabled()) {
            e.setCancelled(true);
            p.sendMessage(MiniMessage.miniMessage().deserialize("<red>Custom crafting is currently disabled!"));
            return;
        }

        if (!match.isEnabled()) {
            e.setCancelled(true);
            p.sendMessage(MiniMessage.miniMessage().deserialize("<red>This recipe is currently disabled!"));
            return;
        }

        if (!recipeManager.canCraft(p.getUniqueId(), match)) {
            e.setCancelled(true);
            p.sendMessage(MiniMessage.miniMessage().deserialize("<red>Crafting limit reached for this item!"));
            return;
        }

        // True if any grid slot needs more than one item per craft.
        boolean hasMultiplePerSlot = false;
        for (ItemStack req : match.getIngredients().values()) {
            if (req != null && req.getAmount() > 1) {
                hasMultiplePerSlot = true;
                break;
            }
        }

        // The bulk loop below removes exactly one item per slot per craft, which is why recipes
        // needing more per slot are refused here.
        if (e.isShiftClick()) {
            if (hasMultiplePerSlot) {
                e.setCancelled(true);
                p.sendMessage(MiniMessage.miniMessage().deserialize("<red>Shift-clicking is disabled for custom recipes that require more than 1 item per slot."));
                return;
            }

            e.setCancelled(true);
            // The starting cap is 64 crafts per shift-click before the stack, limit and space
            // bounds apply.
            int maxCrafts = 64;
            
            // The number of crafts is bounded by the smallest stack in a required slot. Stacks of
            // 10, 4 and 7 allow 4, and an empty required slot allows none.
            for (int i = 0; i < 9; i++) {
                ItemStack req = match.getIngredients().get(i);
                ItemStack input = matrix[i];
                if (req == null || req.getType() == Material.AIR) continue;
                if (input == null || input.getType() == Material.AIR) {
                    maxCrafts = 0;
                    break;
                }
                maxCrafts = Math.min(maxCrafts, input.getAmount());
            }

            int limit = match.getPlayerLimit();
            if (limit > -1) {
                int current = recipeManager.getPlayerCount(p.getUniqueId(), match.getKey());
                // With a limit of 5 and 3 crafts made, at most 2 more are allowed. A used-up limit
                // gives 0 or less, which the check at the return below stops.
                maxCrafts = Math.min(maxCrafts, limit - current);
            }
            int globalLimit = match.getGlobalLimit();
            if (globalLimit > -1) {
                int globalCurrent = recipeManager.getGlobalCount(match.getKey());
                maxCrafts = Math.min(maxCrafts, globalLimit - globalCurrent);
            }

            // Limit the crafts to what fits into the player's storage slots
            int spaceCrafts = 0;
            ItemStack resultItem = match.getResult().clone();
            int maxStack = resultItem.getMaxStackSize();
            for (ItemStack item : p.getInventory().getStorageContents()) {
                // An empty storage slot counts as a full stack of room, and a partial stack of the
                // same item counts its remaining space.
                if (item == null || item.getType() == Material.AIR) spaceCrafts += maxStack;
                else if (item.isSimilar(resultItem) && item.getAmount() < maxStack) spaceCrafts += (maxStack - item.getAmount());
            }
            // Integer division turns item room into whole crafts. For example, 130 free item
            // spaces with a result of 4 allow 32 crafts.
            spaceCrafts /= resultItem.getAmount();
            maxCrafts = Math.min(maxCrafts, spaceCrafts);

            // The event is already cancelled, so returning here changes nothing in the grid or
            // inventory.
            if (maxCrafts <= 0) return;

            // The loop works on copies of the grid, which is written back once at the end.
            ItemStack[] newMatrix = new ItemStack[9];
            for (int i = 0; i < 9; i++) if (matrix[i] != null) newMatrix[i] = matrix[i].clone();

            for (int i = 0; i < maxCrafts; i++) {
                p.getInventory().addItem(resultItem.clone());
                for (int j = 0; j < 9; j++) {
                    ItemStack req = match.getIngredients().get(j);
                    if (req != null && req.getType() != Material.AIR && newMatrix[j] != null) {
                        newMatrix[j].setAmount(newMatrix[j].getAmount() - 1);
                        if (newMatrix[j].getAmount() <= 0) newMatrix[j] = null;
                    }
                }
                // Accounting runs once per craft. Both flags are true only on the first pass,
                // which matches the values the single-craft path passes.
                recipeManager.executeCraftAccounting(p, match, i == 0, i == 0);
            }
            inv.setMatrix(newMatrix);
            // Force bypasses the ten-second wait so the player learns right away whether another
            // craft is possible.
            chatCraftingManager.checkAndNotify(p, match, true);
            if (p.hasMetadata("recipecrafter_chat_crafting")) {
                p.removeMetadata("recipecrafter_chat_crafting", plugin);
                // The close is scheduled for the next tick instead of happening inside the click
                // event being handled.
                Bukkit.getScheduler().runTask(plugin, p::closeInventory);
            }
            return;
        }

        e.setCancelled(true);
        // A single craft puts the result on the cursor. If the cursor holds a different item, or
        // merging would exceed the stack size (62 + 4 > 64), the craft is dropped with the event
        // already cancelled, so no ingredients are used.
        ItemStack cursor = e.getView().getCursor();
        ItemStack result = match.getResult().clone();
        if (cursor == null || cursor.getType() == Material.AIR) {
            e.getView().setCursor(result);
        } else if (cursor.isSimilar(result)) {
            if (cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize()) {
                cursor.setAmount(cursor.getAmount() + result.getAmount());
                e.getView().setCursor(cursor);
            } else return;
        } else return;

        ItemStack[] newMatrix = new ItemStack[9];
        Map<Integer, ItemStack> ingredients = match.getIngredients();
        for (int i = 0; i < matrix.length; i++) {
            ItemStack current = matrix[i];
            if (current == null) continue;
            int required = 0;
            // Each slot loses the recipe's amount for that position. Slots with no ingredient
            // entry keep their items unchanged.
            if (ingredients.containsKey(i)) required = ingredients.get(i).getAmount();
            if (required > 0) {
                int newAmount = current.getAmount() - required;
                if (newAmount > 0) {
                    ItemStack rem = current.clone();
                    rem.setAmount(newAmount);
                    newMatrix[i] = rem;
                } else newMatrix[i] = null;
            } else newMatrix[i] = current;
        }
        // The craft is recorded before the reduced grid is written back.
        recipeManager.executeCraftAccounting(p, match, true, true);
        inv.setMatrix(newMatrix);
        chatCraftingManager.checkAndNotify(p, match, true);
        if (p.hasMetadata("recipecrafter_chat_crafting")) {
            p.removeMetadata("recipecrafter_chat_crafting", plugin);
            Bukkit.getScheduler().runTask(plugin, p::closeInventory);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Clears the tag on any close, so a workbench closed without crafting does not close the
        // next window the player crafts in.
        if (e.getPlayer().hasMetadata("recipecrafter_chat_crafting")) {
            e.getPlayer().removeMetadata("recipecrafter_chat_crafting", plugin);
        }
    }

    /**
     * Returns the item's custom display name as MiniMessage text, or the material's enum name if
     * there is none.
     */
    private String getDisplayName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return MiniMessage.miniMessage().serialize(item.getItemMeta().displayName());
        }
        return item.getType().name();
    }

    private CustomRecipe findMatch(ItemStack[] matrix, boolean strictAmount) {
        for (CustomRecipe recipe : recipeManager.getRecipes().values()) {
            if (matches(matrix, recipe, strictAmount)) return recipe;
        }
        return null;
    }

    private boolean matches(ItemStack[] matrix, CustomRecipe recipe, boolean strictAmount) {
        Map<Integer, ItemStack> ingredients = recipe.getIngredients();
        // Only a 3x3 grid can match. A 2x2 inventory grid gives a shorter matrix and is rejected.
        if (matrix.length != 9) return false;

        // Matching is by exact position with no shifting, so the same shape placed one column over
        // does not match.
        for (int i = 0; i < 9; i++) {
            ItemStack input = matrix[i];
            ItemStack required = ingredients.get(i);
            boolean inputEmpty = input == null || input.getType() == Material.AIR;
            boolean reqEmpty = required == null || required.getType() == Material.AIR;
            if (inputEmpty && reqEmpty) continue;
            if (inputEmpty != reqEmpty) return false;
            if (input.getType() != required.getType()) return false;
            // In non-strict mode amounts are ignored, which is how onPrepare finds grids with the
            // right items but too few of them.
            if (strictAmount && input.getAmount() < required.getAmount()) return false;
            // The final comparison uses RecipeManager's item test, with that slot's ignore-NBT
            // setting from the recipe.
            if (!recipeManager.isMatch(input, required, recipe.isIgnoreNbt(i))) return false;
        }
        return true;
    }
}
