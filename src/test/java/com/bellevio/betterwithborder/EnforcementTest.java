/*
 * Checks how players are kept inside a border. Every fourth tick, a player outside it is moved
 * back inside by the knockback distance, placed on ground, shown the message and played a sound.
 * Players with bypass and worlds without a border are skipped. A border's own shape wins over the
 * default, and the safe height is searched in the column the player lands in.
 */
package com.bellevio.betterwithborder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.world.World;
import net.minecraft.server.entity.player.PlayerServer;

import org.junit.jupiter.api.Test;

class EnforcementTest extends ServerHarness {

    /**
     * The move is a console line, so it uses up one tick before the player is returned.
     */
    private PlayerServer moveTo(String name, double x, double y, double z) {
        console("move " + name + " " + x + " " + y + " " + z);
        return player(name);
    }

    @Test
    void aPlayerOutsideIsMovedBackOntoGroundEveryFourTicks() {
        console("/wb set 50 world");
        tick(3); // the 4th tick checks; the mod's tick runs before the console's lines
        PlayerServer steve = moveTo("Steve", 80, 100, 3);
        tick(2);
        assertEquals(80.0, steve.x);
        tick(1);
        // Radius 50 less the default knockback of 3 puts x at 47. z stays 3, and y drops from 100
        // to the ground at 64.
        assertEquals(47.0, steve.x);
        assertEquals(64.0, steve.y);
        assertEquals(3.0, steve.z);
        String out = output();
        assertTrue(out.contains("[Steve] You have reached the edge of the world."), out);
        assertTrue(out.contains("Sound mob.ghast.fireball played at Steve"), out);
    }

    @Test
    void bypassPlayersAndWorldsWithoutABorderAreLeftAlone() {
        console("/wb set 50 world", "/wb bypass steve");
        PlayerServer steve = moveTo("Steve", 80, 64, 0);
        PlayerServer alex = moveTo("Alex", 80, 64, 0);
        // Alex is moved to dimension -1, which has no border, so he is not checked.
        alex.world = server.getDimensionWorld(-1);
        tick(8);
        assertEquals(80.0, steve.x);
        assertEquals(80.0, alex.x);
    }

    @Test
    void aBordersOwnShapeWinsOverTheDefault() {
        // setcorners gives the world a square shape of its own. So 45,45 stays put, though 45² +
        // 45² = 4050 is more than 50² = 2500.
        console("/wb shape round", "/wb setcorners -50 -50 50 50 world");
        PlayerServer steve = moveTo("Steve", 45, 64, 45);
        tick(8);
        assertEquals(45.0, steve.x);

        console("/wb set 50 DIM-1", "/wb knockback 5");
        steve.world = server.getDimensionWorld(-1);
        tick(8);
        // DIM-1 has no shape of its own, so the round default applies. With knockback 5, the point
        // is scaled onto radius 45: 45·45/63.64 ≈ 31.82 on each axis.
        assertEquals(45 * 45 / Math.hypot(45, 45), steve.x, 1e-9);
        assertEquals(steve.x, steve.z, 1e-9);
    }

    @Test
    void theSafeSpotIsSearchedUpwardFirstThenDownward() {
        console("/wb set 50 world");
        PlayerServer underground = moveTo("Steve", 80, 10, 0);
        PlayerServer flying = moveTo("Alex", 80, 200, 0);
        tick(8);
        // From y 10 the search goes up and finds 64. From y 200 nothing is found above, so it goes
        // down to 64.
        assertEquals(64.0, underground.y);
        assertEquals(64.0, flying.y);
    }

    @Test
    void theSafeSpotIsSearchedInTheColumnThePlayerLandsIn() {
        console("/wb set 50 world");
        PlayerServer steve = moveTo("Steve", -80, 100, -3.5);
        // The x moves to -47, but z stays -3.5, whose block column is floor(-3.5) = -4. There the
        // world has solid blocks up to y 69, so the player lands on 70; column -3 would have given
        // 64.
        steve.world = new World(0) {
            @Override
            public int getBlockId(int x, int y, int z) {
                return z == -4 && y >= 0 && y < 70 ? 1 : super.getBlockId(x, y, z);
            }
        };
        tick(8);
        assertEquals(-47.0, steve.x);
        assertEquals(70.0, steve.y);
    }
}
