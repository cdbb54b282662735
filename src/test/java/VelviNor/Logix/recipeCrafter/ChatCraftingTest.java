/*
 * Checks chat offers for recipes marked chatCrafting. When a player's inventory comes to hold a
 * full set of ingredients, the player gets a chat line with a click to /craftrecipe, showing the
 * count against playerLimit or the displayName. Crafting by command lays the ingredients into a
 * workbench that closes after one craft.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

class ChatCraftingTest extends ServerTest {

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so n occurrences of the phrase give n+1
     * pieces even when the chat ends with it.
     */
    int offers(String key) { return said("Steve").split("materials for " + key, -1).length - 1; }

    @Test
    void offerOpensFilledWorkbenchThatClosesAfterOneCraft() throws Exception {
        write("recipes.yml", recipe("fire_blade", "1: DIAMOND 2; 4: DIAMOND; 7: STICK", "DIAMOND_SWORD", "chatCrafting: true", "playerLimit: 3")
                + recipe("torch", "0: COAL; 3: STICK", "TORCH", "chatCrafting: true", "displayName: Torch Kit")
                + recipe("plain", "0: STICK", "OAK_PLANKS")
                + recipe("smelt", "0: STICK", "COAL", "chatCrafting: true", "type: FURNACE")
                + recipe("gem", "4: EMERALD", "NETHER_STAR", "chatCrafting: true", "playerLimit: 2"));
        // Steve starts with 2 gem crafts against playerLimit 2, so gem is not offered and crafting
        // it by command is refused.
        write("data.yml", "players:\n  " + HumanEntity.offlineUuid("Steve") + ":\n    recipes:\n      gem: 2\n");
        start();
        run("join Steve", "give Steve DIAMOND 2", "give Steve STICK 2", "give Steve EMERALD");
        // Nothing is offered yet: plain lacks chatCrafting, smelt is a furnace recipe, gem is at
        // its limit and fire_blade still needs three diamonds.
        assertFalse(said("Steve").contains("materials"), said("Steve"));
        console.handle("give Steve DIAMOND 4");
        // The offer is not sent in the same tick as the items arrive; it appears one tick later
        // with the count 0/3.
        assertEquals(0, offers("fire_blade"));
        ticks(1);
        assertTrue(said("Steve").contains("You have materials for fire_blade (0/3)!\n[CLICK TO CRAFT] [click: /craftrecipe fire_blade]"), said("Steve"));
        run("give Steve COAL");
        assertTrue(said("Steve").contains("You have materials for Torch Kit!\n[CLICK TO CRAFT] [click: /craftrecipe torch]"), said("Steve"));
        assertEquals(1, offers("fire_blade"));

        run("as Steve craftrecipe gem");
        assertEquals("You have reached the craft limit for this recipe!", lastSaid("Steve"));
        run("as Steve craftrecipe fire_blade");
        // Recipe slots 1, 4 and 7 land in raw grid slots 2, 5 and 8 with the result in 0; the
        // first two hotbar slots (raw 37, 38) keep 6-3=3 diamonds and 2-1=1 stick.
        assertEquals(List.of("DIAMOND_SWORD x1", "DIAMOND x2", "DIAMOND x1", "STICK x1", "DIAMOND x3", "STICK x1"),
                List.of(slot("Steve", 0), slot("Steve", 2), slot("Steve", 5), slot("Steve", 8), slot("Steve", 37), slot("Steve", 38)));
        console.handle("click Steve 0");
        assertEquals(InventoryType.WORKBENCH, player("Steve").getOpenInventory().getTopInventory().getType());
        ticks(1);
        assertEquals(InventoryType.CRAFTING, player("Steve").getOpenInventory().getTopInventory().getType());
        assertEquals("DIAMOND_SWORD x1", console.describe(player("Steve").getInventory().getItem(4)));
        assertTrue(said("Steve").contains("materials for fire_blade (1/3)!"), said("Steve"));

        // The repeat fire_blade command moves the last stick into grid raw slot 8, so torch finds
        // no stick in the inventory.
        run("as Steve craftrecipe fire_blade", "as Steve craftrecipe torch");
        assertEquals("You no longer have the materials for this recipe!", lastSaid("Steve"));
        assertEquals("STICK x1", slot("Steve", 8));
    }
}
