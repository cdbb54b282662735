// Stand-in for Paper's org.bukkit.Particle: only the particle the plug-in spawns.
package org.bukkit;

public enum Particle { HAPPY_VILLAGER }
