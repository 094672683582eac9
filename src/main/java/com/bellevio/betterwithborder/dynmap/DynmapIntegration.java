/*
 * Draws each world's border on a Dynmap web map as a red outline marker. Static init registers a
 * single listener with Dynmap, and Dynmap hands over its API through apiEnabled. The listener then
 * finds or creates a marker set and rebuilds markers for every border the mod's border manager
 * holds. updateBorder, removeBorder and updateAllBorders keep one marker per world in the markers
 * map, and each does nothing while isEnabled is false. apiDisabled drops the references, so later
 * calls are skipped.
 */
package com.bellevio.betterwithborder.dynmap;

import com.bellevio.betterwithborder.BetterWithBorderMod;
import com.bellevio.betterwithborder.BorderData;
import com.bellevio.betterwithborder.WorldBorderManager;

import java.util.HashMap;
import java.util.Map;

import org.dynmap.DynmapCommonAPI;
import org.dynmap.DynmapCommonAPIListener;
import org.dynmap.markers.AreaMarker;
import org.dynmap.markers.CircleMarker;
import org.dynmap.markers.MarkerAPI;
import org.dynmap.markers.MarkerSet;

/**
 * Dynmap integration for world border display.
 */
public class DynmapIntegration extends DynmapCommonAPIListener {
    /**
     * A fixed id lets apiEnabled find and reuse a set Dynmap already holds instead of creating a
     * second one.
     */
    private static final String MARKER_SET_ID = "worldborder.markerset";
    private static final String MARKER_SET_LABEL = "World Border";

    /**
     * The single listener shared by init, shutdown and getInstance; null before init and after
     * shutdown.
     */
    private static DynmapIntegration instance;

    private DynmapCommonAPI dynmapAPI;
    private MarkerAPI markerAPI;
    private MarkerSet markerSet;

    /**
     * Record of created markers, keyed by "worldborder_" plus the world name, so world "world"
     * gives "worldborder_world". Values are CircleMarker or AreaMarker, so every removal path
     * checks both types.
     */
    private final Map<String, Object> markers = new HashMap<>();

    public static void init() {
        // The null check makes repeated init calls register only once.
        if (instance == null) {
            instance = new DynmapIntegration();
            try {
                DynmapCommonAPIListener.register(instance);
                BetterWithBorderMod.LOGGER.info("DynmapIntegration registered as API listener");
            } catch (Exception e) {
                // A failed registration is only logged; instance is already set, so a later init
                // call will not retry.
                BetterWithBorderMod.LOGGER.warn("Failed to register Dynmap listener: " + e.getMessage());
            }
        }
    }

    public static void shutdown() {
        if (instance != null) {
            try {
                DynmapCommonAPIListener.unregister(instance);
            } catch (Exception e) {
                BetterWithBorderMod.LOGGER.debug("Failed to unregister Dynmap listener: " + e.getMessage());
            }
            // Cleared even if unregister threw, so a following init creates and registers a fresh
            // listener.
            instance = null;
        }
    }

    public static DynmapIntegration getInstance() {
        return instance;
    }

    @Override
    public void apiEnabled(DynmapCommonAPI api) {
        BetterWithBorderMod.LOGGER.info("Dynmap API enabled, setting up WorldBorder markers");
        this.dynmapAPI = api;
        this.markerAPI = api.getMarkerAPI();

        // With markerAPI null, isEnabled is false and every update call returns early.
        if (markerAPI == null) {
            BetterWithBorderMod.LOGGER.warn("Dynmap MarkerAPI not available");
            return;
        }

        // Create or get marker set
        markerSet = markerAPI.getMarkerSet(MARKER_SET_ID);
        // Reuse a set Dynmap already has under this id; otherwise create one with a null icon
        // argument and persistence off.
        if (markerSet == null) {
            markerSet = markerAPI.createMarkerSet(MARKER_SET_ID, MARKER_SET_LABEL, null, false);
        }

        if (markerSet == null) {
            BetterWithBorderMod.LOGGER.warn("Could not create Dynmap marker set");
            return;
        }

        // Show the layer by default and give it priority 10 among Dynmap layers.
        markerSet.setHideByDefault(false);
        markerSet.setLayerPriority(10);

        BetterWithBorderMod.LOGGER.info("WorldBorder marker set created, updating borders...");

        // Initial update of all borders
        updateAllBorders();
    }

    @Override
    public void apiDisabled(DynmapCommonAPI api) {
        BetterWithBorderMod.LOGGER.info("Dynmap API disabled");
        // Markers are dropped here without deleteMarker; nulling markerSet and markerAPI makes
        // isEnabled false until the next apiEnabled.
        markers.clear();
        markerSet = null;
        markerAPI = null;
        dynmapAPI = null;
    }

    /**
     * Update all borders on Dynmap.
     */
    public void updateAllBorders() {
        if (!isEnabled()) {
            BetterWithBorderMod.LOGGER.debug("Dynmap not enabled, skipping border update");
            return;
        }

        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null || !manager.isDynmapEnabled()) {
            BetterWithBorderMod.LOGGER.debug("BorderManager not ready or dynmap disabled");
            return;
        }

