// Stand-in for Dynmap's API listener: as with a running Dynmap, a listener's API is enabled as soon
// as it registers, and disabled when it unregisters.
package org.dynmap;

public abstract class DynmapCommonAPIListener {
    private static final DynmapCommonAPI API = new DynmapCommonAPI();

    public abstract void apiEnabled(DynmapCommonAPI api);

    public void apiDisabled(DynmapCommonAPI api) {
    }

    public static void register(DynmapCommonAPIListener listener) {
        listener.apiEnabled(API);
    }

    public static void unregister(DynmapCommonAPIListener listener) {
        listener.apiDisabled(API);
    }
}
