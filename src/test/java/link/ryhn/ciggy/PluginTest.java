/*
 * Drives the plug-in through a scripted Server, which turns text lines such as "alice give 0 TORCH
 * 2" or "tick 10" into player actions and ticks. The server, its world and its players print every
 * event, sound, particle and message to standard output. Before each test that output goes into
 * the buffer out, and a fresh Server enables the plug-in in a new temporary plugins folder;
 * afterwards the console stream is restored. run clears the buffer, feeds its lines in order and
 * returns only what that batch printed, while slot shows a slot as text, with "null" for empty.
 */
package link.ryhn.ciggy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;
import org.bukkit.Server;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginTest {
    @TempDir
    File plugins;
    Server server;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final PrintStream stdout = System.out;

    @BeforeEach
    void start() throws Exception {
        System.setOut(new PrintStream(out, true));
        // Built after the redirect so the enable message lands in out; the fresh temporary folder
        // means no config.yml carries over between tests.
        server = new Server(plugins);
    }

    @AfterEach
    void restore() {
        System.setOut(stdout);
    }

    String run(String lines) {
        out.reset();
        for (var line : lines.split("\n")) {
            server.line(line);
        }
        return out.toString();
    }

    String slot(String player, int slot) {
        return String.valueOf(server.player(player).getInventory().getItem(slot));
    }

    @Test
    void startWritesConfigAndReloadRereadsIt() throws Exception {
        var file = new File(plugins, "Ciggy/config.yml").toPath();
        var text = Files.readString(file);
        for (var key : "GraceTickCount SmokeDamageRequirement SmokeBlindnessRequirement SmokeNauseaRequirement CoughingRequirement SmokeCooldown".split(" ")) {
            assertTrue(text.contains(key + ": "), key);
        }
        // With GraceTickCount lowered from 10 to 3 and reloaded, two ticks after a puff pass with
        // no exhale and the third brings it, where the default needs 10.
        Files.writeString(file, text.replace("GraceTickCount: 10", "GraceTickCount: 3"));
        assertTrue(run("alice /ciggyreload").contains("alice chat: Reloading..."));
        assertFalse(run("alice give 0 TORCH\nalice use\ntick 2").contains("exhale"));
        assertTrue(run("tick").contains("sound ciggy.exhale"));
    }

    @Test
    void smokesWithTheMainHand() {
        run("alice give 0 TORCH 2");
        // The sound plays at eye height, 64 plus 1.62 giving 65.62; every Location faces +z, so
        // only z moves off 0, by 0.40.
        assertTrue(run("alice use").contains("sound ciggy.inhale VOICE at 0.00 65.62 0.40"));
        // While lit, the held stack keeps its amount of 2 and gains CustomModelData 420, and a
        // one-item copy tagged CigHat sits in helmet slot 39.
        assertEquals("TORCH x2 {CustomModelData=420}", slot("alice", 0));
        assertEquals("TORCH x1 {CustomModelData=420, CigHat=true}", slot("alice", 39));
        assertTrue(run("tick 10").contains("sound ciggy.exhale"));
        assertEquals("TORCH x2 {}", slot("alice", 0));
        assertEquals("null", slot("alice", 39));
        assertTrue(run("tick").contains("particle SMOKE_NORMAL at 0.00 65.62 0.40"));
    }

    @Test
    void smokesWithTheOffHandAndEachItemGivesItsParticle() {
        Map.of("SOUL_TORCH", "particle SOUL_FIRE_FLAME at 0.00 65.62 0.55",
                "REDSTONE_TORCH", "particle REDSTONE at 0.00 65.62 0.55 dust #ff0000 0.5",
                "END_ROD", "particle REDSTONE at 0.00 65.62 0.80 dust #800080 0.5",
                "BLAZE_ROD", "particle FLAME at 0.00 65.62 0.80").forEach((material, particle) -> {
            // A first puff plus 5 ticks lights the item in off-hand slot 40; the second puff then
            // shows the material's particle, at z 0.55 for torches and 0.80 for rods.
            run("alice give 40 " + material + "\nalice use off\ntick 5");
            assertTrue(slot("alice", 40).contains("420"));
            assertTrue(run("alice use off\ntick 5").contains(particle), material);
            var stop = run("tick 10");
            boolean soul = material.equals("SOUL_TORCH");
            // Only the soul torch ends with a SOUL particle and the soul-escape sound; every other
            // material ends with SMOKE_NORMAL.
            assertEquals(soul, stop.contains("particle SOUL at") && stop.contains("sound particle.soul_escape"));
            assertEquals(!soul, stop.contains("SMOKE_NORMAL"), material);
        });
    }

    @Test
    void longSmokesSlowNauseateBlindHurtAndCough() {
        var effects = server.player("alice").effects;
        // Each puff comes 5 ticks after the last, inside the 10-tick grace, so the smoke never
        // ends between puffs.
        var puffs = "alice use\ntick 5\n";
        run("alice give 0 TORCH\n" + puffs.repeat(20));
        // After 20 puffs only slowness applies; the 21st adds nausea and the 29th adds blindness.
        assertTrue(effects.containsKey(PotionEffectType.SLOW));
        assertFalse(effects.containsKey(PotionEffectType.CONFUSION));
        run(puffs);
        assertTrue(effects.containsKey(PotionEffectType.CONFUSION));
        assertFalse(effects.containsKey(PotionEffectType.BLINDNESS));
        run(puffs.repeat(8));
        assertTrue(effects.containsKey(PotionEffectType.BLINDNESS));
        // Puffs 30 to 40 deal no damage; the 41st does, and 20 minus 0.10 leaves 19.90.
        assertFalse(run(puffs.repeat(11)).contains("damaged"));
        var damage = run(puffs);
        assertTrue(damage.contains("alice damaged 0.10, health 19.90"));
        assertTrue(damage.contains("alice damaged 0.50, health 18.50"));
        var stop = run("tick 10");
        assertTrue(stop.contains("sound ciggy.cough"));
        assertFalse(stop.contains("exhale"));
    }

    @Test
    void refusesWithoutPermissionUnderHeadwearWhileExhalingAndDuringCooldown() {
        assertEquals("", run("alice give 0 TORCH\nalice deny ciggy.smoke\nalice use\ntick"));
        assertTrue(run("bob give 0 TORCH\nbob give 39 IRON_HELMET\nbob use").contains("bob actionbar: Cannot smoke with headwear on"));
        // After carol's exhale, a puff at once and one 4 ticks later are refused; one 10 ticks
        // after the exhale inhales again.
        run("carol give 0 TORCH\ncarol use\ntick 10");
        assertFalse(run("carol use").contains("inhale"));
        assertFalse(run("tick 4\ncarol use").contains("inhale"));
        assertTrue(run("tick 6\ncarol use").contains("sound ciggy.inhale"));
    }

    @Test
    void slotHatAndMaterialChangesInterrupt() {
        run("alice give 0 TORCH\nalice use\ntick");
        // Changing the held slot ends a main-hand smoke and empties its tag, but leaves an
        // off-hand smoke lit.
        assertTrue(run("alice hold 1").contains("exhale"));
        assertEquals("TORCH x1 {}", slot("alice", 0));
        run("bob give 40 TORCH\nbob use off\ntick");
        assertFalse(run("bob hold 1").contains("exhale"));
        assertTrue(slot("bob", 40).contains("420"));
        run("carol give 0 TORCH\ncarol use\ntick");
        assertTrue(run("carol move 39 5").contains("exhale"));
        assertEquals("null null", slot("carol", 5) + " " + slot("carol", 39));
        run("dave give 0 TORCH\ndave use\ntick");
        // More of the same material in the held slot keeps the smoke going; a different material
        // ends it.
        assertFalse(run("dave give 0 TORCH 3\ntick").contains("exhale"));
        assertTrue(run("dave give 0 DIRT").contains("exhale"));
    }

    @Test
    void dropsLandUnlitAndHatsVanish() {
        run("alice give 0 TORCH 2\nalice use\ntick");
        // A lit stack dropped from the hand lands with an empty tag, while a dropped hat is
        // removed.
        assertTrue(run("alice drop 0").contains("alice dropped TORCH x2 {}"));
        run("bob give 0 TORCH\nbob use\ntick");
        assertTrue(run("bob drop 39").contains("bob's drop vanished"));
    }

    @Test
    void deathTakesTheHatAndQuittingForgetsThePlayer() {
        run("alice give 0 TORCH 2\nalice use\ntick");
        var death = run("alice die");
        assertTrue(death.contains("alice dropped TORCH x2 {}"));
        assertFalse(death.contains("420"));
        var alice = server.player("alice");
        run("alice quit");
        assertFalse(((Plugin) server.plugin).PlayerStates.containsKey(alice));
    }

    @Test
    void stopTakesHatsOff() {
        // stop runs onDisable, which must untag the held item and clear the hat slot.
        run("alice give 0 TORCH\nalice use\ntick\nstop");
        assertEquals("TORCH x1 {} null", slot("alice", 0) + " " + slot("alice", 39));
    }

    @Test
    void boatLowersTheMouth() {
        // In a boat the mouth sits 0.35 lower, at 65.27 instead of 65.62.
        assertTrue(run("alice boat\nalice give 0 TORCH\nalice use\ntick 10").contains("sound ciggy.exhale VOICE at 0.00 65.27 0.40"));
    }
}
