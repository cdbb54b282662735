/*
 * Checks what happens when the server starts and stops: the startup banner, a default config.yml,
 * recipes registered from recipes.yml, the plugin's commands, and recipes.yml written back on
 * shutdown. The second test checks that an unsafe key is migrated once, that settings survive
 * repeated restarts unchanged, and that bStats writes its config.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import org.bukkit.inventory.Recipe;

class LifecycleTest extends ServerTest {

    @Test
    void startLoadsRecipesAndStopSavesThem() throws Exception {
        write("recipes.yml", recipe("fire_blade", "1: DIAMOND; 4: DIAMOND; 7: STICK", "DIAMOND_SWORD")
                + recipe("iron_pick", "0: IRON_INGOT; 1: IRON_INGOT; 2: IRON_INGOT; 4: STICK; 7: STICK", "DIAMOND_PICKAXE"));
        // System.out is swapped only around start() and restored in finally, so a failing start
        // doesn't leave later output captured.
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
        // Each key is the lower-cased plugin name plus the recipes.yml key, and they come in the
        // file's order.
        server.recipeIterator().forEachRemaining(r -> keys.add(r.getKey().toString()));
        assertEquals(List.of("recipecrafter:fire_blade", "recipecrafter:iron_pick"), keys);

        run("join Steve op", "as Steve recipeslist");
        assertTrue(title("Steve").startsWith("Recipe Viewer"));
        // No unknown-command reply, even for a recipe name that doesn't exist, shows that
        // craftrecipe is registered.
        run("as Steve craftrecipe nothing");
        assertFalse(said("Steve").contains("Unknown command"));

        // Both files are blanked before shutdown, so finding fire_blade afterwards proves
        // recipes.yml is written from what the plugin holds rather than left as found.
        write("recipes.yml", "");
        write("data.yml", "");
        server.shutdown();
        assertTrue(read("recipes.yml").contains("fire_blade:"));
        // Cleared so that the @AfterEach stop() doesn't shut the server down a second time.
        server = null;
    }

    @Test
    void recipeSurvivesRestartsAndMetricsStart() throws Exception {
        write("recipes.yml", recipe("fire_blade", "4: IRON_INGOT 2", "DIAMOND_SWORD, name: Fire Blade, lore: [Hot, Sharp]",
                "ignoreNbt: {'4': true}", "playerLimit: 2", "globalLimit: 5", "type: SMOKER", "cookingTime: 100", "experience: 2.5")
                + recipe("Ice Shard", "0: COBBLESTONE", "STONE"));
        start();
        // 'Ice Shard' has a space and capitals, so it is saved back as ice_shard.
        assertTrue(server.getOutput().contains("[WARNING] [RecipeCrafter] Migrating unsafe recipe key: 'Ice Shard' -> 'ice_shard'"));
        assertFalse(String.join("\n", server.getOutput()).contains("Error occurred while enabling"));
        String bStats = Files.readString(dir.resolve("plugins/bStats/config.yml"));
        assertTrue(bStats.contains("serverUuid") && bStats.contains("enabled: false"), bStats);
        restart();
        String saved = read("recipes.yml");
        assertTrue(saved.startsWith("fire_blade:") && saved.contains("\nice_shard:") && !saved.contains("Ice Shard"), saved);
        for (String s : List.of("amount: 2", "'4': true", "playerLimit: 2", "globalLimit: 5", "key: fire_blade"))
            assertTrue(saved.contains(s), s);
        // A second restart must leave recipes.yml byte for byte the same, and since the keys are
        // now safe no migration warning appears.
        restart();
        assertEquals(saved, read("recipes.yml"));
        run("recipes");
        assertFalse(String.join("\n", server.getOutput()).contains("Migrating"));
        assertTrue(server.getOutput().contains("recipecrafter:fire_blade SmokingRecipe: material IRON_INGOT"
                + " -> DIAMOND_SWORD x1 \"Fire Blade\" [Hot | Sharp], experience 2.5, time 100"), server.getOutput().toString());
    }
}
