// Stand-in for Dynmap's marker API: marker sets kept by id.
package org.dynmap.markers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MarkerAPI {
    private final Map<String, MarkerSet> markerSets = new HashMap<>();

    public MarkerSet getMarkerSet(String id) {
        return markerSets.get(id);
    }

    /**
     * The icons are Dynmap's own and go unused here.
     */
    public MarkerSet createMarkerSet(String id, String label, Set<?> icons, boolean persistent) {
        MarkerSet set = new MarkerSet(label, persistent);
        markerSets.put(id, set);
        return set;
    }
}
