// Stand-in for Dynmap's API: the map's markers.
package org.dynmap;

import org.dynmap.markers.MarkerAPI;

public class DynmapCommonAPI {
    private final MarkerAPI markerAPI = new MarkerAPI();

    public MarkerAPI getMarkerAPI() {
        return markerAPI;
    }
}
