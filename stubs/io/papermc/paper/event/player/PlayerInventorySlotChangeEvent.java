// Stand-in for Paper's PlayerInventorySlotChangeEvent.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Paper's event also offers the raw slot number.
 */
public record PlayerInventorySlotChangeEvent(Player getPlayer, int getSlot, ItemStack getOldItemStack, ItemStack getNewItemStack) {
}
