// Stand-in for Bukkit's ItemMeta: a copy of an item's tag.
package org.bukkit.inventory.meta;

import java.util.Map;

public record ItemMeta(Map<String, Object> tag) {
    public boolean hasCustomModelData() {
        return tag.containsKey("CustomModelData");
    }

    public int getCustomModelData() {
        return (Integer) tag.get("CustomModelData");
    }

    public void setCustomModelData(Integer data) {
        tag.put("CustomModelData", data);
    }
}
