// Stand-in for Bukkit's Location: every location looks along +z.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location add(Vector v) {
        return add(v.x(), v.y(), v.z());
    }

    public Vector getDirection() {
        // Fixed +z; Bukkit derives the direction from yaw and pitch.
        return new Vector(0, 0, 1);
    }

    public String toString() {
        return String.format("%.2f %.2f %.2f", x, y, z);
    }
}
