/*
 * Plugin entry point. onEnable runs a fixed order: it writes the default config, registers
 * CustomRecipe for serialization before any manager is created, builds the managers, and binds
 * three commands to one shared CommandManager. It then registers four listeners, prints a console
 * banner, checks for an update and starts metrics. onDisable saves recipe state when the manager
 * exists.
 */
package VelviNor.Logix.recipeCrafter;

import org.bstats.bukkit.Metrics;

import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.plugin.java.JavaPlugin;

public class RecipeCrafter extends JavaPlugin {

    private RecipeManager recipeManager;
    private DisableManager disableManager;
    private UpdateManager updateManager;
    private ChatCraftingManager chatCraftingManager;

    @Override
    public void onEnable() {
        // 1. Config
        saveDefaultConfig();

        // 2. Serialization
        ConfigurationSerialization.registerClass(CustomRecipe.class);

        // 3. Managers
        this.recipeManager = new RecipeManager(this);
        // The same DisableManager instance is shared by DisableListener and CommandManager, so a
        // change made through a command takes effect in the listener at once.
        this.disableManager = new DisableManager(this);
        this.updateManager = new UpdateManager(this);

        // Chat Crafting
        this.chatCraftingManager = new ChatCraftingManager(this, recipeManager);

        // 4. Commands
        // Create the one single manager instance
        CommandManager cmdManager = new CommandManager(this, recipeManager, disableManager, updateManager, chatCraftingManager);

        // Register /recipe
        this.getCommand("recipe").setExecutor(cmdManager);
        // Each of the three command names must be declared in the plugin descriptor; otherwise
        // getCommand returns null and enabling fails here.
        this.getCommand("recipe").setTabCompleter(cmdManager);

        // Register /recipes
        this.getCommand("recipes").setExecutor(cmdManager);
        this.getCommand("recipes").setTabCompleter(cmdManager);

        // Register /craftrecipe
        this.getCommand("craftrecipe").setExecutor(cmdManager);
        this.getCommand("craftrecipe").setTabCompleter(cmdManager);

        // 5. Listeners
        getServer().getPluginManager().registerEvents(new CraftingListener(this, recipeManager, chatCraftingManager), this);
        // These listeners stay registered for the whole time the plugin runs, unlike the menus,
        // which unregister themselves on close.
        getServer().getPluginManager().registerEvents(new DisableListener(disableManager), this);
        getServer().getPluginManager().registerEvents(new UpdateListener(updateManager), this);

        // Chat Crafting Listener
        getServer().getPluginManager().registerEvents(new ChatCraftingListener(this, recipeManager, chatCraftingManager), this);

        // Blank console lines that set the banner apart.
        System.out.println(" ");
        System.out.println("");
        System.out.println("");
        System.out.println("");
        System.out.println("");

        System.out.println("");
        System.out.println("");
        System.out.println("");
        System.out.println("");
        System.out.println(" ");
        System.out.println("   \u001B[37m> \u001B[36mVersion: \u001B[0m" + this.getPluginMeta().getVersion());
        System.out.println("   \u001B[37m> \u001B[36mAuthor:  \u001B[0mexampleauthor");
        // Shows how many recipes RecipeManager holds once it has been constructed.
        System.out.println("   \u001B[37m> \u001B[36mLoaded:  \u001B[35m" + recipeManager.getRecipes().size() + " Recipes\u001B[0m");
        System.out.println("   \u001B[37m> \u001B[36mStatus:  \u001B[32mActive\u001B[0m");
        System.out.println(" ");

        getLogger().info("Recipe Crafter Enabled!");

        // The update check runs only after all listeners, including UpdateListener, are
        // registered.
        updateManager.checkForUpdate();

        // 6. bStats Metrics
        int pluginId = 0; // bStats plugin id
        new Metrics(this, pluginId);
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows an enable which failed before recipeManager
        // was assigned. When it is set, saveData runs before saveRecipes.
        if (recipeManager != null) {
            recipeManager.saveData();
            recipeManager.saveRecipes();
        }
    }
}
