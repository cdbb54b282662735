// The stand-in server's console: starts a server in the working folder, loads the plug-in jars named on
// the command line (or every jar in plugins/), and lets a person act as players. One line is handled per
// tick; the server ticks 20 times a second.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.StonecuttingRecipe;
import org.bukkit.inventory.meta.ItemMeta;

public class Main {
    private final Server server;
    private long resumeAt;

    public Main(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        List<File> jars = new ArrayList<>();
        for (String a : args) jars.add(new File(a));
        File[] found = new File("plugins").listFiles((d, n) -> n.endsWith(".jar"));
        if (jars.isEmpty() && found != null) jars.addAll(Arrays.asList(found));
        for (File jar : jars) server.loadPlugin(jar);
        server.print("Done! Type a console command, or: join, as, give, click, drag, chat, view, inv, close, workbench, tab, recipes, wait, stop");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {}
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        Main console = new Main(server);
        while (true) {
            if (server.getCurrentTick() >= console.resumeAt) {
                String line = lines.poll();
                if (line != null && !console.handle(line)) break;
            }
            server.tick();
            // Sleeps a fixed 50 ms after each tick however long the tick and the console line
            // took, so ticks run slower than 20 a second under load, where Paper's loop subtracts
            // the time spent.
            Thread.sleep(50);
        }
        server.shutdown();
        System.exit(0);
    }

    /** Handles one console line; false once the server should stop. */
    public boolean handle(String line) {
        line = line.strip().startsWith("tab ") ? line.stripLeading() : line.strip();
        if (line.isEmpty()) return true;
        String[] w = line.split(" ");
        String rest = w.length > 2 ? line.substring(line.indexOf(' ', line.indexOf(' ') + 1) + 1) : "";
        try {
            switch (w[0]) {
                case "stop" -> { return false; }
                case "wait" -> resumeAt = server.getCurrentTick() + Long.parseLong(w[1]);
                case "recipes" -> server.recipeIterator().forEachRemaining(r -> server.print(describe(r)));
                case "join" -> server.join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
                case "as" -> player(w[1]).performCommand(rest);
                case "give" -> {
                    ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    if (w.length > 4) {
                        ItemMeta meta = item.getItemMeta();
                        meta.displayName(Component.text(String.join(" ", Arrays.copyOfRange(w, 4, w.length))));
                        item.setItemMeta(meta);
                    }
                    server.give(player(w[1]), item);
                }
                case "click" -> server.click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT);
                case "drag" -> server.drag(player(w[1]), Arrays.stream(w, 2, w.length).map(Integer::valueOf).toList());
                case "chat" -> server.chat(player(w[1]), rest);
                case "close" -> player(w[1]).closeInventory();
                case "workbench" -> player(w[1]).openWorkbench(null, true);
                case "tab" -> server.print("[" + w[1] + "] completions: " + server.tabComplete(player(w[1]), rest));
                case "view" -> view(player(w[1]));
                case "inv" -> inv(player(w[1]));
                default -> server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (RuntimeException e) {
            server.print("Could not do '" + line + "': " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " (join first)");
        return p;
    }

    private void view(Player p) {
        InventoryView view = p.getOpenInventory();
        server.print("[" + p.getName() + "] window \"" + (view.getTopInventory().title() == null ? "Inventory" : server.describe(view.getTopInventory().title()))
                + "\" (" + view.getTopInventory().getType() + ", " + view.getTopInventory().getSize() + " slots)");
        for (int i = 0; i < view.getTopInventory().getSize(); i++) {
            if (view.getItem(i) != null) server.print("  " + i + ": " + describe(view.getItem(i)));
        }
        server.print("  cursor: " + (p.getItemOnCursor() == null ? "empty" : describe(p.getItemOnCursor())));
    }

    private void inv(Player p) {
        InventoryView view = p.getOpenInventory();
        server.print("[" + p.getName() + "] inventory (raw slots in the open view):");
        for (int i = 0; i < 36; i++) {
            ItemStack item = p.getInventory().getItem(i);
            if (item != null) server.print("  raw " + view.rawSlotOf(i) + " (slot " + i + "): " + describe(item));
        }
    }

    /** MATERIAL xN "name" [lore | lore] */
    public String describe(ItemStack item) {
        StringBuilder s = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        String name = meta != null && meta.hasDisplayName() ? server.describe(meta.displayName()) : "";
        if (!name.isEmpty()) s.append(" \"").append(name).append('"');
        if (meta != null && meta.hasLore()) {
            s.append(" [").append(String.join(" | ", meta.lore().stream().map(server::describe).toList())).append(']');
        }
        return s.toString();
    }

    private String describe(Recipe r) {
        String head = r.getKey() + " " + r.getClass().getSimpleName() + ": ";
        String result = " -> " + describe(r.getResult());
        if (r instanceof ShapedRecipe s) return head + String.join("/", s.getShape()).replace(' ', '.') + " " + s.getChoiceMap() + result;
        if (r instanceof CookingRecipe c) return head + c.getInputChoice() + result + ", experience " + c.getExperience() + ", time " + c.getCookingTime();
        return head + ((StonecuttingRecipe) r).getInputChoice() + result;
    }
}
