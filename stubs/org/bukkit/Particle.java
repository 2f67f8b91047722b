// Stand-in for Bukkit's Particle.
package org.bukkit;

public enum Particle {
    SOUL, SOUL_FIRE_FLAME, SMOKE_NORMAL, REDSTONE, FLAME;

    /**
     * Bukkit names these accessors getColor and getSize.
     */
    public record DustOptions(Color color, float size) {
        public String toString() {
            return "dust " + color + " " + size;
        }
    }
}
