// Stand-in for Paper's PlayerDeathEvent.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Lacks the death message, experience and keep-inventory settings of Bukkit's event.
 */
public record PlayerDeathEvent(Player getPlayer, List<ItemStack> getDrops) {
}
