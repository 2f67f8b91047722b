// Stand-in for Paper's PlayerArmorChangeEvent.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Carries only the player and old item; Paper's event also gives the slot type and new item.
 */
public record PlayerArmorChangeEvent(Player getPlayer, ItemStack getOldItem) {
}
