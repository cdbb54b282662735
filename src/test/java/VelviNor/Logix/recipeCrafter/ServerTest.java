package VelviNor.Logix.recipeCrafter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import standin.Main;
import standin.ModrinthStandIn;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Starts the stand-in server in a fresh folder and loads the plugin from its plugin.yml, as
 * Paper does; tests act through console lines and read what the plugin did.
 */
abstract class ServerTest {
    /** Serves update jars to the plugin's update check, on 127.0.0.1. */
    static HttpServer modrinth;
    static Path updates;

    @TempDir Path dir;
    Server server;
    Main console;

    @BeforeAll
    static void modrinth() throws IOException {
        if (modrinth != null) return;
        updates = Files.createTempDirectory("updates");
        modrinth = ModrinthStandIn.start(updates.toFile(), 0);
        System.setProperty("recipecrafter.updateApi", "http://127.0.0.1:" + modrinth.getAddress().getPort() + "/v2/project/GTAuSVS6/version");
    }

    /** Starts the server; files written under data() before are what the plugin finds. */
    void start() throws Exception {
        server = new Server(dir.resolve("plugins").toFile());
        server.loadPlugin(plugin());
        server.awaitAsync();
        console = new Main(server);
    }

    /** The plugin's jar or classes folder. */
    File plugin() throws IOException { return new File("target/classes"); }

    void restart() throws Exception {
        server.shutdown();
        start();
    }

    @AfterEach
    void stop() {
        if (server != null) server.shutdown();
    }

    /** Runs console lines, moving time on by one tick after each, as the console does. */
    void run(String... lines) {
        for (String line : lines) {
            console.handle(line);
            server.tick();
        }
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    Player player(String name) { return server.getPlayer(name); }

    /** The messages a player (or the console, "CONSOLE") received, as plain text. */
    List<String> messages(String name) {
        return name.equals("CONSOLE") ? server.getConsoleSender().getMessages() : player(name).getMessages();
    }

    String said(String name) { return String.join("\n", messages(name)); }

    String lastSaid(String name) {
        List<String> m = messages(name);
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }

    /** The item in a raw slot of the player's open view, described as MATERIAL xN "name" [lore]. */
    String slot(String name, int raw) {
        ItemStack item = player(name).getOpenInventory().getItem(raw);
        return item == null ? "empty" : console.describe(item);
    }

    String cursor(String name) {
        ItemStack item = player(name).getItemOnCursor();
        return item == null ? "empty" : console.describe(item);
    }

    String title(String name) {
        return server.describe(player(name).getOpenInventory().getTopInventory().title());
    }

    Path data(String file) { return dir.resolve("plugins/RecipeCrafter/" + file); }

    String read(String file) throws IOException { return Files.readString(data(file)); }

    void write(String file, String text) throws IOException {
        Files.createDirectories(data(file).getParent());
        Files.writeString(data(file), text);
    }

    /** A recipes.yml entry. Ingredients: "slot: MATERIAL [amount]" lines joined by ';'. */
    static String recipe(String key, String ingredients, String result, String... settings) {
        StringBuilder s = new StringBuilder(key + ":\n  ==: CustomRecipe\n  key: " + key + "\n  ingredients:\n");
        for (String ing : ingredients.split(";")) {
            String[] p = ing.trim().split("[: ]+");
            s.append("    ").append(p[0]).append(": {==: ItemStack, type: ").append(p[1]).append(p.length > 2 ? ", amount: " + p[2] : "").append("}\n");
        }
        s.append("  result: {==: ItemStack, type: ").append(result).append("}\n");
        for (String setting : settings) s.append("  ").append(setting).append('\n');
        return s.toString();
    }
}
