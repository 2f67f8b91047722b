// Stand-in for Bukkit's Color.
package org.bukkit;

public record Color(int rgb) {
    public static final Color RED = new Color(0xff0000), PURPLE = new Color(0x800080);

    public String toString() {
        // Prints #rrggbb; Bukkit's Color prints another form.
        return String.format("#%06x", rgb);
    }
}
