/*
 * Checks the Dynmap markers kept for borders. A square border gets an AreaMarker with four
 * corners, and a round one gets a CircleMarker. A change deletes the marker and creates it again,
 * and clearing a border deletes its marker. Shutdown runs after each test so the static instance
 * is not carried into the next one.
 */
package com.bellevio.betterwithborder;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bellevio.betterwithborder.dynmap.DynmapIntegration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DynmapTest extends ServerHarness {

    @AfterEach
    void shutdownDynmap() {
        DynmapIntegration.shutdown();
    }

    @Test
    void eachBorderIsAMarkerThatFollowsItsChanges() {
        console("/wb set 50 world");
        // The border exists before Dynmap is set up, so setting it up creates a marker for it.
        BetterWithBorderMod.tryInitDynmap();
        assertTrue(output().contains("[World Border] created AreaMarker worldborder_world"
            + " \"World Border: world in world: corners (-50.0,-50.0) (50.0,-50.0) (50.0,50.0) (-50.0,50.0)\""));

        // The world border has no shape of its own, so after the default turns round, its radius
        // change recreates it as a CircleMarker.
        String out = console("/wb shape round", "/wb set 30 DIM-1", "/wb radius 60 world");
        assertTrue(out.contains("created CircleMarker worldborder_DIM-1 \"World Border: DIM-1 in DIM-1: centre 0.0,0.0 radius 30.0,30.0\""), out);
        assertTrue(out.contains("deleted worldborder_world"), out);
        assertTrue(out.contains("created CircleMarker worldborder_world \"World Border: world in world: centre 0.0,0.0 radius 60.0,60.0\""), out);

        assertTrue(console("/wb clear DIM-1").contains("deleted worldborder_DIM-1"));
    }

    @Test
    void markerUpdatesFollowTheDynmapSetting() {
        BetterWithBorderMod.tryInitDynmap();
        console("/wb dynmap off");
        // While the setting is off, changing a border prints no marker output.
        assertFalse(console("/wb set 50 world").contains("[World Border]"));
        console("/wb dynmap on");
        assertTrue(console("/wb set 40 world").contains("[World Border] created AreaMarker worldborder_world"));
    }

    @Test
    void shutdownStopsTheMarkers() {
        BetterWithBorderMod.tryInitDynmap();
        // After shutdown there is no instance, so a border change touches no marker.
        DynmapIntegration.shutdown();
        assertNull(DynmapIntegration.getInstance());
        assertFalse(console("/wb set 50 world").contains("[World Border]"));
    }
}
