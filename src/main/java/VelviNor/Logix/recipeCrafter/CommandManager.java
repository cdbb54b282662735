/*
 * Dispatches the recipe plugin's chat commands and supplies their tab completions. onCommand first
 * checks the command name or label for the viewer and craftrecipe entry points. For any other
 * command it treats the first argument as a subcommand and walks an if-chain in which each branch
 * checks sender type and permission, parses its arguments, calls an injected manager or edits the
 * plugin config, replies with a MiniMessage string and returns true. onTabComplete reads the live
 * recipe keys from the same RecipeManager, so its suggestions follow whatever onCommand has added,
 * renamed or deleted. Multi-word names are rebuilt by joining arguments with single spaces, and
 * several subcommands split that text at its first pipe.
 */
package VelviNor.Logix.recipeCrafter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registered as both executor and tab completer; it keeps no per-player state, only the references
 * set by the constructor.
 */
public class CommandManager implements CommandExecutor, TabCompleter {
    /**
     * Owner of the config edited by the guisize, guiname and guifiller branches, and passed into
     * every GUI this class opens.
     */
    private final JavaPlugin plugin;
    /**
     * Recipe store queried and changed by most branches and read for key completion.
     */
    private final RecipeManager recipeManager;
    /**
     * Used only to open the disabler GUI.
     */
    private final DisableManager disableManager;
    /**
     * Used only by the update subcommand.
     */
    private final UpdateManager updateManager;
    /**
     * Used only by craftrecipe to open and fill a crafting view for the player.
     */
    private final ChatCraftingManager chatCraftingManager;

    /**
     * Stores the shared managers without checks, so each must be non-null before a command reaches
     * a branch that uses it.
     */
    public CommandManager(JavaPlugin plugin, RecipeManager recipeManager, DisableManager disableManager,
            UpdateManager updateManager, ChatCraftingManager chatCraftingManager) {
        this.plugin = plugin;
        this.recipeManager = recipeManager;
        this.disableManager = disableManager;
        this.updateManager = updateManager;
        this.chatCraftingManager = chatCraftingManager;
    }

