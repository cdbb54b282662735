/*
 * Drives the /recipe admin subcommands on a test server and checks their effect on registered
 * recipes, recipes.yml, data.yml, config.yml and chat replies. Each test writes recipes.yml,
 * starts the server with Steve joined as op, runs console or player commands, then reads the files
 * back through small YAML and line-count helpers. Tests cover renaming, deleting, display names,
 * toggles and viewer-slot clashes, the global switch, legendary randomizing, count resets, forced
 * crafting, tab completion and permission and usage errors.
 */
package VelviNor.Logix.recipeCrafter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

import org.bukkit.entity.HumanEntity;

class CommandTest extends ServerTest {
    /**
     * FIRE and PICK both claim viewerSlot 4 and PICK starts disabled; STEVE and ALEX are the
     * data.yml paths of each player's section, keyed by offline UUID.
     */
    static final String FIRE = recipe("fire_blade", "1: DIAMOND; 7: STICK", "DIAMOND_SWORD", "viewerSlot: 4", "globalLimit: 1", "playerLimit: 3",
            "broadcast: true"), PICK = recipe("iron_pick", "0: IRON_INGOT", "DIAMOND_PICKAXE", "viewerSlot: 4", "enabled: false"),
            STEVE = "players." + HumanEntity.offlineUuid("Steve"), ALEX = "players." + HumanEntity.offlineUuid("Alex");

    void start(String recipes) throws Exception {
        write("recipes.yml", recipes);
        start();
        run("join Steve op");
    }

    /**
     * Loads the whole file and walks dot-separated keys through nested maps, returning null once a
     * key is missing; a UUID key is safe here because it holds hyphens, not dots.
     */
    Object y(String file, String path) throws Exception {
        Object o = new Yaml().load(read(file));
        for (String p : path.split("\\.")) o = o == null ? null : ((Map<?, ?>) o).get(p);
        return o;
    }

    /**
     * Keys of every recipe the server has registered, in iteration order.
     */
    List<String> keys() {
        List<String> keys = new ArrayList<>();
        server.recipeIterator().forEachRemaining(r -> keys.add(r.getKey().getKey()));
        return keys;
    }

    /**
     * Counts lines whose trimmed text starts with the prefix, used for YAML flags and chat
     * messages alike.
     */
    long n(String text, String line) { return Arrays.stream(text.split("\n")).filter(l -> l.trim().startsWith(line)).count(); }

    List<String> tab(String line) { return server.tabComplete(player("Steve"), line); }

    @Test
    void rename() throws Exception {
        start(FIRE + PICK);
        // Console turns fire_blade into the key ice_blade; Steve then tries to rename onto the
        // existing iron_pick and to rename the now absent fire_blade, giving the two errors below.
        run("recipe rename fire_blade | Ice Blade", "as Steve recipe rename ice_blade | iron_pick", "as Steve recipe rename fire_blade | x");
        assertEquals("Success! Renamed recipe to Ice Blade", lastSaid("CONSOLE"));
        // The renamed recipe is listed after iron_pick, and recipes.yml holds it under its new key
        // only.
        assertEquals(List.of("iron_pick", "ice_blade"), keys());
        assertNull(y("recipes.yml", "fire_blade"));
        assertEquals("ice_blade", y("recipes.yml", "ice_blade.key"));
        assertEquals("Error! Recipe iron_pick already exists.\nError! Recipe fire_blade not found.", said("Steve"));
    }

    @Test
    void delete() throws Exception {
        start(FIRE + PICK);
        run("as Steve recipe delete fire_blade");
        assertEquals(List.of("iron_pick"), keys());
        assertFalse(read("recipes.yml").contains("fire_blade"));
    }

    @Test
    void setname() throws Exception {
        start(FIRE + PICK);
        run("recipe setname iron_pick | Old Pick", "join Alex op", "give Alex STICK", "as Steve recipe setname fire_blade | @hand",
                "give Steve DIAMOND_SWORD 1 Fire Blade", "as Steve recipe setname fire_blade | <red>@HAND");
        assertEquals("Old Pick", y("recipes.yml", "iron_pick.displayName"));
        assertEquals("Error! You are not holding an item in your main hand.\nSuccess! Set display name for fire_blade", said("Steve"));
        assertEquals("<red>Fire Blade", y("recipes.yml", "fire_blade.displayName"));
        run("as Alex recipe setname iron_pick | @item x2");
        assertEquals("STICK x2", y("recipes.yml", "iron_pick.displayName"));
    }

