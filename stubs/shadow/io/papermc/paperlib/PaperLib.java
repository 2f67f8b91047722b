// Stand-in for PaperLib (relocated).
package shadow.io.papermc.paperlib;

import org.bukkit.plugin.java.JavaPlugin;

public class PaperLib {
    public static void suggestPaper(JavaPlugin plugin) {
        try {
            Class.forName("com.destroystokyo.paper.event.player.PlayerArmorChangeEvent");
        } catch (ClassNotFoundException e) {
            // One line here; PaperLib logs a longer warning.
            System.out.println(plugin.getName() + " works best on Paper: consider running Paper");
        }
    }
}