    /**
     * Every path returns true, including errors and unknown subcommands, so Bukkit never falls
     * back to printing the usage text from the plugin description; all feedback comes from
     * messages sent here. Branches are tested in order and the first match returns.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        // The viewer opens through its own command name or through either of the two labels. This
        // check runs before subcommand parsing, so any arguments given here are ignored.
        if (command.getName().equalsIgnoreCase("recipes") || label.equalsIgnoreCase("recipes")
                || label.equalsIgnoreCase("recipeslist")) {
            // Console senders are rejected first because the GUI needs a Player. View or admin
            // permission is checked next, and the global switch last, so turning recipes off
            // globally hides the viewer even from admins.
            if (!(sender instanceof Player)) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Only players can use this command."));
                return true;
            }
            if (!sender.hasPermission("recipecrafter.view") && !sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (!recipeManager.isGlobalEnabled()) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Error!</b> <gray>No recipes are available at this time."));
                return true;
            }
            // The GUI object is not stored; its constructor is relied on to show itself to the
            // player.
            new RecipeViewerGUI(plugin, recipeManager, (Player) sender);
            return true;
        }

        // All arguments are joined with spaces to rebuild a key that may contain spaces: args
        // [Iron, Sword] looks up "Iron Sword". Console senders, empty arguments and unknown keys
        // all end with no message, and this branch makes no permission check.
        if (command.getName().equalsIgnoreCase("craftrecipe")) {
            if (!(sender instanceof Player))
                return true;
            if (args.length < 1)
                return true;
            String recipeKey = String.join(" ", args);
            CustomRecipe recipe = recipeManager.getRecipe(recipeKey);
            if (recipe != null) {
                chatCraftingManager.openAndPopulate((Player) sender, recipe);
            }
            return true;
        }

        // With no subcommand, the usage line is sent and players also hear the low bass note used
        // as the error sound throughout; console gets only the text.
        if (args.length == 0) {
            sender.sendMessage(MiniMessage.miniMessage().deserialize(
                    "<red><b>Usage:</b> <gray>/recipe <create|edit|toggle|globaltoggle|randomizeleg|resetall|reset|list|delete> ..."));
            if (sender instanceof Player p)
                p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
            return true;
        }
        // Lower-cased once so that "CREATE" and "create" reach the same branch.
        String sub = args[0].toLowerCase();

        // create and edit both open RecipeCreatorGUI with the same checks. They differ only in
        // whether the name must be unused or already present.
        if (sub.equals("create")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Only players can use this command."));
                return true;
            }
            if (!sender.hasPermission("recipecrafter.create") && !sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                ((Player) sender).playSound(((Player) sender).getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f,
                        0.5f);
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Usage:</b> <gray>/recipe create <name>"));
                ((Player) sender).playSound(((Player) sender).getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f,
                        0.5f);
                return true;
            }
            // Everything after the subcommand forms the name, so "/recipe create Iron Sword" gives
            // "Iron Sword". The duplicate check asks getRecipe with exactly this joined text.
            String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (recipeManager.getRecipe(name) != null) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize(
                        "<red><b>Error!</b> <gray>Recipe already exists! Use <yellow>/recipe edit " + name + "<gray> instead."));
                ((Player) sender).playSound(((Player) sender).getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f,
                        0.5f);
                return true;
            }
            new RecipeCreatorGUI(plugin, recipeManager, (Player) sender, name);
            return true;
        }

        // Mirror of create: the name must already exist, and the error points the user to create
        // instead.
        if (sub.equals("edit")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Only players can use this command."));
                return true;
            }
            if (!sender.hasPermission("recipecrafter.edit") && !sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                ((Player) sender).playSound(((Player) sender).getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f,
                        0.5f);
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Usage:</b> <gray>/recipe edit <name>"));
                ((Player) sender).playSound(((Player) sender).getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f,
                        0.5f);
                return true;
            }
            String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (recipeManager.getRecipe(name) == null) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize(
                        "<red><b>Error!</b> <gray>Recipe not found! Use <yellow>/recipe create " + name + "<gray> instead."));
                ((Player) sender).playSound(((Player) sender).getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f,
                        0.5f);
                return true;
            }
            new RecipeCreatorGUI(plugin, recipeManager, (Player) sender, name);
            return true;
        }

        // Input has the form "old | new". There is no separate argument-count check, because an
        // empty remainder has no pipe and falls into the usage message below.
        if (sub.equals("rename")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            String full = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (!full.contains("|")) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Usage:</b> <gray>/recipe rename <old name> | <new name>"));
                return true;
            }
            // The limit of 2 makes only the first pipe a separator, so "a | b | c" renames "a" to
            // "b | c". Both parts are then trimmed, so the spaces around the pipe are not part of
            // either name.
            String[] parts = full.split("\\|", 2);
            // A new name that is empty after trimming counts as missing and shows usage rather
            // than creating a blank key.
            if (parts.length < 2 || parts[1].trim().isEmpty()) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Usage:</b> <gray>/recipe rename <old name> | <new name>"));
                return true;
            }
            String oldName = parts[0].trim();
            String newName = parts[1].trim();
            CustomRecipe r = recipeManager.getRecipe(oldName);
            if (r == null) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Error!</b> <gray>Recipe <yellow>" + oldName + " <gray>not found."));
                return true;
            }
            // Refusing an existing target name keeps the rename from replacing another recipe
            // under newName.
            if (recipeManager.getRecipe(newName) != null) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Error!</b> <gray>Recipe <yellow>" + newName + " <gray>already exists."));
                return true;
            }
            // Order matters: the recipe is removed under its old key before setKey changes it,
            // then added back. The same object, with all its other settings, becomes reachable
            // under newName while the old key no longer finds it.
            recipeManager.removeRecipe(oldName);
            r.setKey(newName);
            recipeManager.addRecipe(r);
            sender.sendMessage(MiniMessage.miniMessage()
                    .deserialize("<green><b>Success!</b> <gray>Renamed recipe to <yellow>" + newName));
            return true;
        }

        // Both forms run executeCraftAccounting with two true flags on the target; forcecraftgive
        // also puts a copy of the result into the target's inventory. The syntax is "id | player".
        // Without a pipe, or with an empty player part, the sender is the target, which a console
        // sender cannot be.
        if (sub.equals("forcecraft") || sub.equals("forcecraftgive")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            String full = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            String recipeId = full;
            Player target = null;
            if (full.contains("|")) {
                String[] parts = full.split("\\|", 2);
                recipeId = parts[0].trim();
                String targetName = parts[1].trim();
                if (!targetName.isEmpty()) {
                    // Bukkit.getPlayer looks only at online players, so an offline name is
                    // reported as not found here.
                    target = Bukkit.getPlayer(targetName);
                    if (target == null) {
                        sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Player not found."));
                        return true;
                    }
                }
            }
            // Reached when no pipe was given or the text after it was blank; only then does the
            // sender become the target.
            if (target == null) {
                if (!(sender instanceof Player)) {
                    sender.sendMessage(MiniMessage.miniMessage()
                            .deserialize("<red><b>Error!</b> <gray>Please specify a player: <yellow>/recipe " + sub
                                    + " <id> | <player>"));
                    return true;
                }
                target = (Player) sender;
            }
            CustomRecipe recipe = recipeManager.getRecipe(recipeId);
            if (recipe == null) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Error!</b> <gray>Recipe <yellow>" + recipeId + " <gray>not found."));
                return true;
            }
            recipeManager.executeCraftAccounting(target, recipe, true, true);
            if (sub.equals("forcecraftgive")) {
                // The result is cloned so the recipe's stored stack is not the object placed in
                // the inventory.
                target.getInventory().addItem(recipe.getResult().clone());
                target.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<green><b>Success!</b> <gray>You have been given the result of <yellow>" + recipeId));
            }
            sender.sendMessage(MiniMessage.miniMessage().deserialize(
                    "<green><b>Success!</b> <gray>Force-crafted <yellow>" + recipeId + " <gray>for <yellow>" + target.getName()));
            return true;
        }

        // The existence check comes before removeRecipe, so an unknown name gets an error instead
        // of a success message. The name is built the same way as in create.
        if (sub.equals("delete")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Usage:</b> <gray>/recipe delete <name>"));
                return true;
            }
            String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (recipeManager.getRecipe(name) == null) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Error!</b> <gray>Recipe <yellow>" + name + " <gray>not found."));
                return true;
            }
            recipeManager.removeRecipe(name);
            sender.sendMessage(
                    MiniMessage.miniMessage().deserialize("<green><b>Success!</b> <gray>Deleted recipe <yellow>" + name));
            return true;
        }

        // Sets the display text of a recipe, addressed by the key before the pipe; the key itself
        // is not changed, and the text after the pipe is stored as typed apart from placeholder
        // replacement.
        if (sub.equals("setname")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            String full = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (!full.contains("|")) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Usage:</b> <gray>/recipe setname <id> | <display name>"));
                return true;
            }
            String[] parts = full.split("\\|", 2);
            if (parts.length < 2 || parts[1].trim().isEmpty()) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Usage:</b> <gray>/recipe setname <id> | <display name>"));
                return true;
            }
            String id = parts[0].trim();
            String displayName = parts[1].trim();
            // Support @hand or @item placeholder
            if (displayName.toLowerCase().contains("@hand") || displayName.toLowerCase().contains("@item")) {
                // The placeholder needs a player with a non-air item in the main hand; both checks
                // end the command before the recipe is even looked up.
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(
                            MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Only players can use @hand or @item."));
                    return true;
                }
                ItemStack item = p.getInventory().getItemInMainHand();
                if (item.getType() == Material.AIR) {
                    sender.sendMessage(MiniMessage.miniMessage()
                            .deserialize("<red><b>Error!</b> <gray>You are not holding an item in your main hand."));
                    return true;
                }
                String itemName;
                // A custom item name is serialised back to MiniMessage text so its formatting
                // carries into the display name; otherwise the material constant is used, such as
                // DIAMOND_SWORD.
                if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                    itemName = MiniMessage.miniMessage().serialize(item.getItemMeta().displayName());
                } else {
                    itemName = item.getType().name();
                }
                // Replace all variants case-insensitively
                displayName = displayName.replaceAll("(?i)@hand", java.util.regex.Matcher.quoteReplacement(itemName));
                displayName = displayName.replaceAll("(?i)@item", java.util.regex.Matcher.quoteReplacement(itemName));
            }
            CustomRecipe r = recipeManager.getRecipe(id);
            if (r == null) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Recipe <yellow>" + id + " <gray>not found."));
                return true;
            }
            // The change is made on the recipe object directly, so saveRecipes is called
            // explicitly to write it out; toggle does the same.
            r.setDisplayName(displayName);
            recipeManager.saveRecipes();
            sender.sendMessage(
                    MiniMessage.miniMessage().deserialize("<green><b>Success!</b> <gray>Set display name for <yellow>" + id));
            return true;
        }

        // Flips the enabled flag. When the recipe becomes enabled, the branch also checks that no
        // other enabled recipe already holds its viewer slot.
        if (sub.equals("toggle")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Usage:</b> <gray>/recipe toggle <name>"));
                return true;
            }
            String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            CustomRecipe r = recipeManager.getRecipe(name);
            if (r == null) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Error!</b> <gray>Recipe <yellow>" + name + " <gray>not found."));
                return true;
            }
            r.setEnabled(!r.isEnabled());

            // If we just turned it ON, check for slot conflicts
            if (r.isEnabled()) {
                // A slot of -1 is skipped here and is also the value a conflicting recipe is reset
                // to. Example: if B is enabled on slot 10 and A also has slot 10, enabling A
                // resets A to -1 while B keeps 10. The identity test other != r keeps the recipe
                // from conflicting with itself.
                int currentSlot = r.getViewerSlot();
                if (currentSlot != -1) {
                    boolean conflict = false;
                    for (CustomRecipe other : recipeManager.getRecipes().values()) {
                        if (other != r && other.isEnabled() && other.getViewerSlot() == currentSlot) {
                            conflict = true;
                            break;
                        }
                    }
                    if (conflict) {
                        r.setViewerSlot(-1);
                    }
                }
            }

            recipeManager.saveRecipes();
            sender.sendMessage(MiniMessage.miniMessage().deserialize("<green><b>Success!</b> <gray>Recipe <yellow>" + name
                    + " <gray>is now " + (r.isEnabled() ? "<green>ENABLED" : "<red>DISABLED")));
            return true;
        }

        // With no value the switch flips. "on"/"true" and "off"/"false" set it directly, while any
        // other word changes nothing. The success line still reports the current state, so that
        // input works as a status check.
        if (sub.equals("globaltoggle")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (args.length < 2) {
                // If no arg provided, toggle
                boolean current = recipeManager.isGlobalEnabled();
                recipeManager.setGlobalEnabled(!current);
            } else {
                String val = args[1].toLowerCase();
                if (val.equals("on") || val.equals("true")) {
                    recipeManager.setGlobalEnabled(true);
                } else if (val.equals("off") || val.equals("false")) {
                    recipeManager.setGlobalEnabled(false);
                }
            }
            sender.sendMessage(MiniMessage.miniMessage().deserialize(
                    "<green><b>Success!</b> <gray>Global recipes are now " + (recipeManager.isGlobalEnabled() ? "<green>ENABLED" : "<red>DISABLED")));
            return true;
        }

        // count defaults to 5 and only text that fails parsing is rejected. Zero and negative
        // numbers are passed on unchanged, and the reply echoes the requested count rather than a
        // figure from the manager.
        if (sub.equals("randomizeleg")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            int count = 5; // default
            if (args.length >= 2) {
                try {
                    count = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Invalid number."));
                    return true;
                }
            }
            recipeManager.randomizeLegendary(count);
            sender.sendMessage(MiniMessage.miniMessage()
                    .deserialize("<green><b>Success!</b> <gray>Randomized legendary weapons (Enabled " + count + ")."));
            return true;
        }

        // Takes no arguments and asks for no confirmation; the manager call runs at once.
        if (sub.equals("resetall")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            recipeManager.resetAllRecipes();
            sender.sendMessage(MiniMessage.miniMessage()
                    .deserialize("<green><b>Success!</b> <gray>All recipes have been enabled and global toggle turned ON."));
            return true;
        }

        // Console senders are ignored without a message. Players need disable or admin permission
        // to open the disabler GUI.
        if (sub.equals("disable")) {
            if (!(sender instanceof Player))
                return true;
            if (!sender.hasPermission("recipecrafter.disable") && !sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                ((Player) sender).playSound(((Player) sender).getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f,
                        0.5f);
                return true;
            }
            new DisablerGUI(plugin, disableManager, (Player) sender);
            return true;
        }

        // Expects [reset, target, recipe words...], so at least three arguments. The recipe part
        // is joined from index 2 and passed on unchanged, so "/recipe reset Steve Iron Sword"
        // targets Steve and "Iron Sword". The word "all" offered by tab completion reaches the
        // manager as plain key text.
        if (sub.equals("reset")) {
            if (!sender.hasPermission("recipecrafter.reset") && !sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                if (sender instanceof Player p)
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Usage:</b> <gray>/recipe reset <player|all> <recipe|all>"));
                if (sender instanceof Player p)
                    p.playSound(p.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                return true;
            }
            String target = args[1];
            String recipe = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

            // The target "all" is matched in any case and resets counts for every player through
            // resetCounts; any other word is resolved as a player name.
            if (target.equalsIgnoreCase("all")) {
                recipeManager.resetCounts(recipe);
                sender.sendMessage(MiniMessage.miniMessage().deserialize(
                        "<green><b>Success!</b> <gray>Reset counts for <yellow>GLOBAL/ALL<gray> players for recipe: <yellow>"
                                + recipe));
                if (sender instanceof Player p)
                    p.playSound(p.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            } else {
                // Specific player
                OfflinePlayerWrapper p = getPlayer(target);
                // A null result comes only from the wrapper's catch, when the offline lookup
                // throws.
                if (p == null) {
                    sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Player not found."));
                    if (sender instanceof Player pl)
                        pl.playSound(pl.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 0.5f);
                    return true;
                }
                recipeManager.resetPlayerCounts(p.uuid, recipe);
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<green><b>Success!</b> <gray>Reset counts for player <yellow>"
                                + target + "<gray> for recipe: <yellow>" + recipe));
                if (sender instanceof Player pl)
                    pl.playSound(pl.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            }
            return true;
        }

        // Same gating as the viewer branch at the top: player only, view or admin permission, and
        // the global switch on.
        if (sub.equals("list")) {
            if (!(sender instanceof Player))
                return true;
            if (!sender.hasPermission("recipecrafter.view") && !sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (!recipeManager.isGlobalEnabled()) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Error!</b> <gray>No recipes are available at this time."));
                return true;
            }
            new RecipeViewerGUI(plugin, recipeManager, (Player) sender);
            return true;
        }

        // Console passes null in place of a player; a player sender is passed through, so the
        // update manager receives the caller where one exists.
        if (sub.equals("update")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (!(sender instanceof Player)) {
                // Console update
                updateManager.downloadUpdate(null);
            } else {
                updateManager.downloadUpdate((Player) sender);
            }
            return true;
        }

        // The page is entered 1-based and stored 0-based; values below 1 clamp to index 0. Parsing
        // happens inside the try, so bad text for either number reaches the catch before any
        // config write.
        if (sub.equals("guisize")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Usage:</b> <gray>/recipe guisize <page> <size>"));
                return true;
            }
            try {
                int page = Integer.parseInt(args[1]) - 1;
                if (page < 0)
                    page = 0;
                int size = Integer.parseInt(args[2]);

                // Validate size (multiple of 9, min 18, max 54)
                if (size % 9 != 0)
                    size = (size / 9) * 9;
                if (size < 18)
                    size = 18;
                if (size > 54)
                    size = 54;

                // Writes land under gui_pages.<index>, so page 1 uses gui_pages.0.size; setting a
                // value to null removes that key from the config.
                plugin.getConfig().set("gui_pages." + page + ".size", size);
                plugin.getConfig().set("gui_pages." + page + ".type", null); // Remove type if overriding with custom
                                                                             // size
                plugin.saveConfig();
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<green><b>Success!</b> <gray>Set page " + (page + 1) + " size to " + size));
            } catch (NumberFormatException e) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Invalid number format."));
            }
            return true;
        }

        // The title is every argument after the page, joined with spaces and stored verbatim; the
        // page is handled as in guisize.
        if (sub.equals("guiname")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Usage:</b> <gray>/recipe guiname <page> <title...>"));
                return true;
            }
            try {
                int page = Integer.parseInt(args[1]) - 1;
                if (page < 0)
                    page = 0;
                String title = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
                plugin.getConfig().set("gui_pages." + page + ".title", title);
                plugin.saveConfig();
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<green><b>Success!</b> <gray>Set title for page " + (page + 1) + " to: " + title));
            } catch (NumberFormatException e) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Invalid number format."));
            }
            return true;
        }

        // NONE or OFF, in any case, removes the filler key for that page. Any other word must name
        // a Material that is also an item.
        if (sub.equals("guifiller")) {
            if (!sender.hasPermission("recipecrafter.admin")) {
                sender.sendMessage(
                        MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>You do not have permission."));
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(MiniMessage.miniMessage()
                        .deserialize("<red><b>Usage:</b> <gray>/recipe guifiller <page> <material|NONE>"));
                return true;
            }
            try {
                int page = Integer.parseInt(args[1]) - 1;
                if (page < 0)
                    page = 0;
                String materialName = args[2].toUpperCase();

                if (materialName.equals("NONE") || materialName.equals("OFF")) {
                    plugin.getConfig().set("gui_pages." + page + ".filler", null);
                    plugin.saveConfig();
                    sender.sendMessage(MiniMessage.miniMessage()
                            .deserialize("<green><b>Success!</b> <gray>Disabled filler for page " + (page + 1)));
                    return true;
                }

                // Material.valueOf throws IllegalArgumentException for unknown names, caught by
                // the inner handler. NumberFormatException is a subclass of it, but the page is
                // parsed outside this inner try, so bad page text still reaches the outer catch.
                try {
                    Material mat = Material.valueOf(materialName);
                    if (!mat.isItem()) {
                        sender.sendMessage(MiniMessage.miniMessage()
                                .deserialize("<red><b>Error!</b> <gray>Invalid material (not an item): " + materialName));
                        return true;
                    }
                    plugin.getConfig().set("gui_pages." + page + ".filler", mat.name());
                    plugin.saveConfig();
                    sender.sendMessage(
                            MiniMessage.miniMessage().deserialize("<green><b>Success!</b> <gray>Set filler for page "
                                    + (page + 1) + " to: <yellow>" + mat.name()));
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(
                            MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Invalid material: " + materialName));
                }
            } catch (NumberFormatException e) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize("<red><b>Error!</b> <gray>Invalid number format."));
            }
            return true;
        }

        // An unrecognised subcommand ends here with no reply.
        return true;
    }

    /**
     * Carries only a UUID, so the reset branch uses one type whether the name resolved to an
     * online or an offline player.
     */
    private static class OfflinePlayerWrapper {
        UUID uuid;

