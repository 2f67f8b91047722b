/*
 * Lets a player smoke a torch-like item by right-clicking air. startSmoking marks the held stack
 * as lit, puts a tagged copy on the head and opens a grace window that each further click
 * refreshes. A repeating task runs smokeTick for every player in PlayerStates each server tick.
 * While the grace timer runs, it fills lung capacity and applies effects and damage past the
 * configured thresholds; afterwards it drains the lungs. When the grace runs out, or when
 * inventory, armor, hotbar, drop, death or quit events disturb the smoked slot, stopSmoking and
 * removeCigHats clear the lit marker and delete the head copy. Players enter PlayerStates lazily
 * through getPlayerState and are removed on quit.
 */
package link.ryhn.ciggy;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;

import io.papermc.paper.event.player.PlayerInventorySlotChangeEvent;

import java.util.HashMap;

import link.ryhn.ciggy.nbtapi.NBT;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

import shadow.io.papermc.paperlib.PaperLib;

public class Plugin extends JavaPlugin implements Listener {

    public static Plugin Instance;
    /**
     * Ticks of smoking that each accepted click buys; the thresholds below compare against
     * LungCapacity, which rises by one per smoking tick.
     */
    public int GraceTickCount = 10;
    public int SmokeDamageRequirement = 200;
    public int SmokeBlindnessRequirement = 140;
    public int SmokeNauseaRequirement = 100;
    public int CoughingRequirement = 100;
    /**
     * Ticks after a smoke starts before another may start; smokeTick counts it down.
     */
    public int SmokeCooldown = 20;

    /**
     * Keyed by the Player object; the tick task visits every key, so an entry keeps a player
     * ticking until quit removes it.
     */
    public HashMap<Player, CiggyPlayerState> PlayerStates = new HashMap<>();

    /**
     * Returns the existing state or stores a fresh one, so calling it also enrolls the player in
     * the per-tick loop.
     */
    public CiggyPlayerState getPlayerState(Player p){
        if(PlayerStates.containsKey(p)){
            return PlayerStates.get(p);
        }
        var state = new CiggyPlayerState();
        PlayerStates.put(p, state);
        return state;
    }

    /**
     * Eye location, lowered 0.35 in a boat, then pushed 0.4 blocks along the look direction; used
     * for sounds and exhale smoke.
     */
    Location getMouthPosition(Player p){
        var l = p.getEyeLocation();
        if(p.isInsideVehicle()) {
            if (p.getVehicle() instanceof Boat) {
                l.add(0, -0.35, 0);
            }
        }
        l = l.add(l.getDirection().multiply(0.4f));
        return l;
    }

    /**
     * Like the mouth point but farther out, by item length: 0.55 for the three torches, 0.7 for a
     * lightning rod and 0.8 for anything else, such as end or blaze rods.
     */
    Location getCigEndPosition(Player p, Material mat){
        var l = p.getEyeLocation();
        if(p.isInsideVehicle()) {
            if (p.getVehicle() instanceof Boat) {
                l.add(0, -0.35, 0);
            }
        }
        if(mat == Material.TORCH || mat == Material.SOUL_TORCH || mat == Material.REDSTONE_TORCH) {
            l = l.add(l.getDirection().multiply(0.55));
        } else if(mat == Material.LIGHTNING_ROD) {
            l = l.add(l.getDirection().multiply(0.7));
        } else {
            l = l.add(l.getDirection().multiply(0.8));
        }
        return l;
    }

