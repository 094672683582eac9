// Stand-in for a Dynmap marker set: creates the markers drawn on the map, one printed line each. A
// set that is not persistent takes no persistent marker: its create methods return null for one.
package org.dynmap.markers;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps markers by id, where a duplicate id replaces the old marker instead of giving null as in
 * Dynmap; markup is ignored, and hiding and priority are only stored.
 */
public class MarkerSet {
    final String label;
    final boolean persistent;
    final Map<String, GenericMarker> markers = new HashMap<>();
    boolean hideByDefault;
    int layerPriority;

    MarkerSet(String label, boolean persistent) {
        this.label = label;
        this.persistent = persistent;
    }

    public void setHideByDefault(boolean hide) {
        this.hideByDefault = hide;
    }

    public void setLayerPriority(int priority) {
        this.layerPriority = priority;
    }

    public CircleMarker createCircleMarker(String id, String label, boolean markup, String world,
                                           double x, double y, double z, double xRadius, double zRadius,
                                           boolean persistent) {
        if (persistent && !this.persistent) return null;
        return add(new CircleMarker(this, id, label + " in " + world + ": centre " + x + "," + z
            + " radius " + xRadius + "," + zRadius));
    }

    public AreaMarker createAreaMarker(String id, String label, boolean markup, String world,
                                       double[] x, double[] z, boolean persistent) {
        if (persistent && !this.persistent) return null;
        StringBuilder corners = new StringBuilder(label + " in " + world + ": corners");
        for (int i = 0; i < x.length; i++) {
            corners.append(" (").append(x[i]).append(",").append(z[i]).append(")");
        }
        return add(new AreaMarker(this, id, corners.toString()));
    }

    private <M extends GenericMarker> M add(M marker) {
        markers.put(marker.id, marker);
        System.out.println("[" + label + "] created " + marker);
        return marker;
    }
}