    @Test
    void toggleFreesClashingSlot() throws Exception {
        start(FIRE + PICK);
        run("recipe toggle fire_blade");
        assertEquals(false, y("recipes.yml", "fire_blade.enabled"));
        // iron_pick is enabled first and keeps viewerSlot 4, so re-enabling fire_blade gives it
        // viewerSlot -1 instead of a clash.
        run("as Steve recipe toggle iron_pick", "as Steve recipe toggle fire_blade");
        assertEquals("Success! Recipe fire_blade is now ENABLED", lastSaid("Steve"));
        assertEquals(4, y("recipes.yml", "iron_pick.viewerSlot"));
        assertEquals(-1, y("recipes.yml", "fire_blade.viewerSlot"));
    }

    @Test
    void globaltoggleSurvivesRestart() throws Exception {
        start(FIRE);
        // With no argument the switch flips, here from enabled to disabled, and players then get
        // the no-recipes error.
        run("recipe globaltoggle", "as Steve recipes");
        assertEquals("Success! Global recipes are now DISABLED", lastSaid("CONSOLE"));
        assertEquals("Error! No recipes are available at this time.", lastSaid("Steve"));
        restart();
        // After the restart the off state is read back from config.yml, and the argument maybe
        // leaves recipes disabled.
        run("join Steve op", "recipe globaltoggle maybe", "as Steve recipe list");
        assertEquals("Error! No recipes are available at this time.", lastSaid("Steve"));
        // on given twice leaves recipes enabled rather than flipping back, so the viewer opens.
        run("as Steve recipe globaltoggle on", "as Steve recipe globaltoggle on", "as Steve recipes");
        assertTrue(title("Steve").startsWith("Recipe Viewer"));
        run("recipe globaltoggle off");
        assertEquals(false, y("config.yml", "global_enabled"));
    }

    @Test
    void randomizeleg() throws Exception {
        String l = "legendary: true";
        start(recipe("a", "0: STONE", "STICK", l) + recipe("b", "0: DIRT", "STICK", l, "enabled: false") + recipe("c", "0: SAND", "STICK", l) + PICK);
        // a, b and c are legendary and iron_pick is not; a count of 2 leaves exactly two enabled:
        // true lines, and with no count all three legendary recipes end enabled while iron_pick
        // stays disabled.
        run("recipe randomizeleg 2");
        assertEquals(2, n(read("recipes.yml"), "enabled: true"));
        run("as Steve recipe randomizeleg");
        assertEquals(3, n(read("recipes.yml"), "enabled: true"));
        assertEquals(false, y("recipes.yml", "iron_pick.enabled"));
    }

    @Test
    void resetall() throws Exception {
        start(FIRE + PICK);
        // resetall leaves no recipe disabled and turns the global switch back on.
        run("recipe globaltoggle off", "as Steve recipe resetall");
        assertEquals(0, n(read("recipes.yml"), "enabled: false"));
        assertEquals(true, y("config.yml", "global_enabled"));
    }

    @Test
    void resetCounts() throws Exception {
        // substring(8) drops the eight characters of "players." to leave the bare UUID used as a
        // YAML key.
        write("data.yml", "players: {" + ALEX.substring(8) + ": {recipes: {fire_blade: 2, iron_pick: 1}}, " + STEVE.substring(8)
                + ": {recipes: {fire_blade: 1}}}\nglobal: {fire_blade: 1, iron_pick: 3}");
        start(FIRE + PICK);
        run("recipe reset Alex fire_blade");
        assertEquals("Success! Reset counts for player Alex for recipe: fire_blade", lastSaid("CONSOLE"));
        assertNull(y("data.yml", ALEX + ".recipes.fire_blade"));
        assertEquals(1, y("data.yml", ALEX + ".recipes.iron_pick"));
        assertEquals(1, y("data.yml", STEVE + ".recipes.fire_blade"));
        // After Steve's all reset and the iron_pick reset for ALL (upper case accepted) no player
        // entries remain, so the players section is gone; the global count is removed for
        // iron_pick only.
        run("as Steve recipe reset Steve all", "recipe reset ALL iron_pick");
        assertNull(y("data.yml", "players"));
        assertEquals(1, y("data.yml", "global.fire_blade"));
        assertNull(y("data.yml", "global.iron_pick"));
    }

