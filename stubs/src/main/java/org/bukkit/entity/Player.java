// Stand-in for Paper's Player: someone acting from the stand-in server's console.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;

public class Player extends HumanEntity {
    public Player(String name, boolean op) {
        super(name, op);
    }

    public boolean isOnline() { return Bukkit.getServer().getPlayer(getName()) == this; }

    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }

    public void showTitle(Title title) {
        Bukkit.getServer().print("[" + getName() + "] title: " + Bukkit.getServer().describe(title.title())
                + " / " + Bukkit.getServer().describe(title.subtitle()));
    }

    /**
     * These three do nothing here; in Paper they send a sound, particles or an inventory refresh
     * to the client.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {}
    public void updateInventory() {}
}
