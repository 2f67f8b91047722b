// Stand-in for Bukkit's Material.
package org.bukkit;

public enum Material {
    AIR, TORCH, SOUL_TORCH, REDSTONE_TORCH, LIGHTNING_ROD, END_ROD, BLAZE_ROD, IRON_HELMET, DIRT
}
