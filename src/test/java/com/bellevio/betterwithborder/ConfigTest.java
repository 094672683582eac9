/*
 * Checks that /wb settings are saved to the config file and read back when the mod and server are
 * started again. A hand-written file that leaves keys out keeps the defaults for them, and its
 * border is still enforced.
 */
package com.bellevio.betterwithborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.server.entity.player.PlayerServer;

import org.junit.jupiter.api.Test;

class ConfigTest extends ServerHarness {

    @Test
    void settingsSurviveARestart() {
        console("/wb set 50 world", "/wb setcorners 0 0 40 40 DIM-1", "/wb shape round", "/wb bypass Steve",
            "/wb knockback 5", "/wb dynmap off");
        // start() builds a new mod and server over the same file, since only the per-test setup
        // deletes it.
        start();
        assertEquals(50, manager.getBorder("world").getRadius());
        // set stores no shape of its own (null), while setcorners stores FALSE. Corners 0 and 40
        // put DIM-1's centre at 20.
        assertEquals(null, manager.getBorder("world").getShape());
        assertEquals(20.0, manager.getBorder("DIM-1").getCenterX());
        assertEquals(Boolean.FALSE, manager.getBorder("DIM-1").getShape());
        assertTrue(manager.isShapeRound());
        assertTrue(manager.hasBypass("steve"));
        assertEquals(5.0, manager.getKnockback());
        assertEquals(false, manager.isDynmapEnabled());
        assertTrue(console("/wb list").contains("world: center=(0.0,0.0) radius=50"));
    }

    @Test
    void aHandWrittenFileKeepsTheDefaultsItLeavesOut() throws IOException {
        CONFIG.getParentFile().mkdirs();
        // The file is written before start so the load sees it; it gives only a border and a
        // bypass entry.
        Files.write(CONFIG.toPath(), ("{\"borders\": {\"world\": {\"centerX\": 0, \"centerZ\": 0, \"radius\": 20}},"
            + " \"bypassPlayers\": [\"Steve\"]}").getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals(3.0, manager.getKnockback());
        assertEquals("You have reached the edge of the world.", manager.getMessage());
        assertTrue(manager.isDynmapEnabled());

        // This console call is the first tick after start, and the border check falls on the
        // fourth. So Alex is still at 30 after two more ticks and is pulled to 20 − 3 = 17 on the
        // next.
        console("move Steve 30 64 0", "move Alex 30 64 0");
        PlayerServer steve = player("Steve");
        PlayerServer alex = player("Alex");
        tick(2);
        assertEquals(30.0, alex.x);
        tick(1);
        assertEquals(17.0, alex.x);
        // Steve was written as "Steve" in the file and still bypasses the border.
        assertEquals(30.0, steve.x);
        assertTrue(output().contains("Sound mob.ghast.fireball played at Alex"));
    }
}
