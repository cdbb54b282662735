/*
 * Holds one custom recipe: its ingredient slots, result, permission and limit settings, cooking
 * values, per-slot NBT matching flags and display options. It also converts the recipe to and from
 * a plain map for Bukkit's configuration serialization. The constructor fills every optional
 * setting with a default. deserialize builds through that constructor and then applies stored
 * values through the setters, so any key missing from the map keeps the constructor default. Keys
 * are normalised by sanitizeKey both at construction and in setKey.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.inventory.ItemStack;

/**
 * This alias is the type name Bukkit's serialization records for saved recipes; the class itself
 * is registered in RecipeCrafter.onEnable before any manager is created.
 */
@SerializableAs("CustomRecipe")
public class CustomRecipe implements ConfigurationSerializable {

    /**
     * Not final because setKey can replace it, but it always holds a value that has passed through
     * sanitizeKey.
     */
    private String key;
    /**
     * Slot index to ingredient item. The map passed to the constructor is stored as the same
     * reference and getIngredients hands that reference out, so changes made by callers change
     * this recipe.
     */
    private final Map<Integer, ItemStack> ingredients;
    private final ItemStack result;

    private String permission;
    /**
     * Both limits start at -1 here and fall back to -1 in deserialize.
     */
    private int globalLimit;
    private int playerLimit;
    private boolean broadcast;

    private RecipeType type;
    /**
     * The defaults of 200 and 0.5f are also the fallbacks deserialize uses when the stored values
     * are missing.
     */
    private int cookingTime;
    private float experience;

    private boolean enabled = true;
    private boolean legendary = false;

    // Map Slot Index -> Should Ignore NBT?
    private final Map<Integer, Boolean> ignoreNbt;

    private String displayName;
    /**
     * Starts at -1 and falls back to -1 in deserialize.
     */
    private int viewerSlot;

    public enum RecipeType {
        WORKBENCH, FURNACE, BLAST_FURNACE, SMOKER, STONECUTTER
    }
    private boolean chatCrafting;
    private boolean showCrafter;

    /**
     * A null or fully stripped key is replaced with a generated one; every other setting is reset
     * to its default.
     */
    public CustomRecipe(String key, Map<Integer, ItemStack> ingredients, ItemStack result) {
        this.key = sanitizeKey(key);
        this.ingredients = ingredients;
        this.result = result;

        this.permission = "";
        this.globalLimit = -1;
        this.playerLimit = -1;
        this.broadcast = false;

        this.type = RecipeType.WORKBENCH;
        this.cookingTime = 200;
        this.experience = 0.5f;

        this.ignoreNbt = new HashMap<>();
        this.displayName = "";
        this.viewerSlot = -1;
        this.chatCrafting = false;
        this.showCrafter = true;
        this.enabled = true;
        this.legendary = false;
    }

    // --- Getters / Setters ---

    public String getKey() { return key; }
    /**
     * Renaming goes through the same normalisation, so a key set here can differ from the string
     * passed in.
     */
    public void setKey(String key) { this.key = sanitizeKey(key); }

    /**
     * Lowercases the input, turns each run of whitespace into one underscore, then deletes
     * anything other than a-z, 0-9, slash, dot, underscore and hyphen. For example, "My Cool
     * Recipe!" becomes "my_cool_recipe". Null input, or input that ends up empty such as "!!!",
     * gets "recipe_" plus the current milliseconds, so two such calls in the same millisecond
     * produce the same key.
     */
    private String sanitizeKey(String input) {
        if (input == null) return "recipe_" + System.currentTimeMillis();

        // Whitespace must be replaced before the character filter runs; in the other order the
        // spaces would be deleted and "My Cool" would become "mycool".
        String sanitized = input.toLowerCase()
                .replaceAll("\\s+", "_")
                .replaceAll("[^a-z0-9/._-]", "");

        if (sanitized.isEmpty()) return "recipe_" + System.currentTimeMillis();

        return sanitized;
    }

    public Map<Integer, ItemStack> getIngredients() { return ingredients; }
    public Map<Integer, Boolean> getIgnoreNbt() { return ignoreNbt; }
    public void setIgnoreNbt(int slot, boolean ignore) { this.ignoreNbt.put(slot, ignore); }
    /**
     * A slot that was never set counts as false, so its NBT is not ignored.
     */
    public boolean isIgnoreNbt(int slot) { return ignoreNbt.getOrDefault(slot, false); }

