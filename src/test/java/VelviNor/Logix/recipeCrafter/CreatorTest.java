/*
 * Tests the recipe creator GUI by clicking its raw slots and reading the items back: grid slots, a
 * result slot and setting buttons whose values are parsed from their text. It checks /recipe
 * create and edit permissions and usage, how clicks change limits, toggles, type, cooking time and
 * experience, the chat prompt for a permission, the workbench preview, and what saving writes to
 * recipes.yml and registers.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Recipe;

class CreatorTest extends ServerTest {
    /**
     * Takes diamonds from hotbar raw 81, drops one each on raw 11 and 20, puts the rest back, does
     * the same with a stick on raw 29, then sets the sword from raw 83 as the result in raw 24;
     * grid raw 10+9*row+col is recipe slot 3*row+col, so 11, 20, 29 become recipe slots 1, 4, 7.
     */
    static final String GRID = "81,11 right,20 right,81,82,29 right,82,83,24";

    void click(String clicks) {
        for (String c : clicks.split(",")) run("click Steve " + c);
    }

    /**
     * Takes the text after the last Current:, Ticks:, Exp: or Status: label in the button's
     * description, up to a bar or closing bracket.
     */
    String current(int raw) { return slot("Steve", raw).replaceAll(".*(?:Current|Ticks|Exp|Status): ([^|\\]]+).*", "$1").trim(); }

    /**
     * Clicks the button once per listed click type and records its shown value after each click.
     */
    List<String> steps(int raw, String clicks) {
        return List.of(clicks.split(",")).stream().map(c -> { click(raw + " " + c); return current(raw); }).toList();
    }

    Recipe registered(String key) { return server.getRecipe(new NamespacedKey(server.getPlugins().get(0), key)); }

    void steve(String recipes, String... lines) throws Exception {
        write("recipes.yml", recipes);
        start();
        run("join Steve op", "give Steve DIAMOND 3", "give Steve STICK 2", "give Steve DIAMOND_SWORD");
        run(lines);
    }

    void assertHas(String text, String... parts) {
        for (String p : parts) assertTrue(text.contains(p), p + " in " + text);
    }

    @Test
    void createOpensCreator() throws Exception {
        steve(recipe("iron_pick", "0: IRON_INGOT; 4: STICK", "DIAMOND_PICKAXE"), "recipe create Axe", "join Alex",
                "as Alex recipe create Axe");
        assertHas(said("CONSOLE"), "Only players can use this command.");
        assertHas(lastSaid("Alex"), "You do not have permission.");
        // A top inventory of size 5 is the player's own crafting view, so no creator was opened.
        assertEquals(5, player("Alex").getOpenInventory().getTopInventory().getSize());
        player("Alex").addPermission("recipecrafter.create");
        run("as Alex recipe create", "as Alex recipe create iron_pick");
        assertHas(said("Alex"), "Usage: /recipe create <name>", "Recipe already exists!");
        run("as Alex recipe create Fire Blade");
        assertEquals("Create Recipe: Fire Blade", title("Alex"));
        assertHas(slot("Alex", 44), "Save Recipe");
    }

    @Test
    void creatorSavesGridAndSettings() throws Exception {
        steve("", "as Steve recipe create Fire Blade");
        click(GRID + ",11 shift_right,46,48 shift_left,49,51,47,45,40,41");
        // shift_right on a grid item sets its ignore-NBT flag, saved as '1': true for recipe slot
        // 1.
        assertEquals("DIAMOND x1 [Ignore NBT: True]", slot("Steve", 11));
        assertEquals(List.of("11", "1", "ON", "ON", "OFF", "DISABLED", "YES"),
                List.of(current(48), current(49), current(51), current(47), current(45), current(40), current(41)));
        click("44");
        assertHas(lastSaid("Steve"), "Recipe Fire Blade saved!");
        String yml = read("recipes.yml");
        assertHas(yml, "key: fire_blade", "globalLimit: 11", "playerLimit: 1", "broadcast: true", "chatCrafting: true",
                "showCrafter: false", "enabled: false", "legendary: true", "type: WORKBENCH", "'1': true", "type: STICK");
        assertEquals("DIAMOND_SWORD", registered("fire_blade").getResult().getType().name());
    }

    @Test
    void typeCyclesLayoutsAndCooking() throws Exception {
        steve("", "as Steve recipe create Ore Melt");
        click("81,10 right,53");
        assertEquals(List.of("Furnace", "empty"), List.of(current(53), slot("Steve", 20)));
        assertHas(slot("Steve", 10), "RED_STAINED_GLASS_PANE x1 \"Disabled Slot\"");
        click("10 right,20 right");
        assertEquals(List.of("DIAMOND x1", "DIAMOND x1"), List.of(cursor("Steve"), slot("Steve", 20)));
        click("81,83,24");
        // Ticks show seconds as ticks/20, so 220t is 11.0s; shift_right takes 100 and the time
        // stops at 0 instead of going negative.
        assertEquals(List.of("220t (11.0s)", "120t (6.0s)", "20t (1.0s)", "0t (0.0s)", "0t (0.0s)"),
                steps(34, "left,shift_right,shift_right,shift_right,right"));
        click("43 shift_left,43 right,44");
        FurnaceRecipe f = (FurnaceRecipe) registered("ore_melt");
        assertEquals(0, f.getCookingTime());
        assertEquals(1.4f, f.getExperience(), 0.01);
        run("as Steve recipe edit ore_melt");
        // Each click on 53 moves to the next type; in Stonecutter layout the cooking-time button
        // becomes a black pane.
        assertEquals(List.of("Blast Furnace", "Smoker", "Stonecutter"), steps(53, "left,left,left"));
        assertHas(slot("Steve", 34), "BLACK_STAINED");
        click("53");
        assertEquals(List.of("empty", "empty"), List.of(slot("Steve", 10), slot("Steve", 20)));
    }

    @Test
    void limitsButtonsAndIgnoreNbt() throws Exception {
        steve("", "as Steve recipe create Axe");
        assertEquals(List.of("1", "11", "10", "Infinite", "Infinite", "10", "0", "Infinite"),
                steps(48, "left,shift_left,right,drop,right,shift_left,shift_right,shift_right"));
        click("46,48 right");
        assertEquals("OFF", current(46));
        click("51,0,81 shift_left");
        assertEquals(List.of("empty", "ON", "empty"), List.of(cursor("Steve"), current(51), slot("Steve", 10)));
        assertHas(slot("Steve", 0), "BLACK_STAINED");
        click("81,50 double_click");
        assertEquals(List.of("DIAMOND x3", "Create Recipe: Axe"), List.of(cursor("Steve"), title("Steve")));
        // shift_right on empty raw 12 sets nothing, so no '2' is saved; three shift_rights on the
        // diamond in raw 10 turn ignore on, off and on.
        click("12 shift_right,10 right,10 shift_right,10 shift_right,10 shift_right,81,83,24");
        assertEquals("DIAMOND x1 [Ignore NBT: True]", slot("Steve", 10));
        click("44");
        String yml = read("recipes.yml");
        assertHas(yml, "'0': true");
        assertFalse(yml.contains("'2'"), yml);
    }

    @Test
    void permissionTakesNextChatLine() throws Exception {
        steve("", "join Alex", "as Steve recipe create Fire Blade");
        click("83,24,50");
        assertHas(lastSaid("Steve"), "Type the new permission in chat (or 'none' to clear)");
        // Asking for a permission closes the creator until the next chat line from Steve arrives.
        assertEquals(5, player("Steve").getOpenInventory().getTopInventory().getSize());
        run("chat Alex hello", "chat Steve vip.blade");
        assertTrue(server.getOutput().contains("[Broadcast] <Alex> hello"));
        assertFalse(server.getOutput().toString().contains("vip.blade"));
        assertEquals(List.of("Create Recipe: Fire Blade", "vip.blade"), List.of(title("Steve"), current(50)));
        click("44");
        assertHas(read("recipes.yml"), "permission: vip.blade");
        // none clears the permission, saved as an empty string.
        run("as Steve recipe edit fire_blade", "click Steve 50", "chat Steve none", "click Steve 44");
        assertHas(read("recipes.yml"), "permission: ''");
    }

    @Test
    void previewReturnsToCreator() throws Exception {
        steve("", "as Steve recipe create Fire Blade");
        click(GRID + ",52");
        // The preview shows recipe slots 1, 4, 7 in raw slots 2, 5, 8 and does not let items be
        // taken.
        assertEquals(List.of("DIAMOND_SWORD x1", "DIAMOND x1", "DIAMOND x1", "STICK x1"),
                List.of(slot("Steve", 0), slot("Steve", 2), slot("Steve", 5), slot("Steve", 8)));
        click("2");
        assertEquals("empty", cursor("Steve"));
        run("close Steve");
        assertEquals(List.of("Create Recipe: Fire Blade", "DIAMOND x1"), List.of(title("Steve"), slot("Steve", 11)));
        click("44");
        assertHas(read("recipes.yml"), "fire_blade:");
        run("as Steve recipe create Ore", "click Steve 53", "click Steve 52");
        assertHas(lastSaid("Steve"), "Preview only available for Workbench recipes");
    }

    @Test
    void editLoadsAndUpdates() throws Exception {
        steve(recipe("fire_blade", "1: DIAMOND; 4: DIAMOND 2; 7: STICK", "DIAMOND_SWORD, name: Fire Blade", "globalLimit: 5",
                "permission: vip", "broadcast: true", "ignoreNbt: {'4': true}", "legendary: true")
                + recipe("melt", "4: BEEF", "COOKED_BEEF", "type: FURNACE", "cookingTime: 100", "experience: 1.5"),
                "join Alex", "as Alex recipe edit fire_blade", "as Steve recipe edit", "as Steve recipe edit nothing");
        assertHas(lastSaid("Alex"), "You do not have permission.");
        assertHas(said("Steve"), "Usage: /recipe edit <name>", "Recipe not found!");
        run("as Steve recipe edit melt");
        assertEquals(List.of("Furnace", "100t (5.0s)", "1.5", "BEEF x1"), List.of(current(53), current(34), current(43), slot("Steve", 20)));
        run("as Steve recipe edit fire_blade");
        assertEquals("Edit Recipe: fire_blade", title("Steve"));
        assertEquals(List.of("DIAMOND x1", "DIAMOND x2 [Ignore NBT: True]", "STICK x1", "DIAMOND_SWORD x1 \"Fire Blade\""),
                List.of(slot("Steve", 11), slot("Steve", 20), slot("Steve", 29), slot("Steve", 24)));
        assertEquals(List.of("5", "vip", "ON", "YES"), List.of(current(48), current(50), current(51), current(41)));
        assertHas(slot("Steve", 44), "Update Recipe");
        click("48,29,28,44");
        String yml = read("recipes.yml");
        // The clicks raise globalLimit from 5 to 6 and move the stick from raw 29 to raw 28,
        // recipe slot 7 to 6.
        assertHas(yml, "globalLimit: 6", "permission: vip", "'4': true", "legendary: true", "    6:", "type: FURNACE");
        assertFalse(yml.contains("    7:"), yml);
    }
}
