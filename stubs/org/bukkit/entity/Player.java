// Stand-in for Bukkit's Player: stands at (0, 64, 0) and prints what it is sent.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final Server server;
    private final PlayerInventory inventory = new PlayerInventory();
    public final Set<String> permissions;
    public final Map<PotionEffectType, int[]> effects = new LinkedHashMap<>();
    public double health = 20;
    public Entity vehicle;

    public Player(String name, Server server, Set<String> permissions) {
        this.name = name;
        this.server = server;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        // Always (0, 64, 0), whatever the player does.
        return new Location(server.world, 0, 64, 0);
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        System.out.println(name + " chat: " + message);
    }

    public void sendActionBar(Component message) {
        System.out.println(name + " actionbar: " + ((TextComponent) message).content());
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.type(), new int[] {effect.amplifier(), effect.duration()});
        return true;
    }

    public void damage(double amount) {
        // Subtracts the raw amount, so health can go below 0, which Bukkit's health never does.
        health -= amount;
        System.out.printf("%s damaged %.2f, health %.2f%n", name, amount, health);
        if (health <= 0) {
            server.die(this);
        }
    }
}
