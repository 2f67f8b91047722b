// Stand-in for a Paper server: loads the plug-in that plugin.yml names, ticks it, and lets typed lines act as players.
package org.bukkit;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;
import io.papermc.paper.event.player.PlayerInventorySlotChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.*;
import org.bukkit.command.Command;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final World world = new World();
    public final JavaPlugin plugin;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private long ticks;

    @SuppressWarnings("unchecked")
    public Server(File pluginsFolder) throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        var name = (String) yml.get("name");
        ((Map<String, Map<String, ?>>) yml.getOrDefault("permissions", Map.of())).forEach((permission, entry) -> {
            if (Boolean.TRUE.equals(entry.get("default"))) {
                defaultPermissions.add(permission);
            }
        });
        var commands = new HashMap<String, Command>();
        ((Map<String, ?>) yml.getOrDefault("commands", Map.of())).keySet().forEach(c -> commands.put(c, new Command(c)));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands);
        plugin.onEnable();
        System.out.println("Enabled " + name);
    }

    public static void main(String[] args) throws Exception {
        var server = new Server(new File("plugins"));
        var in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            var line = in.readLine();
            try {
                if (!server.line(line == null ? "stop" : line)) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println(e);
            }
        }
    }

    public Server getPluginManager() {
        // Returns the server itself; Bukkit returns a separate PluginManager.
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(() -> {
            if (ticks >= delay && (ticks - delay) % period == 0) {
                task.run();
            }
        });
        return tasks.size();
    }

    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, this, new HashSet<>(defaultPermissions)));
    }

    public boolean line(String line) {
        var w = line.trim().split("\\s+");
        if (w[0].isEmpty()) {
            return true;
        }
        if (w[0].equals("stop")) {
            plugin.onDisable();
            return false;
        }
        if (w[0].equals("tick")) {
            for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                tick();
            }
            return true;
        }
        var p = player(w[0]);
        var inv = p.getInventory();
        var verb = w.length > 1 ? w[1] : "";
        switch (verb) {
            case "give" -> {
                int slot = Integer.parseInt(w[2]);
                var old = copy(inv.getItem(slot));
                inv.setItem(slot, new ItemStack(Material.valueOf(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 1));
                changed(p, slot, old);
            }
            case "hold" -> {
                fire(new PlayerItemHeldEvent(p));
                inv.setHeldItemSlot(Integer.parseInt(w[2]));
            }
            case "use" -> {
                boolean off = w.length > 2 && w[2].equals("off");
                var item = inv.getItem(off ? 40 : inv.getHeldItemSlot());
                fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, item, off ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND));
            }
            case "move" -> {
                int from = Integer.parseInt(w[2]), to = Integer.parseInt(w[3]);
                var oldFrom = copy(inv.getItem(from));
                var oldTo = copy(inv.getItem(to));
                var moved = inv.getItem(from);
                inv.setItem(from, inv.getItem(to));
                inv.setItem(to, moved);
                changed(p, from, oldFrom);
                changed(p, to, oldTo);
            }
            case "drop" -> {
                int slot = Integer.parseInt(w[2]);
                var item = new Item(inv.getItem(slot));
                inv.setItem(slot, null);
                changed(p, slot, copy(item.getItemStack()));
                fire(new PlayerDropItemEvent(p, item));
                System.out.println(item.isRemoved() ? w[0] + "'s drop vanished" : w[0] + " dropped " + item.getItemStack());
            }
            case "boat" -> p.vehicle = p.vehicle == null ? new Boat() : null;
            case "deny" -> p.permissions.remove(w[2]);
            case "die" -> die(p);
            case "quit" -> {
                fire(new PlayerQuitEvent(p));
                players.remove(w[0]);
            }
            case "look" -> {
                for (int i = 0; i < 41; i++) {
                    if (inv.getItem(i) != null) {
                        System.out.println(w[0] + " slot " + i + ": " + inv.getItem(i));
                    }
                }
                System.out.printf("%s health %.2f%n", w[0], p.health);
                p.effects.forEach((type, e) -> System.out.println(w[0] + " effect " + type + " amplifier " + e[0] + ", " + e[1] + " ticks left"));
            }
            default -> {
                Command command = verb.startsWith("/") ? plugin.getCommand(verb.substring(1)) : null;
                if (command == null) {
                    System.out.println("Unknown command: " + line);
                } else {
                    command.execute(p, verb.substring(1), Arrays.copyOfRange(w, 2, w.length));
                }
            }
        }
        return true;
    }

    public void die(Player p) {
        var inv = p.getInventory();
        var drops = new ArrayList<ItemStack>();
        for (int i = 0; i < 41; i++) {
            if (inv.getItem(i) != null) {
                drops.add(inv.getItem(i).clone());
            }
        }
        fire(new PlayerDeathEvent(p, drops));
        for (int i = 0; i < 41; i++) {
            inv.setItem(i, null);
        }
        drops.forEach(d -> System.out.println(p.getName() + " dropped " + d));
        // The player revives at once with 20 health and no effects; in Bukkit the player stays
        // dead until respawning.
        p.health = 20;
        p.effects.clear();
    }

    void tick() {
        tasks.forEach(Runnable::run);
        for (var p : players.values()) {
            p.effects.values().removeIf(e -> --e[1] <= 0);
        }
        ticks++;
    }

    static ItemStack copy(ItemStack stack) {
        return stack == null ? new ItemStack(Material.AIR) : stack.clone();
    }

    void changed(Player p, int slot, ItemStack old) {
        var now = copy(p.getInventory().getItem(slot));
        fire(new PlayerInventorySlotChangeEvent(p, slot, old, now));
        if (slot == 39) {
            fire(new PlayerArmorChangeEvent(p, old));
        }
    }

    void fire(Object event) {
        for (var listener : listeners) {
            for (var m : listener.getClass().getMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0] == event.getClass()) {
                    try {
                        m.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        // A handler's exception stops dispatch and reaches the caller; Bukkit logs
                        // it and goes on to the next handler.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
