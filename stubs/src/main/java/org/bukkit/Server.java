// Stand-in for the Paper server itself: loads plug-in jars as Paper does, keeps the players, windows,
// recipes, events and scheduler, and prints what players receive on its console.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    private final File pluginsFolder;
    private final Logger logger;
    private final PluginManager pluginManager = new PluginManager();
    private final Scheduler scheduler = new Scheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("CONSOLE", true);
    private final List<String> output = new ArrayList<>();

    /** A new server replaces the previous one, and every event handler is dropped. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        HandlerList.unregisterAll();
        Bukkit.setServer(this);
        logger = createLogger(null);
    }

    public String getName() { return "Paper stand-in"; }
    public String getVersion() { return "stand-in"; }
    /**
     * Always false in this stub, whereas Paper reports the server's online-mode setting.
     */
    public boolean getOnlineMode() { return false; }
    public Logger getLogger() { return logger; }
    public File getPluginsFolder() { return pluginsFolder; }
    public File getUpdateFolderFile() { return new File(pluginsFolder, "update"); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public List<JavaPlugin> getPlugins() { return plugins; }

    // --- Console output ---

    public void print(String line) {
        synchronized (output) {
            System.out.println(line);
            output.add(line);
        }
    }

    /** Everything printed so far. */
    public List<String> getOutput() {
        synchronized (output) { return new ArrayList<>(output); }
    }

    /** A logger printing "[LEVEL] [name] message" on the console. */
    public Logger createLogger(String name) {
        Logger log = Logger.getAnonymousLogger();
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                print("[" + r.getLevel() + "] " + (name == null ? "" : "[" + name + "] ") + r.getMessage()
                        + (r.getThrown() == null ? "" : " " + r.getThrown()));
                if (r.getThrown() != null && r.getLevel().intValue() >= Level.SEVERE.intValue()) r.getThrown().printStackTrace(System.out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return log;
    }

    /** Plain text of a message, with the command it runs when clicked. */
    public String describe(Component message) {
        StringBuilder clicks = new StringBuilder();
        collectClicks(message, clicks);
        return PlainTextComponentSerializer.plainText().serialize(message) + clicks;
    }

    private static void collectClicks(Component c, StringBuilder out) {
        ClickEvent click = c.clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND && out.indexOf(click.value()) < 0)
            out.append(" [click: ").append(click.value()).append(']');
        c.children().forEach(child -> collectClicks(child, out));
    }

    // --- Plug-ins ---

    /** Loads a plug-in jar (or classes folder) and enables it, with bStats switched off as an owner would. */
    public JavaPlugin loadPlugin(File file) throws Exception {
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        JavaPlugin plugin = JavaPlugin.load(this, file);
        plugins.add(plugin);
        print("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
        }
        return plugin;
    }

    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            print("[INFO] Disabling " + plugins.get(i).getName());
            plugins.get(i).setEnabled(false);
        }
        scheduler.awaitAsync();
    }

    public String getPermissionDefault(String permission) {
        for (JavaPlugin p : plugins) {
            String def = p.getDescription().getPermissionDefault(permission);
            if (def != null) return def;
        }
        return null;
    }

    // --- Commands ---

    private PluginCommand findCommand(String label) {
        for (JavaPlugin p : plugins)
            for (PluginCommand c : p.getCommands().values()) if (c.matches(label)) return c;
        return null;
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = findCommand(parts[0]);
        // A command whose executor was never set is reported as unknown here, whereas Bukkit's
        // PluginCommand falls back to its owning plug-in's onCommand.
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        if (parts.length == 1) {
            return plugins.stream().flatMap(p -> p.getCommands().values().stream()).map(PluginCommand::getName)
                    .filter(n -> n.startsWith(parts[0].toLowerCase())).collect(Collectors.toList());
        }
        PluginCommand command = findCommand(parts[0]);
        // Without a tab completer this gives an empty list, whereas Bukkit's PluginCommand tries
        // the executor when it is a TabCompleter and otherwise offers online player names.
        if (command == null || command.getTabCompleter() == null) return List.of();
        List<String> result = command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return result == null ? List.of() : result;
    }

    // --- Players ---

    /** A player joins in offline mode; PlayerJoinEvent is fired. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op);
        players.put(name.toLowerCase(), player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }
    public OfflinePlayer getOfflinePlayer(String name) { return new OfflinePlayer(name); }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    public int broadcast(Component message) {
        players.values().forEach(p -> p.sendMessage(message));
        print("[Broadcast] " + describe(message));
        return players.size();
    }

    /** The player picks up an item; EntityPickupItemEvent comes first and may cancel it. */
    public void give(Player player, ItemStack item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) player.getInventory().addItem(item);
    }

    /** A chat line: AsyncChatEvent, then the broadcast unless a handler cancelled it. */
    public void chat(Player player, String text) {
        // The chat event runs synchronously on the caller's thread here, whereas Paper fires
        // AsyncChatEvent for player chat off the main thread.
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) broadcast(Component.text("<" + player.getName() + "> " + text));
    }

    // --- Windows ---

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots.");
        // The holder argument is ignored here, so the inventory cannot report it back as Paper's
        // getHolder does.
        return new Inventory(InventoryType.CHEST, size, title);
    }

    public Inventory createInventory(InventoryHolder holder, InventoryType type) {
        // The holder is ignored here as well, unlike Paper.
        return new Inventory(type, type.getDefaultSize(), Component.text(type.getDefaultTitle()));
    }

    /** A click on a raw slot of the open view; unless a handler cancels it, the server does the plain default. */
    public void click(Player player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        InventoryType.SlotType slotType = view.getSlotType(rawSlot);
        ItemStack current = view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        InventoryAction action = actionOf(click, current, cursor);
        boolean craft = slotType == InventoryType.SlotType.RESULT && view.getTopInventory() instanceof CraftingInventory && current != null;
        InventoryClickEvent event = craft ? new CraftItemEvent(view, slotType, rawSlot, click, action) : new InventoryClickEvent(view, slotType, rawSlot, click, action);
        pluginManager.callEvent(event);
        if (event.isCancelled() || slotType == InventoryType.SlotType.OUTSIDE) return;
        if (craft) craft(player, (CraftingInventory) view.getTopInventory(), click.isShiftClick());
        else if (slotType != InventoryType.SlotType.RESULT) apply(player, view, rawSlot, action);
    }

    private static InventoryAction actionOf(ClickType click, ItemStack current, ItemStack cursor) {
        switch (click) {
            case DROP: return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ONE_SLOT;
            case CONTROL_DROP: return current == null ? InventoryAction.NOTHING : InventoryAction.DROP_ALL_SLOT;
            case DOUBLE_CLICK: return cursor == null ? InventoryAction.NOTHING : InventoryAction.COLLECT_TO_CURSOR;
            case SHIFT_LEFT: case SHIFT_RIGHT: return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            // Every other click type, number keys and middle click included, is treated here as a
            // plain left or right click, whereas Paper gives them their own actions, such as
            // HOTBAR_SWAP.
            default:
                if (cursor == null) return current == null ? InventoryAction.NOTHING : click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : InventoryAction.PICKUP_HALF;
                if (current == null || current.isSimilar(cursor)) return click == ClickType.LEFT ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_ONE;
                return InventoryAction.SWAP_WITH_CURSOR;
        }
    }

    private void apply(Player player, InventoryView view, int raw, InventoryAction action) {
        ItemStack current = view.getItem(raw);
        ItemStack cursor = player.getItemOnCursor();
        switch (action) {
            case PICKUP_ALL -> { player.setItemOnCursor(current.clone()); view.setItem(raw, null); }
            case PICKUP_HALF -> {
                int half = (current.getAmount() + 1) / 2;
                player.setItemOnCursor(withAmount(current, half));
                view.setItem(raw, withAmount(current, current.getAmount() - half));
            }
            case PLACE_ALL, PLACE_ONE -> {
                int have = current == null ? 0 : current.getAmount();
                int put = Math.min(action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have);
                view.setItem(raw, withAmount(cursor, have + put));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - put));
            }
            case SWAP_WITH_CURSOR -> { view.setItem(raw, cursor); player.setItemOnCursor(current.clone()); }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = view.getInventory(raw) == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                view.setItem(raw, other.addItem(current.clone()).get(0));
            }
            case DROP_ONE_SLOT, DROP_ALL_SLOT -> {
                int drop = action == InventoryAction.DROP_ONE_SLOT ? 1 : current.getAmount();
                view.setItem(raw, withAmount(current, current.getAmount() - drop));
                print(player.getName() + " dropped " + withAmount(current, drop));
                pluginManager.callEvent(new PlayerDropItemEvent(player));
            }
            case COLLECT_TO_CURSOR -> {
                int amount = cursor.getAmount();
                for (int r = 0; r < view.countSlots() && amount < cursor.getMaxStackSize(); r++) {
                    ItemStack item = view.getItem(r);
                    if (item == null || !item.isSimilar(cursor) || view.getSlotType(r) == InventoryType.SlotType.RESULT) continue;
                    int take = Math.min(item.getAmount(), cursor.getMaxStackSize() - amount);
                    view.setItem(r, withAmount(item, item.getAmount() - take));
                    amount += take;
                }
                player.setItemOnCursor(withAmount(cursor, amount));
            }
            default -> {}
        }
    }

    /** The plain craft: the result goes on the cursor (or into the inventory on shift) and each grid item is used once. */
    private void craft(Player player, CraftingInventory inv, boolean shift) {
        ItemStack result = inv.getResult().clone();
        ItemStack cursor = player.getItemOnCursor();
        // A shift-click crafts exactly once here, whereas the game repeats the craft while the
        // grid and inventory allow it.
        if (shift) {
            player.getInventory().addItem(result);
        } else if (cursor == null) {
            player.setItemOnCursor(result);
        } else if (cursor.isSimilar(result) && cursor.getAmount() + result.getAmount() <= cursor.getMaxStackSize()) {
            player.setItemOnCursor(withAmount(cursor, cursor.getAmount() + result.getAmount()));
        } else {
            return;
        }
        ItemStack[] matrix = inv.getMatrix();
        // Each occupied grid slot just loses one item, so crafting remainders such as empty
        // buckets are not left behind as they are in the game.
        for (int i = 0; i < 9; i++) if (matrix[i] != null) matrix[i] = withAmount(matrix[i], matrix[i].getAmount() - 1);
        inv.setMatrix(matrix);
    }

    /** Spreads the cursor evenly over the given raw slots; InventoryDragEvent may cancel it. */
    public void drag(Player player, List<Integer> rawSlots) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = player.getItemOnCursor();
        if (cursor == null || rawSlots.isEmpty()) return;
        int each = Math.max(1, cursor.getAmount() / rawSlots.size());
        int left = cursor.getAmount();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : rawSlots) {
            ItemStack here = view.getItem(raw);
            if (left <= 0 || view.getInventory(raw) == null || (here != null && !here.isSimilar(cursor))) continue;
            int have = here == null ? 0 : here.getAmount();
            int put = Math.min(Math.min(each, left), cursor.getMaxStackSize() - have);
            if (put <= 0) continue;
            newItems.put(raw, withAmount(cursor, have + put));
            left -= put;
        }
        InventoryDragEvent event = new InventoryDragEvent(view, newItems);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        newItems.forEach(view::setItem);
        player.setItemOnCursor(withAmount(cursor, left));
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) return null;
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    // --- Recipes ---

    public boolean addRecipe(Recipe recipe) {
        if (recipes.containsKey(recipe.getKey())) return false;
        recipes.put(recipe.getKey(), recipe);
        return true;
    }

    public boolean removeRecipe(NamespacedKey key) { return recipes.remove(key) != null; }
    public Recipe getRecipe(NamespacedKey key) { return recipes.get(key); }
    /**
     * The iterator walks a copy, so its remove() leaves the recipes untouched, unlike Bukkit's
     * recipe iterator, which removes the recipe.
     */
    public Iterator<Recipe> recipeIterator() { return new ArrayList<>(recipes.values()).iterator(); }
    /**
     * Does nothing in this stub, whereas Paper sends the changed recipes to online players.
     */
    public void updateRecipes() {}

    /** Sets a workbench's result from the first shaped recipe whose grid lines up, then fires PrepareItemCraftEvent. */
    public void prepareCraft(CraftingInventory inv) {
        ItemStack[] matrix = inv.getMatrix();
        ItemStack result = null;
        for (Recipe r : recipes.values()) {
            // Only shaped recipes laid from the grid's top-left corner and not mirrored are
            // matched here, whereas the game also matches shapeless recipes and shifted or
            // mirrored shapes.
            if (r instanceof ShapedRecipe shaped && matches(shaped, matrix)) {
                result = shaped.getResult();
                break;
            }
        }
        inv.setResult(result);
        pluginManager.callEvent(new PrepareItemCraftEvent(inv, inv.getView()));
    }

    private static boolean matches(ShapedRecipe recipe, ItemStack[] matrix) {
        String[] shape = recipe.getShape();
        for (int i = 0; i < 9; i++) {
            int row = i / 3, col = i % 3;
            char c = row < shape.length && col < shape[row].length() ? shape[row].charAt(col) : ' ';
            RecipeChoice choice = recipe.getChoiceMap().get(c);
            if (choice == null ? matrix[i] != null : matrix[i] == null || !choice.test(matrix[i])) return false;
        }
        return true;
    }

    // --- Time ---

    public long getCurrentTick() { return scheduler.tick; }

    /** Runs the tasks that are due, then moves time on by one tick. */
    public void tick() { scheduler.tick(); }

    /** Waits for the asynchronous tasks started so far. */
    public void awaitAsync() { scheduler.awaitAsync(); }

    private final class Scheduler implements BukkitScheduler {
        private final List<BukkitTask> tasks = new ArrayList<>();
        private final List<Thread> async = new ArrayList<>();
        private volatile long tick;

        @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

        @Override public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
            BukkitTask t = new BukkitTask(task, tick + Math.max(1, delay));
            tasks.add(t);
            return t;
        }

        @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
            Thread thread = new Thread(() -> run(task), "Async task for " + plugin.getName());
            thread.setDaemon(true);
            synchronized (async) { async.add(thread); }
            thread.start();
            return new BukkitTask(task, tick);
        }

        void tick() {
            List<BukkitTask> due = new ArrayList<>();
            synchronized (this) {
                tick++;
                for (Iterator<BukkitTask> it = tasks.iterator(); it.hasNext(); ) {
                    BukkitTask t = it.next();
                    if (t.getRunAt() <= tick) { due.add(t); it.remove(); }
                }
            }
            for (BukkitTask t : due) if (!t.isCancelled()) run(t.getTask());
        }

        void awaitAsync() {
            List<Thread> threads;
            synchronized (async) { threads = new ArrayList<>(async); async.clear(); }
            for (Thread t : threads) {
                try { t.join(10000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }

        private void run(Runnable task) {
            try {
                task.run();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "A task raised an exception", t);
            }
        }
    }
}
