/*
 * Manages custom recipes for a Bukkit plugin and limits how often they may be crafted. Recipes are
 * read from recipes.yml and each is registered with the server under a plugin-namespaced key,
 * either as a shaped 3x3 workbench recipe or as a single-input furnace, blasting, smoking or
 * stonecutting recipe. Craft counts are kept in memory, globally and per player, and stored in
 * data.yml: canCraft checks them against each recipe's limits, and recordCraft (also called by
 * executeCraftAccounting) increments them. The constructor loads both files before anything else
 * runs, and every save rewrites the whole file from the in-memory maps.
 */
package VelviNor.Logix.recipeCrafter;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.plugin.java.JavaPlugin;

public class RecipeManager {

    /**
     * Supplies the data folder, logger, config, and the namespace used for every server recipe
     * key.
     */
    private final JavaPlugin plugin;
    // Keyed by each recipe's own key (CustomRecipe#getKey)
    private final Map<String, CustomRecipe> recipes = new LinkedHashMap<>();

    // Data storage
    private boolean globalEnabled = true;
    /**
     * Crafts per recipe key, counted only for recipes that have a global limit.
     */
    private final Map<String, Integer> globalCounts = new HashMap<>();
    /**
     * Name of the player who made the single allowed craft, stored only when a recipe's global
     * limit is exactly 1.
     */
    private final Map<String, String> globalCrafters = new HashMap<>();
    /**
     * Per-player crafts: player UUID to recipe key to count, counted only for recipes that have a
     * player limit.
     */
    private final Map<UUID, Map<String, Integer>> playerCounts = new HashMap<>();

    // File Handling
    private File recipesFile;
    private FileConfiguration recipesConfig;
    private File dataFile;
    private FileConfiguration dataConfig;

    /**
     * Loading happens in the constructor, so the maps and the server registrations are filled
     * before any other method is called.
     */
    public RecipeManager(JavaPlugin plugin) {
        this.plugin = plugin;
        loadFiles();
    }