    /**
     * Called on right-click with the inventory index of the clicked item. While already smoking,
     * it only refreshes the grace timer. Otherwise it needs emptied lungs, an elapsed cooldown and
     * an empty helmet slot before lighting.
     */
    void startSmoking(Player p, int slot){
        if(!p.hasPermission("ciggy.smoke")) {
            return;
        }
        var state = getPlayerState(p);

        // Still exhaling from the last smoke
        if(state.GraceTimer == 0 && state.LungCapacity > 0) {
            return;
        }
        // Reached with GraceTimer 0 only when LungCapacity is at or below zero, that is, once
        // exhaling has finished.
        if(state.GraceTimer <= 0) {
            if(state.Cooldown != 0) {
                return;
            }
            // The head slot receives the hat copy, so any helmet blocks smoking.
            var helm = p.getInventory().getHelmet();
            if(helm != null){
                p.sendActionBar(Component.text("Cannot smoke with headwear on", TextColor.color(0xff0000)));
                return;
            }
            var stack = p.getInventory().getItem(slot);
            state.Type = stack.getType();
            state.Slot = slot;
            state.Cooldown = SmokeCooldown;

            // The hat is a separate one-item stack of the same material, tagged so isCiggyHat can
            // tell it apart from the held item.
            var hat = createCigHat(stack);
            p.getInventory().setHelmet(hat);

            // Play inhale sound
            var loc = getMouthPosition(p);
            loc.getWorld().playSound(loc, "ciggy.inhale", SoundCategory.VOICE, 1, 1);

            // Writes custom model data 420 into the held stack's meta; isSmokingCig and
            // removeCigHats rely on that marker.
            stack = createSmokingCig(stack);
        }
        
        // Every accepted click, first or repeated, restarts the window. For example, clicks five
        // ticks apart with GraceTickCount 10 keep smoking going without a gap.
        state.GraceTimer = GraceTickCount;
    }
    /**
     * Ends a smoke: it unmarks the watched stack, clears Slot, deletes the hat and sets GraceTimer
     * to 0 so smokeTick starts draining. It does nothing for a player with no state, empty lungs
     * or no watched slot, so a second call right after returns early.
     */
    void stopSmoking(Player p){
        if(!PlayerStates.containsKey(p)) {
            return;
        }
        var state = getPlayerState(p);
        if(state.LungCapacity <= 0 || state.Slot < 0) {
            return;
        }
        var loc = getMouthPosition(p);
        if(state.Slot >= 0) {
            var stack = p.getInventory().getItem(state.Slot);
            if(isCiggy(stack)) {
                returnCigState(stack);
            }
        }
        state.Slot = -1;
        var helm = p.getInventory().getHelmet();
        if(isCiggyHat(helm)) {
            helm.setAmount(0);
        }
        state.GraceTimer = 0;
        // Above CoughingRequirement (default 100, about 100 ticks of inhaling) a cough plays
        // instead of the exhale.
        if(state.LungCapacity > CoughingRequirement) {
            loc.getWorld().playSound(loc, "ciggy.cough", SoundCategory.VOICE, 1, 1);
        }
        else {
            loc.getWorld().playSound(loc, "ciggy.exhale", SoundCategory.VOICE, 1, 1);
        }
        // Soul torches empty the lungs at once, so no draining smoke follows.
        if(state.Type == Material.SOUL_TORCH) {
            state.LungCapacity = 0;
            loc.getWorld().spawnParticle(Particle.SOUL, loc.getX(), loc.getY(), loc.getZ(), 1, 0, 0, 0, 0);
            loc.getWorld().playSound(p, getName(), null, SmokeBlindnessRequirement, GraceTickCount);
            loc.getWorld().playSound(loc, "particle.soul_escape", SoundCategory.VOICE, 1, 1);
        }
        // Sweeps the whole inventory as well, catching hats or lit stacks outside the watched
        // slot.
        removeCigHats(p);
    }