        // Remove all existing markers
        for (Object marker : markers.values()) {
            // Every marker is deleted before rebuilding, so a world whose border no longer exists
            // in the manager loses its outline too.
            if (marker instanceof CircleMarker) {
                ((CircleMarker) marker).deleteMarker();
            } else if (marker instanceof AreaMarker) {
                ((AreaMarker) marker).deleteMarker();
            }
        }
        markers.clear();

        // Add markers for all borders
        BetterWithBorderMod.LOGGER.info("Updating " + manager.getAllBorders().size() + " borders on Dynmap");
        // Each entry goes through updateBorder, which repeats the enabled checks and records the
        // new marker in markers.
        for (Map.Entry<String, BorderData> entry : manager.getAllBorders().entrySet()) {
            updateBorder(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Update a single border on Dynmap.
     */
    public void updateBorder(String worldName, BorderData border) {
        if (!isEnabled()) {
            return;
        }

        WorldBorderManager manager = BetterWithBorderMod.borderManager;
        if (manager == null || !manager.isDynmapEnabled()) {
            return;
        }

        // Same id format as removeBorder, so both find the marker made here.
        String markerId = "worldborder_" + worldName;

        // Remove existing marker for this world
        Object existing = markers.get(markerId);
        if (existing != null) {
            if (existing instanceof CircleMarker) {
                ((CircleMarker) existing).deleteMarker();
            } else if (existing instanceof AreaMarker) {
                ((AreaMarker) existing).deleteMarker();
            }
            markers.remove(markerId);
        }

        // Don't add marker if border is null/cleared
        if (border == null) {
            // A null border turns this call into a removal: the old marker is already gone and
            // nothing new is made.
            BetterWithBorderMod.LOGGER.info("Removed border marker for " + worldName);
            return;
        }

        // Check shape - use the border's own shape, else the manager's default
        boolean isRound = border.getShape() != null ? border.getShape() : manager.isShapeRound();

        double y = 64;  // Arbitrary Y for display

        BetterWithBorderMod.LOGGER.info("Creating " + (isRound ? "circle" : "area") + " marker for " + worldName +
            " at " + border.getCenterX() + "," + border.getCenterZ() + " radius=" + border.getRadius());

        // Round borders become a circle with the same radius on x and z; others become a
        // four-corner polygon.
        if (isRound) {
            // Circular border
            CircleMarker marker = markerSet.createCircleMarker(
                markerId,
                "World Border: " + worldName,
                false,  // plain-text label
                worldName,
                border.getCenterX(), y, border.getCenterZ(),
                border.getRadius(), border.getRadius(),
                false);  // the set is not persistent, so neither are its markers

            // A null result means Dynmap made no marker, so nothing is recorded in markers.
            if (marker != null) {
                // Line: 3px, 100% opacity, red color
                marker.setLineStyle(3, 1.0, 0xFF0000);
                // Fill: 0% opacity
                marker.setFillStyle(0.0, 0x000000);
                markers.put(markerId, marker);
                BetterWithBorderMod.LOGGER.info("Created circle marker for " + worldName);
            } else {
                BetterWithBorderMod.LOGGER.warn("Failed to create circle marker for " + worldName);
            }
        } else {
            // Square/rectangular border
            double[] xCorners = {
                border.getMinX(), border.getMaxX(), border.getMaxX(), border.getMinX()
            };
            // Corners run min/min, max/min, max/max, min/max, pairing xCorners[i] with
            // zCorners[i]; a border from -1000 to 1000 gives (-1000,-1000), (1000,-1000),
            // (1000,1000), (-1000,1000).
            double[] zCorners = {
                border.getMinZ(), border.getMinZ(), border.getMaxZ(), border.getMaxZ()
            };

            AreaMarker marker = markerSet.createAreaMarker(
                markerId,
                "World Border: " + worldName,
                false,
                worldName,
                xCorners, zCorners,
                false);

            if (marker != null) {
                // Same style as the circle: a 3px opaque red line and a transparent fill.
                marker.setLineStyle(3, 1.0, 0xFF0000);
                marker.setFillStyle(0.0, 0x000000);
                markers.put(markerId, marker);
                BetterWithBorderMod.LOGGER.info("Created area marker for " + worldName);
            } else {
                BetterWithBorderMod.LOGGER.warn("Failed to create area marker for " + worldName);
            }
        }
    }

    /**
     * Remove a border marker from Dynmap.
     */
    public void removeBorder(String worldName) {
        // Unlike updateBorder, this checks only isEnabled and not the manager's dynmap flag, so a
        // marker is still deleted while that flag is off.
        if (!isEnabled()) {
            return;
        }

        String markerId = "worldborder_" + worldName;
        // remove returns null for an unknown world, which matches neither instanceof check, so
        // nothing happens.
        Object marker = markers.remove(markerId);

        if (marker instanceof CircleMarker) {
            ((CircleMarker) marker).deleteMarker();
        } else if (marker instanceof AreaMarker) {
            ((AreaMarker) marker).deleteMarker();
        }
    }

    public boolean isEnabled() {
        // Both are set only by an apiEnabled call that gets a marker set, and both are cleared by
        // apiDisabled.
        return markerSet != null && markerAPI != null;
    }
}