    private void loadFiles() {
        // Recipes.yml
        recipesFile = new File(plugin.getDataFolder(), "recipes.yml");
        // Creates the data folder and an empty file on first run, so loadConfiguration reads an
        // empty config rather than a missing file.
        if (!recipesFile.exists()) {
            recipesFile.getParentFile().mkdirs();
            try { recipesFile.createNewFile(); } catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Could not create recipes.yml", e); }
        }
        recipesConfig = YamlConfiguration.loadConfiguration(recipesFile);

        // Data.yml
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (IOException e) { plugin.getLogger().log(Level.SEVERE, "Could not create data.yml", e); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        // Both configs must be loaded first, because loadRecipes and loadData read recipesConfig
        // and dataConfig.
        loadRecipes();
        loadData();
        globalEnabled = plugin.getConfig().getBoolean("global_enabled", true);
    }

    public void loadRecipes() {
        recipes.clear();
        // Iterate over RAW keys from config file
        for (String configKey : recipesConfig.getKeys(false)) {
            // Entries that do not deserialize to a CustomRecipe fail the instanceof check and are
            // skipped without a message.
            Object obj = recipesConfig.get(configKey);
            if (obj instanceof CustomRecipe) {
                CustomRecipe r = (CustomRecipe) obj;
                
                String sanitizedKey = r.getKey();
                
                // A config key that differs from the recipe's own key is logged; the recipe is stored under its own key
                if (!configKey.equals(sanitizedKey)) {
                     plugin.getLogger().warning("Migrating unsafe recipe key: '" + configKey + "' -> '" + sanitizedKey + "'");
                }
                
                recipes.put(sanitizedKey, r);
                // Registering each recipe as it is read means a recipe already known to the server
                // under the same key is replaced.
                registerRecipeWithServer(r);
            }
        }
        plugin.getLogger().info("Loaded " + recipes.size() + " custom recipes.");
        // Called once after the whole loop, so clients get the new recipe list a single time
        // rather than once per recipe.
        Bukkit.updateRecipes();
    }

    public void saveRecipes() {
        // Builds a fresh config from the map, so any recipe no longer in the map disappears from
        // recipes.yml when it is saved.
        YamlConfiguration tempConfig = new YamlConfiguration();
        for (String key : recipes.keySet()) {
            tempConfig.set(key, recipes.get(key));
        }
        try {
            tempConfig.save(recipesFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save recipes.yml", e);
        }
    }

    private void loadData() {
        if (dataConfig.contains("global")) {
            for (String key : dataConfig.getConfigurationSection("global").getKeys(false)) {
                globalCounts.put(key, dataConfig.getInt("global." + key));
            }
        }
        if (dataConfig.contains("global_crafters")) {
            for (String key : dataConfig.getConfigurationSection("global_crafters").getKeys(false)) {
                globalCrafters.put(key, dataConfig.getString("global_crafters." + key));
            }
        }
        if (dataConfig.contains("players")) {
            for (String uuidStr : dataConfig.getConfigurationSection("players").getKeys(false)) {
                // UUID.fromString throws IllegalArgumentException on a section key that is not a
                // valid UUID, which stops the rest of the load.
                UUID uuid = UUID.fromString(uuidStr);
                if (dataConfig.contains("players." + uuidStr + ".recipes")) {
                    for (String key : dataConfig.getConfigurationSection("players." + uuidStr + ".recipes").getKeys(false)) {
                        // Only players who have a "recipes" subsection get an entry in
                        // playerCounts.
                        playerCounts.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, dataConfig.getInt("players." + uuidStr + ".recipes." + key));
                    }
                }
            }
        }
    }

    /**
     * Rewrites data.yml from the three maps alone, so the file holds exactly what is in memory;
     * counts cleared from the maps are dropped from the file.
     */
    public void saveData() {
        YamlConfiguration tempConfig = new YamlConfiguration();
        for (Map.Entry<String, Integer> entry : globalCounts.entrySet()) {
            tempConfig.set("global." + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : globalCrafters.entrySet()) {
            tempConfig.set("global_crafters." + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<UUID, Map<String, Integer>> playerEntry : playerCounts.entrySet()) {
            String uuidStr = playerEntry.getKey().toString();
            for (Map.Entry<String, Integer> recipeEntry : playerEntry.getValue().entrySet()) {
                tempConfig.set("players." + uuidStr + ".recipes." + recipeEntry.getKey(), recipeEntry.getValue());
            }
        }
        try {
            tempConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save data.yml", e);
        }
    }

    /**
     * Adding under an existing key replaces that recipe, both in the map and on the server,
     * because registration first removes the old key.
     */
    public void addRecipe(CustomRecipe recipe) {
        recipes.put(recipe.getKey(), recipe);
        registerRecipeWithServer(recipe);
        saveRecipes();
        Bukkit.updateRecipes();
    }

    public void removeRecipe(String key) {
        // The file is still rewritten when the key was unknown, since saving does not depend on
        // whether anything was removed.
        CustomRecipe r = recipes.remove(key);
        if (r != null) unregisterRecipeWithServer(r);
        recipesConfig.set(key, null);
        saveRecipes();
        Bukkit.updateRecipes();
    }

    private void registerRecipeWithServer(CustomRecipe recipe) {
        NamespacedKey nsKey = getRecipeKey(recipe);
        // Clears any earlier registration under this key, so re-registering an edited recipe does
        // not clash with the old one.
        try { Bukkit.removeRecipe(nsKey); } catch (Exception ignored) {}

        if (recipe.getType() != CustomRecipe.RecipeType.WORKBENCH) {
             // Cooking and stonecutting recipes take a single input
             if (recipe.getIngredients().isEmpty()) return;
             
             // Use the first non-empty ingredient as the input
             ItemStack input = null;
             int slot = -1;
             // Only the first usable entry in the map's iteration order becomes the input; any
             // other ingredients are ignored for these recipe types.
             for (Map.Entry<Integer, ItemStack> entry : recipe.getIngredients().entrySet()) {
                 if (entry.getValue() != null && !entry.getValue().getType().isAir()) {
                     input = entry.getValue();
                     slot = entry.getKey();
                     break;
                 }
             }
             
             if (input == null) return;
             
             // The clone is set to amount 1 so the choice matches one item, and the stored
             // ingredient is left unchanged.
             ItemStack singleInput = input.clone();
             singleInput.setAmount(1);
             
             RecipeChoice choice;
             // An exact match is used only when the slot keeps NBT and the item has meta; a plain
             // item always matches by material alone.
             if (!recipe.isIgnoreNbt(slot) && singleInput.hasItemMeta()) {
                 choice = new RecipeChoice.ExactChoice(singleInput);
             } else {
                 choice = new RecipeChoice.MaterialChoice(singleInput.getType());
             }
             
             // A failure to add one recipe is logged with its key and does not stop the other
             // recipes from loading.
             try {
                if (recipe.getType() == CustomRecipe.RecipeType.FURNACE) {
                    FurnaceRecipe fr = new FurnaceRecipe(nsKey, recipe.getResult(), choice, recipe.getExperience(), recipe.getCookingTime());
                    Bukkit.addRecipe(fr);
                } else if (recipe.getType() == CustomRecipe.RecipeType.BLAST_FURNACE) {
                    BlastingRecipe br = new BlastingRecipe(nsKey, recipe.getResult(), choice, recipe.getExperience(), recipe.getCookingTime());
                    Bukkit.addRecipe(br);
                } else if (recipe.getType() == CustomRecipe.RecipeType.SMOKER) {
                    SmokingRecipe sr = new SmokingRecipe(nsKey, recipe.getResult(), choice, recipe.getExperience(), recipe.getCookingTime());
                    Bukkit.addRecipe(sr);
                } else if (recipe.getType() == CustomRecipe.RecipeType.STONECUTTER) {
                    StonecuttingRecipe sc = new StonecuttingRecipe(nsKey, recipe.getResult(), choice);
                    Bukkit.addRecipe(sc);
                }
             } catch (Exception e) {
                 plugin.getLogger().log(Level.SEVERE, "Failed to register recipe: " + nsKey, e);
             }
             return;
        }

        // Build the 3x3 shape from slots 0-8 (row1 = 0-2, row2 = 3-5, row3 = 6-8):
        // each ingredient gets its own letter, empty slots become spaces.
        ShapedRecipe sr = new ShapedRecipe(nsKey, recipe.getResult());
        // For example, ingredients only in slots 0, 4 and 8 give rows "A  ", " B ", "  C". Each
        // filled slot gets a new letter even when the items are identical, so at most nine
        // letters, A to I, are used.
        StringBuilder row1 = new StringBuilder();
        StringBuilder row2 = new StringBuilder();
        StringBuilder row3 = new StringBuilder();
        
        Map<Character, ItemStack> ingredientMap = new HashMap<>();
        Map<Character, Integer> charToSlot = new HashMap<>();
        char currentChar = 'A';

        // Slots are read as Integer keys 0 to 8, so an ingredient stored under any other key is
        // left out of the shape.
        for (int i = 0; i < 9; i++) {
            ItemStack item = recipe.getIngredients().get(i);
            if (item != null && !item.getType().isAir()) {
                // Determine row
                if (i < 3) row1.append(currentChar);
                else if (i < 6) row2.append(currentChar);
                else row3.append(currentChar);
                
                ingredientMap.put(currentChar, item);
                charToSlot.put(currentChar, i);
                currentChar++;
            } else {
                // Append space
                if (i < 3) row1.append(" ");
                else if (i < 6) row2.append(" ");
                else row3.append(" ");
            }
        }
        
        sr.shape(row1.toString(), row2.toString(), row3.toString());
        
        for (Map.Entry<Character, ItemStack> entry : ingredientMap.entrySet()) {
            // charToSlot maps each letter back to its slot, so the per-slot ignore-NBT flag is
            // applied to the right ingredient.
            int slot = charToSlot.get(entry.getKey());
            if (recipe.isIgnoreNbt(slot)) sr.setIngredient(entry.getKey(), new RecipeChoice.MaterialChoice(entry.getValue().getType()));
            else sr.setIngredient(entry.getKey(), new RecipeChoice.ExactChoice(entry.getValue()));
        }
        
        // Any exception from adding the shaped recipe is ignored without logging.
        try { Bukkit.addRecipe(sr); } catch (Exception ignored) {}
    }

    private void unregisterRecipeWithServer(CustomRecipe recipe) {
        NamespacedKey nsKey = getRecipeKey(recipe);
        Bukkit.removeRecipe(nsKey);
    }

    private NamespacedKey getRecipeKey(CustomRecipe recipe) {
        // The recipe's own key is the key part, so each server key is unique only as long as
        // recipe keys in the map are unique.
        return new NamespacedKey(plugin, recipe.getKey());
    }

    public CustomRecipe getRecipe(String key) { return recipes.get(key); }
    /**
     * Returns the live map, so a caller that changes it also changes the manager's state.
     */
    public Map<String, CustomRecipe> getRecipes() { return recipes; }

    public int getPlayerCount(UUID playerUUID, String recipeKey) {
        // A player or recipe with no record counts as 0.
        return playerCounts.getOrDefault(playerUUID, new HashMap<>()).getOrDefault(recipeKey, 0);
    }

    public int getGlobalCount(String recipeKey) {
        return globalCounts.getOrDefault(recipeKey, 0);
    }

    /**
     * Global switch first, then the recipe's own flag, then the limits. A limit of -1 or below
     * means unlimited. For example, with a global limit of 3 and 3 crafts recorded, 3 >= 3 and the
     * craft is refused.
     */
    public boolean canCraft(UUID playerUUID, CustomRecipe recipe) {
        if (!globalEnabled) return false;
        if (!recipe.isEnabled()) return false; // Check individual enable flag

        if (recipe.getGlobalLimit() > -1) {
            int current = globalCounts.getOrDefault(recipe.getKey(), 0);
            if (current >= recipe.getGlobalLimit()) return false;
        }

        if (recipe.getPlayerLimit() > -1) {
            int current = playerCounts.getOrDefault(playerUUID, new HashMap<>()).getOrDefault(recipe.getKey(), 0);
            if (current >= recipe.getPlayerLimit()) return false;
        }

        return true;
    }
    
    public String getGlobalCrafter(String recipeKey) {
        // Returns "Unknown" for recipes with no stored name, which includes every recipe whose
        // global limit is not exactly 1.
        return globalCrafters.getOrDefault(recipeKey, "Unknown");
    }

    public void recordCraft(Player player, CustomRecipe recipe) {
        UUID playerUUID = player.getUniqueId();
        if (recipe.getGlobalLimit() > -1) {
            // Counts are only incremented for limits that are in force, matching the checks in
            // canCraft.
            globalCounts.put(recipe.getKey(), globalCounts.getOrDefault(recipe.getKey(), 0) + 1);
            if (recipe.getGlobalLimit() == 1) globalCrafters.put(recipe.getKey(), player.getName());
        }
        if (recipe.getPlayerLimit() > -1) {
            playerCounts.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(recipe.getKey(), playerCounts.get(playerUUID).getOrDefault(recipe.getKey(), 0) + 1);
        }
        // data.yml is rewritten on every recorded craft.
        saveData();
    }

    /**
     * Always records the craft first. Particles and the announcement are optional and are
     * controlled by the two flags.
     */
    public void executeCraftAccounting(Player player, CustomRecipe recipe, boolean showVisuals, boolean announce) {
        recordCraft(player, recipe);

        if (showVisuals) {
             // Ten particles spread 0.5 blocks on each axis around a point one block above the
             // player's feet.
             player.spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 10, 0.5, 0.5, 0.5);
        }

        // The broadcast needs both the caller's announce flag and the recipe's own broadcast flag.
        if (announce && recipe.isBroadcast()) {
            Component msg = MiniMessage.miniMessage().deserialize("<gold>" + player.getName() + " <yellow>crafted <white>")
                    .append(recipe.getResult().displayName());
            Bukkit.broadcast(msg);
            
            // Titles
             Title title = Title.title(
                MiniMessage.miniMessage().deserialize("<gold>Crafted!"),
                MiniMessage.miniMessage().deserialize("<yellow>" + player.getName() + " made " + getDisplayName(recipe.getResult())),
                Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(3000), Duration.ofMillis(1000))
             );
             // The same title goes to every online player: 0.5 s fade in, 3 s on screen, 1 s fade
             // out.
             for(Player online : Bukkit.getOnlinePlayers()) {
                 online.showTitle(title);
             }
        }
    }
    
    private String getDisplayName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
             // Serialized back to MiniMessage text so it can be joined into the title string;
             // items without a custom name show the material enum name, such as DIAMOND_SWORD.
             return MiniMessage.miniMessage().serialize(item.getItemMeta().displayName());
        }
        return item.getType().name();
    }

    public void resetCounts(String recipeKey) {
        // "all" in any letter case clears every count, crafter and player record.
        if (recipeKey.equalsIgnoreCase("all")) {
            globalCounts.clear();
            globalCrafters.clear();
            playerCounts.clear();
            dataConfig.set("global", null);
            dataConfig.set("global_crafters", null);
            dataConfig.set("players", null);
        } else {
            globalCounts.remove(recipeKey);
            globalCrafters.remove(recipeKey);
            dataConfig.set("global." + recipeKey, null);
            dataConfig.set("global_crafters." + recipeKey, null);
            // Removes the recipe from every player's map but keeps the player entries, even those
            // left empty.
            for (UUID uuid : playerCounts.keySet()) {
                playerCounts.get(uuid).remove(recipeKey);
                dataConfig.set("players." + uuid.toString() + "." + recipeKey, null);
            }
        }
        saveData();
    }

    public void resetPlayerCounts(UUID playerUUID, String recipeKey) {
        // "all" drops this player's whole record; otherwise only the one recipe's count is
        // removed, and nothing happens for a player with no record.
        if (recipeKey.equalsIgnoreCase("all")) {
            playerCounts.remove(playerUUID);
            dataConfig.set("players." + playerUUID.toString(), null);
        } else {
            if (playerCounts.containsKey(playerUUID)) {
                playerCounts.get(playerUUID).remove(recipeKey);
                dataConfig.set("players." + playerUUID.toString() + "." + recipeKey, null);
            }
        }
        // The file is rebuilt from the maps, so the change is saved whichever branch ran.
        saveData();
    }

    public boolean hasMaterials(Player player, CustomRecipe recipe) {
        Map<Integer, ItemStack> ingredients = recipe.getIngredients();
        PlayerInventory inv = player.getInventory();
        // Holds how many items are still free in each inventory slot, so two ingredients cannot
        // both count the same items.
        Map<Integer, Integer> inventoryAmounts = new HashMap<>();
        
        ItemStack[] contents = inv.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && contents[i].getType() != Material.AIR) {
                inventoryAmounts.put(i, contents[i].getAmount());
            }
        }

        // Example: slots 0 and 1 each need 2 iron and the inventory holds one stack of 3. Slot 0
        // takes 2 and leaves 1, slot 1 takes the last 1, still needs 1, and the check returns
        // false.
        for (int i = 0; i < 9; i++) {
            ItemStack required = ingredients.get(i);
            if (required == null || required.getType() == Material.AIR) continue;

            // The ingredient's stack size is the amount required, so a recipe can ask for more
            // than one item per grid slot.
            int needed = required.getAmount();
            boolean ignoreNbt = recipe.isIgnoreNbt(i);

            for (int slot : inventoryAmounts.keySet()) {
                int available = inventoryAmounts.get(slot);
                if (available <= 0) continue;

                // contents is indexed by the same slot numbers used as keys in inventoryAmounts,
                // so the item is looked up in the inventory slot being counted.
                if (isMatch(contents[slot], required, ignoreNbt)) {
                    int taken = Math.min(needed, available);
                    inventoryAmounts.put(slot, available - taken);
                    needed -= taken;
                    if (needed <= 0) break;
                }
            }

            if (needed > 0) return false;
        }

        return true;
    }

    /**
     * Materials must always match. With ignoreNbt that is enough; otherwise isSimilar also
     * compares item meta while ignoring stack size.
     */
    public boolean isMatch(ItemStack item1, ItemStack item2, boolean ignoreNbt) {
        if (item1.getType() != item2.getType()) return false;
        if (ignoreNbt) return true;
        return item1.isSimilar(item2);
    }
    
    // Global Logic
    public boolean isGlobalEnabled() { return globalEnabled; }
    /**
     * Also written to config.yml and saved, so loadFiles reads the same value on the next start.
     */
    public void setGlobalEnabled(boolean globalEnabled) { 
        this.globalEnabled = globalEnabled; 
        plugin.getConfig().set("global_enabled", globalEnabled);
        plugin.saveConfig();
    }
    
    public void randomizeLegendary(int count) {
        List<CustomRecipe> legendaryRecipes = recipes.values().stream()
                .filter(CustomRecipe::isLegendary)
                .collect(Collectors.toList());
        // The legendary recipes are shuffled and then the first count of them are enabled. A count
        // of 0 or less disables them all, and a count at or above the list size enables them all.
        Collections.shuffle(legendaryRecipes);
        
        for (int i = 0; i < legendaryRecipes.size(); i++) {
            CustomRecipe r = legendaryRecipes.get(i);
            r.setEnabled(i < count);
        }
        // Only recipes.yml is saved; server registrations stay as they are, because enablement is
        // checked in canCraft.
        saveRecipes();
    }
    
    // Reset
    public void resetAllRecipes() {
        for (CustomRecipe r : recipes.values()) {
            // Turns every recipe back on and then the global switch, which saves config.yml before
            // recipes.yml is written.
            r.setEnabled(true);
        }
        setGlobalEnabled(true);
        saveRecipes();
    }

}
