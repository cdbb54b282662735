/*
 * Exercises custom recipes on a test server by placing ingredients into a workbench grid with real
 * clicks, then checking the result slot, cursor, leftover grid stacks, chat, titles, broadcasts
 * and data.yml counts. It covers per-slot amounts, the permission, recipe and global switches,
 * global and player limits, shift-click batching, ignoreNbt matching and how recipe types become
 * Bukkit recipe classes.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.ItemStack;

class CraftingTest extends ServerTest {

    /**
     * Gives the item, finds the first inventory slot holding its material (the first word of
     * item), then clicks that slot's raw index in the open view and then the target raw slot to
     * carry the stack there.
     */
    void put(String p, int slot, String item) {
        run("give " + p + " " + item);
        ItemStack[] inv = player(p).getInventory().getContents();
        int i = 0;
        while (inv[i] == null || !inv[i].getType().name().equals(item.split(" ")[0])) i++;
        run("click " + p + " " + player(p).getOpenInventory().rawSlotOf(i), "click " + p + " " + slot);
    }

    /**
     * Describes the item in the player's own inventory slot i, as opposed to a raw slot of the
     * open view.
     */
    String inv(String p, int i) { return console.describe(player(p).getInventory().getItem(i)); }

    @Test
    void workbenchCraftTakesEachSlotsAmountAndCounts() throws Exception {
        write("recipes.yml", recipe("blade", "0: DIAMOND 2; 4: STICK", "DIAMOND_SWORD, name: Fire Blade", "playerLimit: 5", "broadcast: true"));
        start();
        run("join Steve op", "workbench Steve");
        put("Steve", 1, "DIAMOND");
        put("Steve", 5, "STICK 2");
        assertEquals("empty", slot("Steve", 0));
        // Grid raw slot 1 (recipe slot 0) now holds 1+4=5 diamonds; one craft takes the 2 the
        // recipe asks for, leaving 3, and 1 of the 2 sticks.
        put("Steve", 1, "DIAMOND 4");
        assertEquals("DIAMOND_SWORD x1 \"Fire Blade\"", slot("Steve", 0));
        run("click Steve 0");
        assertEquals("DIAMOND_SWORD x1 \"Fire Blade\"", cursor("Steve"));
        assertEquals("DIAMOND x3", slot("Steve", 1));
        assertEquals("STICK x1", slot("Steve", 5));
        assertTrue(server.getOutput().contains("[Broadcast] Steve crafted Fire Blade"));
        assertTrue(server.getOutput().contains("[Steve] title: Crafted! / Steve made Fire Blade"));
        assertTrue(read("data.yml").contains("blade: 1"), read("data.yml"));
        // Clicking the result again while the cursor still holds the sword crafts nothing, and the
        // grid stays at 3 diamonds.
        run("click Steve 0");
        assertEquals("DIAMOND_SWORD x1 \"Fire Blade\"", cursor("Steve"));
        assertEquals("DIAMOND x3", slot("Steve", 1));
    }

    @Test
    void permissionSwitchesAndLimitsRefuseTheCraft() throws Exception {
        write("recipes.yml", recipe("star", "0: EMERALD", "NETHER_STAR", "permission: vip.star", "globalLimit: 2", "playerLimit: 1"));
        write("data.yml", "global:\n  star: 1\nplayers:\n  " + HumanEntity.offlineUuid("Bob") + ":\n    recipes:\n      star: 1\n");
        start();
        for (String p : new String[] {"Steve op", "Alex", "Bob op"}) {
            String n = p.split(" ")[0];
            run("join " + p, "workbench " + n);
            put(n, 1, "EMERALD 2");
        }
        // Alex sees the result but lacks vip.star; Bob is already at playerLimit 1, so his result
        // slot stays empty.
        assertEquals("NETHER_STAR x1", slot("Alex", 0));
        assertEquals("empty", slot("Bob", 0));
        run("click Alex 0");
        assertEquals("You do not have permission to craft this!", lastSaid("Alex"));
        assertEquals("empty", cursor("Alex"));
        run("recipe globaltoggle off", "click Steve 0");
        assertEquals("Custom crafting is currently disabled!", lastSaid("Steve"));
        assertTrue(read("config.yml").contains("global_enabled: false"));
        run("recipe globaltoggle on", "recipe toggle star", "click Steve 0");
        assertEquals("This recipe is currently disabled!", lastSaid("Steve"));
        assertEquals("empty", cursor("Steve"));
        run("recipe toggle star", "click Steve 0");
        // Steve's craft raises the global count from 1 to 2, reaching globalLimit 2.
        assertEquals("NETHER_STAR x1", cursor("Steve"));
        assertEquals("EMERALD x1", slot("Steve", 1));
        assertTrue(read("data.yml").contains("star: 2"), read("data.yml"));
        player("Alex").addPermission("vip.star");
        // With the permission Alex is now stopped by the global limit, keeping both emeralds, and
        // Steve's grid no longer offers a result.
        run("click Alex 0");
        assertEquals("Crafting limit reached for this item!", lastSaid("Alex"));
        assertEquals("EMERALD x2", slot("Alex", 1));
        assertEquals("empty", slot("Steve", 0), "limit reached: no result offered");
    }

    @Test
    void shiftClickCraftsWhatStacksLimitAndSpaceAllow() throws Exception {
        write("recipes.yml", recipe("torch", "0: COAL; 3: STICK", "TORCH, amount: 4", "playerLimit: 3")
                + recipe("sword", "0: IRON_INGOT; 3: STICK", "IRON_SWORD") + recipe("twin", "8: GOLD_INGOT 2", "GOLDEN_APPLE"));
        start();
        run("join Steve", "workbench Steve", "join Alex", "workbench Alex", "join Bob", "workbench Bob");
        put("Steve", 1, "COAL 5");
        put("Steve", 4, "STICK 2");
        // Sticks allow 2 crafts: 2 times 4 torches is 8, using 2 of the 5 coal.
        run("click Steve 0 shift_left");
        assertEquals("TORCH x8", inv("Steve", 0));
        assertEquals("COAL x3", slot("Steve", 1));
        put("Steve", 4, "STICK 5");
        // Only 1 of the 3 playerLimit crafts is left, so 4 more torches make 12 and 1 of 5 sticks
        // is used, after which no result is offered.
        run("click Steve 0 shift_left");
        assertEquals("TORCH x12", inv("Steve", 0));
        assertEquals("STICK x4", slot("Steve", 4));
        assertEquals("empty", slot("Steve", 0));
        assertTrue(read("data.yml").contains("torch: 3"), read("data.yml"));

        put("Alex", 1, "IRON_INGOT 5");
        put("Alex", 4, "STICK 5");
        // 2176 stone is 34 stacks of 64, filling 34 of the 36 slots; two swords are crafted (5-2=3
        // ingots) and one ends in slot 35.
        run("give Alex STONE 2176", "click Alex 0 shift_left");
        assertEquals("IRON_SWORD x1", inv("Alex", 35));
        assertEquals("IRON_INGOT x3", slot("Alex", 1));

        put("Bob", 9, "GOLD_INGOT 4");
        run("click Bob 0 shift_left");
        // twin asks for 2 gold in one slot, so shift-click is refused and grid raw slot 9 (recipe
        // slot 8) keeps all 4.
        assertEquals("Shift-clicking is disabled for custom recipes that require more than 1 item per slot.", lastSaid("Bob"));
        assertEquals("GOLD_INGOT x4", slot("Bob", 9));
        assertNull(player("Bob").getInventory().getItem(0));
    }

    @Test
    void ignoreNbtLetsARenamedItemMatch() throws Exception {
        write("recipes.yml", recipe("apple", "0: GOLD_INGOT", "GOLDEN_APPLE", "ignoreNbt: {'0': true}") + recipe("star", "4: EMERALD", "NETHER_STAR"));
        start();
        run("join Steve", "workbench Steve", "join Alex", "workbench Alex");
        // Renamed gold matches because ignoreNbt is set for recipe slot 0.
        put("Steve", 1, "GOLD_INGOT 1 Shiny");
        run("click Steve 0");
        assertEquals("GOLDEN_APPLE x1", cursor("Steve"));
        assertEquals("empty", slot("Steve", 1));
        put("Alex", 5, "EMERALD 1 Shiny");
        assertEquals("empty", slot("Alex", 0));
        // The renamed emerald does not match star, so it is moved from the grid to hotbar raw slot
        // 38 before a plain one is placed.
        run("click Alex 5", "click Alex 38");
        put("Alex", 5, "EMERALD");
        assertEquals("NETHER_STAR x1", slot("Alex", 0));
    }

    @Test
    void cookingAndStonecuttingRecipesAreRegistered() throws Exception {
        // An ingredient name without ignoreNbt gives an exact choice, a name under ignoreNbt still
        // gives a material choice, and a recipe with no ingredients is not registered.
        write("recipes.yml", recipe("smelt", "0: RAW_IRON", "IRON_INGOT", "type: FURNACE", "cookingTime: 100", "experience: 0.7")
                + recipe("blast", "0: COAL", "DIAMOND", "type: BLAST_FURNACE").replace("COAL}", "COAL, name: Magic}")
                + recipe("smoke", "2: BEEF", "COOKED_BEEF", "type: SMOKER", "ignoreNbt: {'2': true}").replace("BEEF}", "BEEF, name: Prime}")
                + recipe("cut", "0: STONE", "STONE_BRICKS, amount: 2", "type: STONECUTTER")
                + "empty:\n  ==: CustomRecipe\n  key: empty\n  ingredients: {}\n  result: {==: ItemStack, type: COAL}\n  type: SMOKER\n");
        start();
        CookingRecipe smelt = (CookingRecipe) server.getRecipe(new NamespacedKey(server.getPlugins().get(0), "smelt"));
        assertEquals("FurnaceRecipe material RAW_IRON IRON_INGOT 0.7 100",
                smelt.getClass().getSimpleName() + " " + smelt.getInputChoice() + " " + smelt.getResult().getType() + " " + smelt.getExperience() + " " + smelt.getCookingTime());
        run("recipes");
        String out = String.join("\n", server.getOutput());
        // Unset experience and cooking time come out as 0.5 and 200.
        assertTrue(out.contains("recipecrafter:blast BlastingRecipe: exact COAL \"Magic\" -> DIAMOND x1, experience 0.5, time 200"), out);
        assertTrue(out.contains("recipecrafter:smoke SmokingRecipe: material BEEF -> COOKED_BEEF x1"));
        assertTrue(out.contains("recipecrafter:cut StonecuttingRecipe: material STONE -> STONE_BRICKS x2"));
        assertNull(server.getRecipe(new NamespacedKey(server.getPlugins().get(0), "empty")));
    }
}
