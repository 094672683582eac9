/*
 * Drives every /wb subcommand through the harness console. A line prefixed with a name and a colon
 * runs as that player, and what the player is told comes back tagged with "[name]". Each test then
 * checks the manager's state directly. Help, list and fillstatus answer anyone, while set, fill
 * and the other admin subcommands are hidden from players who are not op.
 */
package com.bellevio.betterwithborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandsTest extends ServerHarness {

    @Test
    void helpGoesToAnySender() {
        // A bare /wb prints the help both to the console and to a player who is not op.
        String out = console("/wb", "Alex: /wb");
        assertTrue(out.contains("better_with_border - /wb fillstatus - Show fill progress"), out);
        assertTrue(out.contains("[Alex] /wb set <radius> [world] - Set border at your position"), out);
    }

    @Test
    void setCentresOnThePlayerOrOnZeroFromTheConsole() {
        console("op Steve", "move Steve 10 64 -20");
        // Run by a player, set centres the border on that player's position, and the config file
        // is written at once.
        assertTrue(console("Steve: /wb set 50").contains("[Steve] Border set for world with radius 50 at 10.0, -20.0"));
        BorderData border = manager.getBorder("world");
        assertEquals(10.0, border.getCenterX());
        assertEquals(-20.0, border.getCenterZ());
        assertEquals(50, border.getRadius());
        assertTrue(CONFIG.exists());

        // The console has no position, so it must name a world; the border is then centred on 0,0.
        assertTrue(console("/wb set 100").contains("Must specify world name from console"));
        console("/wb set 100 DIM-1");
        assertEquals(0.0, manager.getBorder("DIM-1").getCenterX());
        assertEquals(100, manager.getBorder("DIM-1").getRadius());
    }

    @Test
    void setCornersMakesASquareBorder() {
        // The round default is set first to show that setcorners still stores a square. Corners
        // -10,-20 and 30,40 give centre 10,10 and radius 30, half of the larger span of 60 rather
        // than 40.
        console("/wb shape round", "/wb setcorners -10 -20 30 40 world");
        BorderData border = manager.getBorder("world");
        assertEquals(10.0, border.getCenterX());
        assertEquals(10.0, border.getCenterZ());
        assertEquals(30, border.getRadius());
        assertEquals(Boolean.FALSE, border.getShape());
    }

    @Test
    void radiusKeepsTheCentreAndNeedsABorder() {
        assertTrue(console("/wb radius 70 world").contains("No border set for world"));
        // Corners 0,0 and 20,20 centre the border on 10,10. Radius then changes only the size,
        // keeping that centre and the square shape.
        console("/wb setcorners 0 0 20 20 world", "/wb radius 70 world");
        BorderData border = manager.getBorder("world");
        assertEquals(70, border.getRadius());
        assertEquals(10.0, border.getCenterX());
        assertEquals(Boolean.FALSE, border.getShape());
    }

    @Test
    void clearRemovesTheBorder() {
        console("/wb set 50 world");
        assertTrue(console("/wb clear world").contains("Border removed for world"));
        assertNull(manager.getBorder("world"));
    }

    @Test
    void listShowsEveryBorderToAnyone() {
        assertTrue(console("Alex: /wb list").contains("[Alex] No borders defined"));
        console("/wb set 50 world");
        // Alex is not op, yet list still shows every border with its centre and radius.
        assertTrue(console("Alex: /wb list").contains("[Alex]   world: center=(0.0,0.0) radius=50"));
    }

    @Test
    void shapeSetsTheDefault() {
        console("/wb shape round");
        assertTrue(manager.isShapeRound());
        console("/wb shape square");
        assertFalse(manager.isShapeRound());
    }

    @Test
    void bypassTogglesIgnoringCase() {
        // The same command toggles the player on and off. Names are stored in lower case, so
        // "STEVE" finds "Steve" and "steve" removes it.
        assertTrue(console("/wb bypass Steve").contains("Bypass enabled for Steve"));
        assertTrue(manager.hasBypass("STEVE"));
        assertTrue(console("/wb bypass steve").contains("Bypass removed for steve"));
        assertFalse(manager.hasBypass("Steve"));
    }

    @Test
    void bypassListNamesThePlayers() {
        assertTrue(console("/wb bypasslist").contains("No players with bypass"));
        console("/wb bypass Steve");
        assertTrue(console("/wb bypasslist").contains("Players with bypass: steve"));
    }

    @Test
    void knockbackIsSetWithinItsBounds() {
        console("/wb knockback 7");
        assertEquals(7.0, manager.getKnockback());
        // Knockback only accepts 1 to 10, and the radius of set must be at least 1. A rejected
        // argument leaves knockback at 7 and creates no border.
        assertTrue(console("/wb knockback 11").contains("Integer must not be more than 10, found 11"));
        assertTrue(console("/wb set 0 world").contains("Integer must not be less than 1, found 0"));
        assertEquals(7.0, manager.getKnockback());
        assertNull(manager.getBorder("world"));
    }

    @Test
    void dynmapSettingIsSaved() {
        assertTrue(console("/wb dynmap off").contains("Dynmap integration disabled"));
        assertFalse(manager.isDynmapEnabled());
        // The default is on, so a freshly built manager reporting off shows the setting was read
        // back from the saved file.
        assertFalse(new WorldBorderManager().isDynmapEnabled());
    }

    @Test
    void adminSubcommandsAreRefusedToOthers() {
        String out = console("Alex: /wb set 10", "Alex: /wb fill", "Alex: /wb fillstatus");
        // Without op, set and fill are hidden, so they come back as unknown words rather than as a
        // refusal.
        assertTrue(out.contains("[Alex] Unknown command or argument: set"), out);
        assertTrue(out.contains("[Alex] Unknown command or argument: fill"), out);
        assertTrue(out.contains("[Alex] No fill tasks running"), out);
        assertNull(manager.getBorder("world"));
        console("op Alex");
        // Once Alex is op, the same line goes through.
        console("Alex: /wb set 10");
        assertEquals(10, manager.getBorder("world").getRadius());
    }
}
