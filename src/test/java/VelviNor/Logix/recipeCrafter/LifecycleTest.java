package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import org.bukkit.inventory.Recipe;

class LifecycleTest extends ServerTest {

    @Test
    void startLoadsRecipesAndStopSavesThem() throws Exception {
        write("recipes.yml", recipe("fire_blade", "1: DIAMOND; 4: DIAMOND; 7: STICK", "DIAMOND_SWORD")
                + recipe("iron_pick", "0: IRON_INGOT; 1: IRON_INGOT; 2: IRON_INGOT; 4: STICK; 7: STICK", "DIAMOND_PICKAXE"));
        PrintStream out = System.out;
        ByteArrayOutputStream banner = new ByteArrayOutputStream();
        System.setOut(new PrintStream(banner, true));
        try {
            start();
        } finally {
            System.setOut(out);
        }
        assertTrue(banner.toString().contains("Version: \u001B[0m1.0.0"), banner.toString());
        assertTrue(banner.toString().contains("2 Recipes"));
        assertTrue(read("config.yml").contains("check_updates"));
        List<String> keys = new ArrayList<>();
        server.recipeIterator().forEachRemaining(r -> keys.add(r.getKey().toString()));
        assertEquals(List.of("recipecrafter:fire_blade", "recipecrafter:iron_pick"), keys);

        run("join Steve op", "as Steve recipeslist");
        assertTrue(title("Steve").startsWith("Recipe Viewer"));
        run("as Steve craftrecipe nothing");
        assertFalse(said("Steve").contains("Unknown command"));

        write("recipes.yml", "");
        write("data.yml", "");
        server.shutdown();
        assertTrue(read("recipes.yml").contains("fire_blade:"));
        server = null;
    }
}