    /**
     * Runs once per server tick for each tracked player. Cooldown counts down to 0. While
     * GraceTimer counts down, LungCapacity climbs by 1 per tick. Once GraceTimer is 0, the lungs
     * drain by 3 per tick with smoke at the mouth.
     */
    void smokeTick(Player p) {
        Location loc = getMouthPosition(p);
        CiggyPlayerState state = getPlayerState(p);

        // Decrease cooldown
        if(state.Cooldown > 0) {
            state.Cooldown--;
        }

        // Decay
        if(state.GraceTimer == 0 && state.LungCapacity > 0) {
            loc.getWorld().spawnParticle(Particle.SMOKE_NORMAL, loc.getX(), loc.getY(), loc.getZ(), 1, 0, 0, 0, 0);
            // Can overshoot below zero, e.g. 2 becomes -1; startSmoking treats that as empty, and
            // the next smoke counts up from there.
            state.LungCapacity -= 3;
        }

        // Smoking
        if(state.GraceTimer > 0) {
            state.GraceTimer--;
            state.LungCapacity++;
            if(state.Slot < 0) {
                stopSmoking(p);
                return;
            }
            var torchstack = p.getInventory().getItem(state.Slot);
            if(torchstack == null) {
                stopSmoking(p);
                return;
            } else if (!isCiggy(torchstack)){
                // The slot now holds a non-smokable or empty stack, which forces the stop below.
                state.GraceTimer = 0;
            }
            if(state.GraceTimer <= 0) {
                stopSmoking(p);
            } else {
                
                // An ember particle appears on every tenth capacity point, which is roughly every
                // ten ticks of smoking.
                if(state.LungCapacity % 10 == 0) {
                    var cigEnd = getCigEndPosition(p, state.Type);
                    if(state.Type == Material.SOUL_TORCH) {
                        cigEnd.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, cigEnd.getX(), cigEnd.getY(), cigEnd.getZ(), 1, 0, 0, 0, 0);
                    }
                    else if(state.Type == Material.REDSTONE_TORCH) {
                        cigEnd.getWorld().spawnParticle(Particle.REDSTONE, cigEnd.getX(), cigEnd.getY(), cigEnd.getZ(), 1, 0, 0, 0, 0, new Particle.DustOptions(Color.RED, 0.5f));
                    } 
                    else if(state.Type == Material.END_ROD) {
                        cigEnd.getWorld().spawnParticle(Particle.REDSTONE, cigEnd.getX(), cigEnd.getY(), cigEnd.getZ(), 1, 0, 0, 0, 0, new Particle.DustOptions(Color.PURPLE, 0.5f));
                    } 
                    else {
                        cigEnd.getWorld().spawnParticle(Particle.FLAME, cigEnd.getX(), cigEnd.getY(), cigEnd.getZ(), 1, 0, 0, 0, 0);
                    }
                }

                // These five-tick slowness effects are re-added each tick, so they last only while
                // smoking continues. Nausea and blindness outlast it by up to 100 and 50 ticks.
                p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 5, 8, false, false, false));
                if(state.LungCapacity > SmokeNauseaRequirement) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 100, 1, false, false, false));
                }
                if(state.LungCapacity > SmokeBlindnessRequirement) {
                    p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 50, 1, false, false, false));
                }
                if(state.LungCapacity > SmokeDamageRequirement) {
                    // Damage per tick grows with the excess: capacity 215 against threshold 200
                    // deals 1.5.
                    float damage = state.LungCapacity - SmokeDamageRequirement;
                    damage = damage / 10;
                    p.damage(damage);
                }
            }
        }
    }

    /**
     * reloadConfig rereads the file, and saveDefaultConfig writes the bundled defaults only if no
     * file exists. Each getInt falls back to the field's initial value when its key is absent.
     */
    void loadConfig()
    {
        reloadConfig();
        saveDefaultConfig();
        FileConfiguration cfg = getConfig();
        cfg.options().copyDefaults(true);
        GraceTickCount = cfg.getInt("GraceTickCount", 10);
        SmokeDamageRequirement = cfg.getInt("SmokeDamageRequirement", 200);
        SmokeBlindnessRequirement = cfg.getInt("SmokeBlindnessRequirement", 140);
        SmokeNauseaRequirement = cfg.getInt("SmokeNauseaRequirement", 100);
        CoughingRequirement = cfg.getInt("CoughingRequirement", 100);
        SmokeCooldown = cfg.getInt("SmokeCooldown", 20);
    }

    void resetState() {
        PlayerStates = new HashMap<>();
        removeAllCigs();
    }

    /**
     * Reaches only players present in PlayerStates.
     */
    void removeAllCigs() {
        for(Player p : PlayerStates.keySet()) {
            removeCigHats(p);
        }
    }

    @Override
    public void onEnable() {
        Instance = this;
        PaperLib.suggestPaper(this);
        loadConfig();
        removeAllCigs();
        getServer().getPluginManager().registerEvents(this, this);
        // With delay 0 and period 1, smokeTick runs for every tracked player on each tick on the
        // main thread.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                for(Player p : PlayerStates.keySet()){
                    smokeTick(p);
                }
                
            }
        },0L,1L);
        // Rereads thresholds only; existing player states and smokes in progress keep their
        // counters.
        getCommand("ciggyreload").setExecutor(new CommandExecutor() {
            @Override
            public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
                sender.sendMessage("Reloading...");
                Plugin.this.loadConfig();
                return true;
            }
        });
    }

    @Override
    public void onDisable() {
        removeAllCigs();
    }

    @EventHandler
    public void on(PlayerInteractEvent event){
        var p = event.getPlayer();
        var stack = event.getItem();
        // The main hand uses the selected hotbar index 0–8; the off hand maps to 40, Bukkit's
        // off-hand index in the player inventory.
        int slot = event.getHand() == EquipmentSlot.HAND ? p.getInventory().getHeldItemSlot() : 40;
        // Only clicks at air count; clicks on blocks are ignored here.
        if(event.getAction() == Action.RIGHT_CLICK_AIR) {
            if(isCiggy(stack)) {
                startSmoking(p, slot);
            }
        }
    }

    @EventHandler
    public void on(PlayerArmorChangeEvent ev){
        var old = ev.getOldItem();
        var p = ev.getPlayer();
        // Fires when the hat leaves the head slot, whether taken off or replaced, and ends the
        // smoke.
        if(isCiggyHat(old)){
            removeCigHats(p);
            stopSmoking(p);
        }
    }

    @EventHandler
    public void on(PlayerItemHeldEvent ev){
        var p = ev.getPlayer();
        var state = getPlayerState(p);
        
        // Switching the held hotbar slot stops a smoke from slots 0–8; an off-hand smoke from slot
        // 40 continues.
        if(state.Slot >= 0 && state.Slot <= 8){
            stopSmoking(p);
        }
    }

    @EventHandler
    public void on(PlayerInventorySlotChangeEvent ev) {
        var p = ev.getPlayer();
        var s = getPlayerState(p);
        
        // Only the watched slot matters. Its old stack is unmarked, and the smoke ends unless the
        // new stack has the same material.
        if(ev.getSlot() == s.Slot) {
            var oldstk = ev.getOldItemStack();
            var newstk = ev.getNewItemStack();
            if(isCiggy(oldstk)) {
                // Return item to non-lit state
                oldstk = returnCigState(oldstk);
            }
            if(s.Type != newstk.getType()) {
                stopSmoking(p);
            }
        }
    }

    @EventHandler
    public void on(PlayerDeathEvent ev){
        removeCigHats(ev.getPlayer());
        // Drops are copies taken before this event.
        ev.getDrops().removeIf(this::isCiggyHat);
        // Remaining lit stacks in the drops lose the lit marker.
        ev.getDrops().forEach(this::returnCigState);
    }

    @EventHandler
    public void on(PlayerDropItemEvent ev){
        var i = ev.getItemDrop();
        var stack = i.getItemStack();
        if(!isCiggy(stack)){
            return;
        }
        // A thrown hat copy is deleted from the world; a thrown held item is dropped with its
        // marker cleared.
        if(isCiggyHat(stack)) {
            i.remove();
        } else {
            // Return item to non-lit state
            stack = returnCigState(stack);
            i.setItemStack(stack);
        }
    }

    @EventHandler
    public void on(PlayerQuitEvent ev){
        var p = ev.getPlayer();
        // Clean exit
        if(PlayerStates.containsKey(p)) {
            // Removing the entry stops the tick loop for this player; the sweep then clears hats
            // and lit markers from the inventory.
            PlayerStates.remove(p);
            removeCigHats(p);
        }
    }

    /**
     * Counts only non-empty stacks of the six smokable materials; a zero-amount stack is treated
     * as absent.
     */
    boolean isCiggy(ItemStack stack){
        return stack != null && stack.getAmount() > 0 && isCiggyMaterial(stack.getType());
    }
    boolean isCiggyMaterial(Material mat) {
        return mat == Material.TORCH || mat == Material.REDSTONE_TORCH || mat == Material.SOUL_TORCH ||
        mat == Material.LIGHTNING_ROD || mat == Material.END_ROD || mat == Material.BLAZE_ROD;
    }

    /**
     * A hat must carry both the lit marker and a true CigHat NBT flag; a lit held item has no
     * flag.
     */
    boolean isCiggyHat(ItemStack stack){
        if(isSmokingCig(stack)){
            return NBT.get(stack, nbt -> {
                return nbt.getKeys().contains("CigHat") && nbt.getBoolean("CigHat");
            });
        }
        
        return false;
    }

    /**
     * Deletes hats by zeroing their amount and unmarks other lit stacks, acting on the stacks the
     * inventory iterator yields.
     */
    void removeCigHats(Player pl) {
        var pi = pl.getInventory();
        
        for(var stack : pi){
            if(isCiggyHat(stack)) {
                stack.setAmount(0);
                continue;
            }
            if(isSmokingCig(stack)) {
                // Return item to non-lit state
                returnCigState(stack);
            }
        }
    }

    // Checks if an ItemStack is a cigarette currently being smoked
    boolean isSmokingCig(ItemStack stack){
        if(stack == null) return false;
        if(!isCiggy(stack)){
            return false;
        }
        // Custom model data 420 is the lit marker that createSmokingCig writes.
        return stack.hasItemMeta() && stack.getItemMeta().hasCustomModelData() && stack.getItemMeta().getCustomModelData() == 420;
    }
    
    /**
     * Writes the marker into the given stack's meta and returns that same stack.
     */
    ItemStack createSmokingCig(ItemStack stack){
        var meta = stack.getItemMeta();
        meta.setCustomModelData(420);
        stack.setItemMeta(meta);
        return stack;
    }

    ItemStack createCigHat(ItemStack stack){
        ItemStack hat = new ItemStack(stack.getType());
        hat = createSmokingCig(hat);
        
        NBT.modify(hat, nbt -> {
            nbt.setBoolean("CigHat", true);
        });
        return hat;
    }

    /**
     * Undoes createSmokingCig by deleting the CustomModelData NBT key in place. Null, non-smokable
     * or empty stacks are returned untouched.
     */
    ItemStack returnCigState(ItemStack stack) {
        if(stack == null || !isCiggy(stack) || stack.getAmount() == 0){
            return stack;
        }
        NBT.modify(stack, (nbt) -> {
            nbt.removeKey("CustomModelData");
        });
        return stack;
    }
}
