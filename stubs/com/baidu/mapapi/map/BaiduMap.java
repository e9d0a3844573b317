// Stand-in for the Baidu map SDK's map controller (a renderer stand-in): keeps the status and the
// overlays it is given. Callers may set them from a background thread.
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    private volatile MapStatus status;
    private final List<OverlayOptions> overlays = new CopyOnWriteArrayList<OverlayOptions>();

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
    }

    /** The status last set, or null. */
    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** The overlays added so far, in order. */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
