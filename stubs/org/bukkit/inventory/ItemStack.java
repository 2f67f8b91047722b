// Stand-in for Bukkit's ItemStack: a type, an amount and a tag holding the item's data.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    public final Map<String, Object> tag = new LinkedHashMap<>();
    private final Material type;
    private int amount;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return !tag.isEmpty();
    }

    public ItemMeta getItemMeta() {
        // Never null, even for AIR, for which Bukkit gives null.
        return new ItemMeta(new LinkedHashMap<>(tag));
    }

    public boolean setItemMeta(ItemMeta meta) {
        tag.clear();
        tag.putAll(meta.tag());
        return true;
    }

    public ItemStack clone() {
        var copy = new ItemStack(type, amount);
        copy.tag.putAll(tag);
        return copy;
    }

    public String toString() {
        return type + " x" + amount + " " + tag;
    }
}
