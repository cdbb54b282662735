/*
 * Tests the recipe viewer GUI: how entries are ordered, labelled and filtered, and what left,
 * right and shift-right clicks open for ops and other players. Layout mode pins recipes to slots
 * and pages, and the guisize, guiname and guifiller commands write gui_pages into config.yml. The
 * last test checks how pins that clash or fall outside a page are reset. pin() reads the saved
 * pins back from recipes.yml, so each test can check what the GUI wrote.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

class ViewerTest extends ServerTest {

    int pin(String key) throws Exception {
        // The lazy group skips only indented lines, so the match stays inside this key's entry and
        // can't pick up the next recipe's viewerSlot; -99 means the entry has none.
        Matcher m = Pattern.compile("(?m)^" + key + ":\\n(?:  .*\\n)*?  viewerSlot: (-?\\d+)").matcher(read("recipes.yml"));
        return m.find() ? Integer.parseInt(m.group(1)) : -99;
    }

    YamlConfiguration config() { return YamlConfiguration.loadConfiguration(data("config.yml").toFile()); }
    InventoryType top(String name) { return player(name).getOpenInventory().getTopInventory().getType(); }

    @Test
    void viewerShowsRecipesFiltersPreviewsEditsAndFinishedUniques() throws Exception {
        write("recipes.yml", recipe("alpha", "4: DIAMOND", "DIAMOND_SWORD", "playerLimit: 3")
                + recipe("beta", "4: RAW_IRON", "IRON_INGOT", "type: FURNACE")
                + recipe("gamma", "4: EMERALD", "NETHER_STAR", "globalLimit: 1")
                + recipe("delta", "4: COAL", "TORCH", "globalLimit: 1", "showCrafter: false")
                + recipe("aaa_off", "4: STICK", "TORCH", "enabled: false"));
        // Steve's count for alpha is stored under his offline UUID, and gamma and delta have
        // already reached their global limit of 1.
        write("data.yml", "global: {gamma: 1, delta: 1}\nglobal_crafters: {gamma: Alex, delta: Alex}\nplayers:\n  "
                + HumanEntity.offlineUuid("Steve") + ":\n    recipes: {alpha: 1}\n");
        start();
        run("join Steve op", "join Bob", "as Steve recipes");
        assertEquals("Recipe Viewer (Page 1)", title("Steve"));
        // As an op, Steve sees the admin lines; Crafts 1 / 3 is his count from data.yml against
        // playerLimit 3.
        assertEquals("DIAMOND_SWORD x1 \"alpha\" [ | ID: alpha | Type: WORKBENCH | Crafts: 1 / 3 | Left-Click to Preview"
                + " | Right-Click to Edit (Admin) | Shift-Right-Click for Layout Mode]", slot("Steve", 0));
        assertTrue(slot("Steve", 1).contains("Type: FURNACE | Crafts: Unlimited"));
        // Entries go in key order (alpha, beta, delta, gamma), and aaa_off is left out because it
        // is disabled. So slot 2 is delta, whose showCrafter false hides the crafter line that
        // gamma shows in slot 3.
        assertEquals("BARRIER x1 \"ALREADY CRAFTED\" [This recipe can only be crafted once.]", slot("Steve", 2));
        assertEquals("BARRIER x1 \"ALREADY CRAFTED\" [This recipe can only be crafted once. | Crafted by: Alex]", slot("Steve", 3));
        assertEquals("empty", slot("Steve", 4));
        // 49 is the middle of the bottom row of a 54-slot page, 45 plus 4.
        assertEquals("HOPPER x1 \"Filter: ALL\" [Click to cycle types]", slot("Steve", 49));

        // The WORKBENCH filter drops beta, so delta's barrier moves up to slot 1.
        run("click Steve 3", "click Steve 49");
        assertTrue(slot("Steve", 49).contains("Filter: WORKBENCH"));
        assertTrue(slot("Steve", 1).startsWith("BARRIER"));
        run("click Steve 49");
        assertTrue(slot("Steve", 0).contains("\"beta\""));
        assertEquals("empty", slot("Steve", 1));
        // A furnace preview puts the ingredient in raw 0 and the result in raw 2; closing it
        // returns to the viewer.
        run("click Steve 0");
        assertEquals(InventoryType.FURNACE, top("Steve"));
        assertEquals("RAW_IRON x1", slot("Steve", 0));
        assertEquals("IRON_INGOT x1", slot("Steve", 2));
        run("close Steve");
        assertEquals("Recipe Viewer (Page 1)", title("Steve"));
        run("click Steve 0 right");
        assertEquals("Edit Recipe: alpha", title("Steve"));

        run("as Bob recipe list");
        // Counts are kept per player, so Bob sees 0 / 3, and as a non-op he gets no admin lines.
        assertEquals("DIAMOND_SWORD x1 \"alpha\" [ | ID: alpha | Type: WORKBENCH | Crafts: 0 / 3 | Left-Click to Preview]", slot("Bob", 0));
        // For a non-op, a right-click opens the preview: the result is at raw 0 and alpha's
        // ingredient slot 4 is at raw 5.
        run("click Bob 0 right");
        assertEquals(InventoryType.WORKBENCH, top("Bob"));
        assertEquals("DIAMOND_SWORD x1", slot("Bob", 0));
        assertEquals("DIAMOND x1", slot("Bob", 5));

        run("close Bob", "close Bob", "recipe globaltoggle off", "as Bob recipeslist");
        assertEquals("Error! No recipes are available at this time.", lastSaid("Bob"));
        run("as Bob recipe list");
        assertEquals(2, said("Bob").split("No recipes are available").length - 1);
        assertEquals(InventoryType.CRAFTING, top("Bob"));
    }

    @Test
    void layoutModeMovesSwapsAndPinsToNewPages() throws Exception {
        write("recipes.yml", recipe("a", "4: DIAMOND", "DIAMOND_SWORD") + recipe("b", "4: COAL", "TORCH")
                + recipe("c", "4: STICK", "STONE"));
        start();
        run("join Steve op", "join Bob", "as Bob recipes", "click Bob 0 shift_right");
        assertEquals(InventoryType.WORKBENCH, top("Bob"));

        run("as Steve recipes", "click Steve 0 shift_right");
        assertEquals("Layout Mode (Move Recipes)", title("Steve"));
        assertEquals("BARRIER x1 \"Exit Layout Mode\" [Click to stop moving recipes]", slot("Steve", 45));
        assertTrue(slot("Steve", 53).startsWith("FEATHER x1 \"Next Page (Empty)\""));
        assertTrue(slot("Steve", 0).endsWith("Crafts: Unlimited | Click to pick up / swap]"));
        run("click Steve 0");
        assertEquals("Picked up a. Click another slot to move it there.", lastSaid("Steve"));
        assertTrue(slot("Steve", 0).startsWith("ENCHANTED_BOOK") && slot("Steve", 0).endsWith("SELECTED TO MOVE]"));
        // With a pinned to 10, b and c fill the free slots in key order from 0.
        run("click Steve 10");
        assertEquals("Moved a to slot 10", lastSaid("Steve"));
        assertEquals(10, pin("a"));
        assertTrue(slot("Steve", 0).contains("\"b\"") && slot("Steve", 10).contains("\"a\""));

        // Dropping one recipe onto another swaps them: c takes pin 10 and a's pin is cleared, so a
        // falls back to slot 0.
        run("click Steve 1", "click Steve 10");
        assertEquals(10, pin("c"));
        assertEquals(-1, pin("a"));
        assertTrue(slot("Steve", 0).contains("\"a\"") && slot("Steve", 10).contains("\"c\""));
        run("click Steve 0", "click Steve 0");
        assertEquals("Deselected.", lastSaid("Steve"));

        // Holding b while moving to the next page and dropping it on slot 3 stores 1003 for that
        // page's slot 3.
        run("click Steve 1", "click Steve 53", "click Steve 3");
        assertEquals(1003, pin("b"));
        assertTrue(slot("Steve", 3).contains("\"b\""));
        // Off the first page, slot 45 holds an arrow, so the two clicks go back to page 1 and then
        // exit there.
        assertTrue(slot("Steve", 45).startsWith("ARROW"));
        run("click Steve 45", "click Steve 45");
        assertEquals("Recipe Viewer (Page 1)", title("Steve"));
        assertEquals("ARROW x1 \"Next Page »\"", slot("Steve", 53));
        // b now sits on page 2, so slot 1 of page 1 is empty and page 1 gains a Next Page arrow.
        assertEquals("empty", slot("Steve", 1));
    }

    @Test
    void guiCommandsSetPageSizeTitleAndFiller() throws Exception {
        write("recipes.yml", recipe("a", "4: DIAMOND", "DIAMOND_SWORD"));
        start();
        // Page numbers are given from 1 and stored from 0 under gui_pages, and size 40 is saved as
        // 36, a whole number of 9-slot rows.
        run("join Steve op", "join Bob", "as Steve recipe guisize 1 27", "as Steve recipe guiname 1 <red>My Shop",
                "as Steve recipe guifiller 1 gray_stained_glass_pane", "as Steve recipe guisize 2 40", "as Bob recipe guisize 1 54");
        assertEquals("Error! You do not have permission.", lastSaid("Bob"));
        assertTrue(said("Steve").contains("Success! Set page 2 size to 36"));
        YamlConfiguration c = config();
        assertEquals(27, c.getInt("gui_pages.0.size"));
        assertEquals(36, c.getInt("gui_pages.1.size"));
        assertEquals("<red>My Shop", c.getString("gui_pages.0.title"));
        assertEquals("GRAY_STAINED_GLASS_PANE", c.getString("gui_pages.0.filler"));

        run("as Steve recipes");
        // The title is shown as plain text, without the <red> tag kept in the config.
        assertEquals("My Shop", title("Steve"));
        assertTrue(slot("Steve", 0).contains("\"a\""));
        assertEquals("GRAY_STAINED_GLASS_PANE x1", slot("Steve", 1));
        // On a 27-slot page the hopper moves to 22 (18 plus 4), and unused recipe slots take the
        // filler.
        assertTrue(slot("Steve", 22).startsWith("HOPPER"));

        run("close Steve", "as Steve recipe guifiller 1 none", "as Steve recipes");
        assertEquals(null, config().getString("gui_pages.0.filler"));
        assertEquals("empty", slot("Steve", 1));
    }

    @Test
    void pagesKeepPinsResolveClashesAndOverflow() throws Exception {
        // Page 1 has 18 slots, and page 2 gets a filler name that is not a material.
        write("config.yml", "gui_pages:\n  '0': {size: 18}\n  '1': {filler: NOT_A_THING}\n");
        StringBuilder r = new StringBuilder();
        for (String k : "p1:7 p2:7 zz:5 far:12 f c a e b d".split(" "))
            r.append(recipe(k.split(":")[0], "4: COAL", "TORCH", "viewerSlot: " + (k.contains(":") ? k.split(":")[1] : "-1")));
        write("recipes.yml", r.toString());
        start();
        run("join Steve op", "as Steve recipes");
        // Page 1 holds recipes only in slots 0 to 8. zz and p1 keep their pins, and p1 keeps slot
        // 7 over p2. far's 12 lies outside those slots, so far and p2 lose their pins and fill in
        // key order after a to f: far goes to 8, leaving p2 for page 2.
        String[] expected = {"a", "b", "c", "d", "e", "zz", "f", "p1", "far"};
        for (int i = 0; i < 9; i++) assertTrue(slot("Steve", i).contains("\"" + expected[i] + "\""));
        assertEquals(-1, pin("p2"));
        assertEquals(-1, pin("far"));
        assertEquals(7, pin("p1"));
        assertEquals("ARROW x1 \"Next Page »\"", slot("Steve", 17));
        run("click Steve 17");
        assertEquals("Recipe Viewer (Page 2)", title("Steve"));
        run("click Steve -999");
        assertEquals("Recipe Viewer (Page 2)", title("Steve"));
        assertTrue(slot("Steve", 0).contains("\"p2\""));
        // Page 2 has no filler because NOT_A_THING names no material, and with no later page its
        // slot 53 shows a black pane instead of an arrow.
        assertEquals("empty", slot("Steve", 1));
        assertEquals("BLACK_STAINED_GLASS_PANE x1", slot("Steve", 53));

        run("as Steve recipe guifiller 2 water");
        // WATER is a material but not an item, while LAVA is not a material at all; the failed
        // commands leave config.yml as it was.
        assertEquals("Error! Invalid material (not an item): WATER", lastSaid("Steve"));
        run("as Steve recipe guifiller 2 lava");
        assertEquals("Error! Invalid material: LAVA", lastSaid("Steve"));
        run("as Steve recipe guifiller x stone");
        assertEquals("Error! Invalid number format.", lastSaid("Steve"));
        run("as Steve recipe guisize two 27");
        assertEquals("Error! Invalid number format.", lastSaid("Steve"));
        assertEquals("NOT_A_THING", config().getString("gui_pages.1.filler"));
        assertEquals(18, config().getInt("gui_pages.0.size"));
    }
}
