// Stand-in for what Dynmap's markers share: an id in a set, a description and a line and fill style.
package org.dynmap.markers;

/**
 * Stores id, description and styles only; nothing is drawn, unlike Dynmap, and deletion prints a
 * line.
 */
public abstract class GenericMarker {
    private final MarkerSet set;
    final String id;
    private final String description;
    int lineWeight;
    double lineOpacity;
    int lineColor;
    double fillOpacity;
    int fillColor;

    GenericMarker(MarkerSet set, String id, String description) {
        this.set = set;
        this.id = id;
        this.description = description;
    }

    public void setLineStyle(int weight, double opacity, int color) {
        this.lineWeight = weight;
        this.lineOpacity = opacity;
        this.lineColor = color;
    }

    public void setFillStyle(double opacity, int color) {
        this.fillOpacity = opacity;
        this.fillColor = color;
    }

    public void deleteMarker() {
        set.markers.remove(id);
        System.out.println("[" + set.label + "] deleted " + id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + id + " \"" + description + "\"";
    }
}