        OfflinePlayerWrapper(UUID uuid) {
            this.uuid = uuid;
        }
    }

    /**
     * Online players are tried first, so someone online now is resolved without the offline
     * lookup. Any exception from the offline lookup becomes null, which the caller reports as
     * player not found.
     */
    private OfflinePlayerWrapper getPlayer(String name) {
        Player p = Bukkit.getPlayer(name);
        if (p != null)
            return new OfflinePlayerWrapper(p.getUniqueId());
        // Fall back to the offline player lookup
        try {
            return new OfflinePlayerWrapper(Bukkit.getOfflinePlayer(name).getUniqueId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each suggestion list is filtered by prefix against the word being typed. The viewer command,
     * matched here by command name only, gets no suggestions.
     */
    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
            @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("recipes"))
            return List.of();

        // The last argument word is what the user is typing now
        String last = args[args.length - 1].toLowerCase();

        // The first word completes to subcommands in list order, so "g" yields guisize, guiname,
        // guifiller and globaltoggle.
        if (args.length == 1) {
            List<String> subs = List.of("create", "edit", "reset", "list", "disable", "rename", "delete", "setname",
                    "update", "guisize", "guiname", "guifiller", "forcecraft", "forcecraftgive", "toggle",
                    "globaltoggle", "randomizeleg");
            return subs.stream().filter(s -> s.startsWith(last)).collect(Collectors.toList());
        }

        String sub = args[0].toLowerCase();

        if (args.length >= 2) {
            // Handle subcommands that take pages as second arg
            if ((sub.equals("guisize") || sub.equals("guiname") || sub.equals("guifiller")) && args.length == 2) {
                // Suggest page numbers
                List<String> pages = List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
                // Page numbers 1 to 10 are only hints; onCommand accepts any integer and clamps
                // values below 1.
                return pages.stream().filter(s -> s.startsWith(last)).collect(Collectors.toList());
            }

            if (sub.equals("guisize") && args.length == 3) {
                // These are exactly the sizes guisize can keep after rounding and clamping.
                List<String> sizes = List.of("18", "27", "36", "45", "54");
                return sizes.stream().filter(s -> s.startsWith(last)).collect(Collectors.toList());
            }

            // Material names are upper case, so the typed word is upper-cased before matching;
            // "none" or "diamond_s" match NONE or the DIAMOND_S materials. Only item materials are
            // offered, matching the check in onCommand.
            if (sub.equals("guifiller") && args.length == 3) {
                // Suggest NONE plus every item material
                List<String> suggestions = new ArrayList<>();
                suggestions.add("NONE");
                for (Material m : Material.values()) {
                    if (m.isItem()) {
                        suggestions.add(m.name());
                    }
                }
                return suggestions.stream().filter(s -> s.startsWith(last.toUpperCase())).collect(Collectors.toList());
            }

            // Recipe Key Completion / Player Completion
            if (sub.equals("edit") || sub.equals("rename") || sub.equals("delete") || sub.equals("setname")
                    || sub.equals("toggle")
                    || sub.equals("reset") || sub.equals("forcecraft") || sub.equals("forcecraftgive")) {
                // For reset's second word, online names plus "all" are offered, compared
                // case-insensitively.
                if (sub.equals("reset") && args.length == 2) {
                    // List player names AND "all"
                    List<String> suggestions = new ArrayList<>(
                            Bukkit.getOnlinePlayers().stream().map(Player::getName).toList());
                    suggestions.add("all");
                    return suggestions.stream().filter(s -> s.toLowerCase().startsWith(last))
                            .collect(Collectors.toList());
                }

                // The join covers only the words before the one being typed, so the suggestions
                // switch once a finished word contains the pipe. Example: [forcecraft, iron, |,
                // St] joins to "iron |" and offers online names starting with "st".
                if ((sub.equals("setname") || sub.equals("forcecraft") || sub.equals("forcecraftgive"))
                        && String.join(" ", Arrays.copyOfRange(args, 1, args.length - 1)).contains("|")) {
                    // After | suggest targets
                    if (sub.equals("setname")) {
                        return List.of("@hand", "@item").stream()
                                .filter(s -> s.toLowerCase().startsWith(last))
                                .collect(Collectors.toList());
                    }
                    // For forcecraft, after | suggest player names
                    return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                            .filter(s -> s.toLowerCase().startsWith(last))
                            .collect(Collectors.toList());
                }

                // Keys are copied into a new list so "all" can be added for reset without touching
                // the manager's map.
                List<String> keys = new ArrayList<>(recipeManager.getRecipes().keySet());
                if (sub.equals("reset"))
                    keys.add("all");

                // Recipe keys may contain spaces, so match against everything typed after the subcommand
                // (after the player for reset)
                String currentTyped = String.join(" ", Arrays.copyOfRange(args, sub.equals("reset") ? 2 : 1, args.length)).toLowerCase();

                return keys.stream()
                        .filter(k -> k.toLowerCase().startsWith(currentTyped))
                        .collect(Collectors.toList());
            }
        }

        // Any other subcommand, or a word position with no rule, gets an empty list instead of
        // null.
        return List.of();
    }
}
