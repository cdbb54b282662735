// Stand-in for Paper's CommandSender: one plain class for the console, and the base of players.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;
    private boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    /** Grants a permission, as a permissions plug-in would. */
    public void addPermission(String permission) { permissions.add(permission); }

    /** Granted, or else the default that plugin.yml declares (undeclared ones default to op). */
    public boolean hasPermission(String permission) {
        if (permissions.contains(permission)) return true;
        String def = Bukkit.getServer().getPermissionDefault(permission);
        if (def == null || def.equals("op")) return op;
        return def.equals("true") || (def.equals("not op") && !op);
    }

    public void sendMessage(Component message) {
        String text = Bukkit.getServer().describe(message);
        synchronized (messages) { messages.add(text); }
        Bukkit.getServer().print("[" + name + "] " + text);
    }

    public void sendMessage(String message) { sendMessage(Component.text(message)); }

    /** What this sender has received so far, as printed. */
    public List<String> getMessages() {
        synchronized (messages) { return new ArrayList<>(messages); }
    }
}
