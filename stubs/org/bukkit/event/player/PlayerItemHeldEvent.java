// Stand-in for Bukkit's PlayerItemHeldEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public record PlayerItemHeldEvent(Player getPlayer) {
}