    @Test
    void forcecraft() throws Exception {
        start(FIRE + PICK);
        // Force-crafting for oneself records a global and a player count and broadcasts, while
        // forcecraftgive puts iron_pick's result in Alex's inventory without a global count.
        run("join Alex", "as Steve recipe forcecraft fire_blade", "recipe forcecraftgive iron_pick | Alex");
        assertEquals("Success! Force-crafted fire_blade for Steve", lastSaid("Steve"));
        assertEquals(1, y("data.yml", "global.fire_blade"));
        assertEquals(1, y("data.yml", STEVE + ".recipes.fire_blade"));
        assertTrue(server.getOutput().contains("[Broadcast] Steve crafted DIAMOND_SWORD"));
        assertEquals("DIAMOND_PICKAXE x1", console.describe(player("Alex").getInventory().getItem(0)));
        assertEquals("Success! You have been given the result of iron_pick", lastSaid("Alex"));
        assertNull(y("data.yml", "global.iron_pick"));
        // An unknown player name gives an error and records nothing for Steve.
        run("as Steve recipe forcecraft iron_pick | Nobody");
        assertEquals("Error! Player not found.", lastSaid("Steve"));
        assertNull(y("data.yml", STEVE + ".recipes.iron_pick"));
    }

    @Test
    void tabComplete() throws Exception {
        start(FIRE + PICK);
        // Completion depends on the argument: recipe ids after a subcommand, online players after
        // the bar, players plus all for reset, the @hand and @item tokens, numbers, sizes in steps
        // of nine from 18 to 54 and material names filtered by prefix regardless of case, as no
        // matches NONE and NOTE_BLOCK.
        assertTrue(tab("recipe ").containsAll(List.of("create", "toggle", "globaltoggle", "randomizeleg", "forcecraftgive")));
        assertEquals(List.of("fire_blade"), tab("recipe toggle f"));
        assertEquals(List.of("Steve"), tab("recipe forcecraft fire_blade | "));
        assertEquals(List.of("Steve", "all"), tab("recipe reset "));
        assertEquals(List.of("@hand", "@item"), tab("recipe setname fire_blade | @"));
        assertEquals(List.of("1", "10"), tab("recipe guiname 1"));
        assertEquals(List.of("18", "27", "36", "45", "54"), tab("recipe guisize 2 "));
        assertEquals(List.of("NONE", "NOTE_BLOCK"), tab("recipe guifiller 1 no"));
        assertEquals(List.of("fire_blade"), tab("recipe reset Steve f"));
    }

    @Test
    void errors() throws Exception {
        start(FIRE);
        run("join Bob");
        // All nine admin commands are refused for Bob without a permission, and the global switch
        // is untouched.
        for (String c : List.of("rename fire_blade | x", "delete fire_blade", "setname fire_blade | x", "toggle fire_blade", "globaltoggle",
                "randomizeleg", "resetall", "reset all all", "forcecraft fire_blade")) run("as Bob recipe " + c);
        assertEquals(9, n(said("Bob"), "Error! You do not have permission."));
        assertEquals(true, y("config.yml", "global_enabled"));
        player("Bob").addPermission("recipecrafter.admin");
        run("as Bob recipe toggle fire_blade");
        assertEquals("Success! Recipe fire_blade is now DISABLED", lastSaid("Bob"));
        // Of these twelve commands, the first seven lack arguments and give usage lines, the next
        // four name the unknown recipe nope, and the last has a non-numeric count.
        for (String c : List.of("", "rename fire_blade", "rename fire_blade |", "delete", "setname fire_blade", "toggle", "reset Steve",
                "delete nope", "toggle nope", "setname nope | X", "forcecraft nope", "randomizeleg abc")) run("as Steve recipe " + c);
        assertEquals(7, n(said("Steve"), "Usage: /recipe "));
        assertEquals(4, n(said("Steve"), "Error! Recipe nope not found."));
        assertEquals("Error! Invalid number.", lastSaid("Steve"));
        // From the console, @hand needs a player and forcecraft needs an explicit target player.
        run("recipe setname fire_blade | @hand", "recipe forcecraft fire_blade");
        assertEquals("Error! Only players can use @hand or @item.\nError! Please specify a player: /recipe forcecraft <id> | <player>", said("CONSOLE"));
    }
}
