// Stand-in for the Baidu map SDK's map controller (a renderer stand-in): keeps the status and the
// overlays it is given. Like a view, it is set on the main thread only.
package com.baidu.mapapi.map;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private MapStatus status;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    BaiduMap() {
    }

    private static void onMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("the map is set off the main thread");
        }
    }

    public void setMapStatus(MapStatusUpdate update) {
        onMainThread();
        status = update.status;
    }

    /** The status last set, or null. */
    public MapStatus getMapStatus() {
        return status;
    }

    public void addOverlay(OverlayOptions options) {
        onMainThread();
        overlays.add(options);
    }

    /** The overlays added so far, in order. */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }
}
