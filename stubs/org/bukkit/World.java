// Stand-in for Bukkit's World: prints the sounds and particles played in it.
package org.bukkit;

import org.bukkit.entity.Player;

public class World {
    public void playSound(Location l, String sound, SoundCategory category, float volume, float pitch) {
        System.out.println("sound " + sound + " " + category + " at " + l);
    }

    public void playSound(Player p, String sound, SoundCategory category, float volume, float pitch) {
        playSound(p.getLocation(), sound, category, volume, pitch);
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, x, y, z, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        // Count, offsets and extra are ignored; Bukkit shows the particles to nearby players.
        System.out.println("particle " + particle + " at " + new Location(this, x, y, z) + (data == null ? "" : " " + data));
    }
}
