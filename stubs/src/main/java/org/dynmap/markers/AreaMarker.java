// Stand-in for Dynmap's area marker.
package org.dynmap.markers;

public class AreaMarker extends GenericMarker {
    AreaMarker(MarkerSet set, String id, String description) {
        super(set, id, description);
    }
}
