// Stand-in for Paper's Bukkit: static access to the one running stand-in server.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * In this stub the call replaces any earlier server, unlike Bukkit, which throws once a server
     * is already set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Inventory createInventory(InventoryHolder holder, int size, Component title) { return server.createInventory(holder, size, title); }
    public static Inventory createInventory(InventoryHolder holder, InventoryType type) { return server.createInventory(holder, type); }
    public static boolean addRecipe(Recipe recipe) { return server.addRecipe(recipe); }
    public static boolean removeRecipe(NamespacedKey key) { return server.removeRecipe(key); }
    public static void updateRecipes() { server.updateRecipes(); }
    public static int broadcast(Component message) { return server.broadcast(message); }
}
