// Stand-in for Dynmap's circle marker.
package org.dynmap.markers;

public class CircleMarker extends GenericMarker {
    CircleMarker(MarkerSet set, String id, String description) {
        super(set, id, description);
    }
}
