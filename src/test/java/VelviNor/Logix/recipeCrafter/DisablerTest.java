/*
 * Checks the recipe disabler through console lines: who may open it, how clicks add and remove
 * held items, what config.yml keeps, and that disabled results can't be crafted after a restart or
 * taken from the viewer.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DisablerTest extends ServerTest {

    @Test
    void disablerTogglesItemsAndKeepsThemAcrossRestart() throws Exception {
        write("recipes.yml", recipe("blade", "0: DIAMOND", "DIAMOND_SWORD") + recipe("rod", "1: DIAMOND", "STICK"));
        start();
        run("join Alex", "as Alex recipe disable");
        assertEquals("Error! You do not have permission.", lastSaid("Alex"));
        run("join Steve op", "give Steve DIAMOND_SWORD", "give Steve STICK 2", "as Steve recipe disable");
        assertEquals("Recipe Disabler", title("Steve"));
        // Raw 81 and 82 are Steve's own slots holding the given sword and sticks; clicking each
        // lists that item, shown as x1, without taking it from him.
        run("click Steve 81", "click Steve 82");
        assertEquals("DIAMOND_SWORD x1 [ENABLED (Click to Enable Recipe) | ● Status: DISABLED]", slot("Steve", 9));
        assertTrue(slot("Steve", 10).startsWith("STICK x1"));
        run("click Steve 10", "click Steve 30", "click Steve 0");
        assertEquals("empty", slot("Steve", 10));
        assertEquals("DIAMOND_SWORD x1", slot("Steve", 81));
        assertEquals("STICK x2", slot("Steve", 82));
        assertEquals("empty", cursor("Steve"));
        assertTrue(read("config.yml").contains("- DIAMOND_SWORD"));
        assertFalse(read("config.yml").contains("STICK"));

        restart();
        // In a workbench view raw 1 to 9 are the grid, so ingredient slot n of recipes.yml is raw
        // n+1: the diamond picked up from raw 37 lands in blade's slot 0, whose sword stays
        // disabled.
        run("join Steve", "workbench Steve", "give Steve DIAMOND", "click Steve 37", "click Steve 1");
        assertEquals("empty", slot("Steve", 0));
        // At raw 2 the diamond matches rod's slot 1, and the stick, re-enabled before the restart,
        // appears.
        run("click Steve 1", "click Steve 2");
        assertEquals("STICK x1", slot("Steve", 0));
    }

    @Test
    void clickOnADisabledResultIsRefused() throws Exception {
        write("recipes.yml", recipe("steak", "4: BEEF", "COOKED_BEEF", "type: FURNACE"));
        write("config.yml", "disabled_items: [COOKED_BEEF]\n");
        start();
        // Click 0 opens the steak preview, and raw 2 is its furnace result slot.
        run("join Steve op", "as Steve recipes", "click Steve 0", "click Steve 2");
        assertEquals("Crafting this item is disabled!", lastSaid("Steve"));
        assertEquals("empty", cursor("Steve"));
    }
}