    public ItemStack getResult() { return result; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public int getGlobalLimit() { return globalLimit; }
    public void setGlobalLimit(int globalLimit) { this.globalLimit = globalLimit; }
    public int getPlayerLimit() { return playerLimit; }
    public void setPlayerLimit(int playerLimit) { this.playerLimit = playerLimit; }
    public boolean isBroadcast() { return broadcast; }
    public void setBroadcast(boolean broadcast) { this.broadcast = broadcast; }
    public RecipeType getType() { return type; }
    public void setType(RecipeType type) { this.type = type; }
    public int getCookingTime() { return cookingTime; }
    public void setCookingTime(int cookingTime) { this.cookingTime = cookingTime; }
    public float getExperience() { return experience; }
    public void setExperience(float experience) { this.experience = experience; }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public int getViewerSlot() { return viewerSlot; }
    public void setViewerSlot(int viewerSlot) { this.viewerSlot = viewerSlot; }

    public boolean isChatCrafting() { return chatCrafting; }
    public void setChatCrafting(boolean chatCrafting) { this.chatCrafting = chatCrafting; }

    public boolean isShowCrafter() { return showCrafter; }
    public void setShowCrafter(boolean showCrafter) { this.showCrafter = showCrafter; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isLegendary() { return legendary; }
    public void setLegendary(boolean legendary) { this.legendary = legendary; }

    // --- Serialization ---

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("ingredients", ingredients);
        map.put("result", result);
        map.put("permission", permission);
        map.put("globalLimit", globalLimit);
        map.put("playerLimit", playerLimit);
        map.put("broadcast", broadcast);
        // Stored by enum name so that deserialize can restore it with valueOf.
        map.put("type", type.name());
        map.put("cookingTime", cookingTime);
        map.put("experience", experience);

        // Slot numbers are written as string keys, and deserialize parses each key back with
        // Integer.parseInt, so slot 3 is saved as "3" and read back as 3.
        Map<String, Boolean> ignoreMap = new HashMap<>();
        ignoreNbt.forEach((k, v) -> ignoreMap.put(String.valueOf(k), v));
        map.put("ignoreNbt", ignoreMap);

        map.put("displayName", displayName);
        map.put("viewerSlot", viewerSlot);
        map.put("chatCrafting", chatCrafting);
        map.put("showCrafter", showCrafter);
        map.put("enabled", enabled);
        map.put("legendary", legendary);
        return map;
    }

    /**
     * Works with both integer and string slot keys, because each key goes through toString and
     * then parseInt. Slots that cannot be read are dropped quietly instead of failing the whole
     * recipe.
     */
    public static CustomRecipe deserialize(Map<String, Object> map) {
        String key = (String) map.get("key");

        Map<Integer, ItemStack> ingredients = new HashMap<>();
        // A key that is not numeric throws NumberFormatException, which is caught, so that
        // ingredient entry is skipped.
        Map<?, ?> serializedIngredients = (Map<?, ?>) map.get("ingredients");
        if (serializedIngredients != null) {
            for (Map.Entry<?, ?> entry : serializedIngredients.entrySet()) {
                try {
                    int slot = Integer.parseInt(entry.getKey().toString());
                    ingredients.put(slot, (ItemStack) entry.getValue());
                } catch (NumberFormatException ignored) {}
            }
        }

        ItemStack result = (ItemStack) map.get("result");

        // The key is sanitized again by the constructor, and a missing key gets a generated one.
        CustomRecipe recipe = new CustomRecipe(key, ingredients, result);
        recipe.setPermission((String) map.getOrDefault("permission", ""));
        // These casts expect the stored values to be of the boxed type; getOrDefault supplies a
        // default only when the key is absent, not when the value has another type.
        recipe.setGlobalLimit((int) map.getOrDefault("globalLimit", -1));
        recipe.setPlayerLimit((int) map.getOrDefault("playerLimit", -1));
        recipe.setBroadcast((boolean) map.getOrDefault("broadcast", false));

        // With no stored type the recipe stays WORKBENCH; a stored name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        if (map.containsKey("type")) {
            recipe.setType(RecipeType.valueOf((String) map.get("type")));
        }

        recipe.setCookingTime((int) map.getOrDefault("cookingTime", 200));

        // serialize stores a Float, and a decimal read back from a config file can arrive as a
        // Double, so both are accepted. Any other type, or a missing key, gives 0.5f, so an
        // integer value such as 1 is also replaced by 0.5f.
        Object expObj = map.get("experience");
        if (expObj instanceof Double) {
            recipe.setExperience(((Double) expObj).floatValue());
        } else if (expObj instanceof Float) {
            recipe.setExperience((Float) expObj);
        } else {
            recipe.setExperience(0.5f);
        }

        Map<?, ?> ignoreMap = (Map<?, ?>) map.get("ignoreNbt");
        if (ignoreMap != null) {
            for (Map.Entry<?, ?> entry : ignoreMap.entrySet()) {
                try {
                    int slot = Integer.parseInt(entry.getKey().toString());
                    // The broad catch drops any entry whose key is not numeric or whose value is
                    // not a boolean, and keeps the rest.
                    recipe.setIgnoreNbt(slot, (boolean) entry.getValue());
                } catch (Exception ignored) {}
            }
        }

        recipe.setDisplayName((String) map.getOrDefault("displayName", ""));
        recipe.setViewerSlot((int) map.getOrDefault("viewerSlot", -1));
        recipe.setChatCrafting((boolean) map.getOrDefault("chatCrafting", false));
        recipe.setShowCrafter((boolean) map.getOrDefault("showCrafter", true));
        recipe.setEnabled((boolean) map.getOrDefault("enabled", true));
        recipe.setLegendary((boolean) map.getOrDefault("legendary", false));

        return recipe;
    }
}
