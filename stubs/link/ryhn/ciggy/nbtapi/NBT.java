// Stand-in for NBT-API's NBT (relocated): reads and edits an item's tag in place.
package link.ryhn.ciggy.nbtapi;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import org.bukkit.inventory.ItemStack;

public class NBT {
    private final Map<String, Object> tag;

    private NBT(ItemStack item) {
        tag = item.tag;
    }

    /**
     * Unlike NBT-API's read-only reader, the reader here gets an editable view, so writes change
     * the item.
     */
    public static <T> T get(ItemStack item, Function<NBT, T> reader) {
        return reader.apply(new NBT(item));
    }

    public static void modify(ItemStack item, Consumer<NBT> writer) {
        writer.accept(new NBT(item));
    }

    public Set<String> getKeys() {
        return tag.keySet();
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(tag.get(key));
    }

    public void setBoolean(String key, boolean value) {
        tag.put(key, value);
    }

    public void removeKey(String key) {
        tag.remove(key);
    }
}
