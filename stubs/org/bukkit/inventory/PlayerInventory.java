// Stand-in for Bukkit's PlayerInventory: 0-8 hotbar, 9-35 main, 36-39 boots to helmet, 40 off hand.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

public class PlayerInventory implements Iterable<ItemStack> {
    private final ItemStack[] slots = new ItemStack[41];
    private int held;

    public ItemStack getItem(int slot) {
        var stack = slots[slot];
        return stack == null || stack.getAmount() <= 0 ? null : stack;
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
    }

    public ItemStack getHelmet() {
        return getItem(39);
    }

    public void setHelmet(ItemStack stack) {
        setItem(39, stack);
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        // No range check; Bukkit rejects slots outside 0 to 8.
        held = slot;
    }

    public Iterator<ItemStack> iterator() {
        return Arrays.asList(slots).iterator();
    }
}
