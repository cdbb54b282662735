// Stand-in for Paper's org.bukkit.Location: coordinates only, no world.
package org.bukkit;

public class Location {
    private double x, y, z;

    public Location(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /** Moves this location (as Bukkit does) and returns it. */
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
}
