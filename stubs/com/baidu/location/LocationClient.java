// Stand-in for the Baidu location SDK's client (a device stand-in): the fix comes from Android's
// LocationManager (the newest last known fix, else the next one a provider reports) and its
// address from android.location.Geocoder; listeners hear of it later, on the main looper. An
// attempt that still has no enabled provider after a second ends with an error result.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean pending;

    private static final long TIMEOUT_MS = 1000;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    /** Asks for one fix, unless one is already on its way. */
    public void requestLocation() {
        if (!started || pending) {
            return;
        }
        pending = true;
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (RuntimeException e) { // no permission or no such provider
            }
        }
        if (last != null) {
            final Location fix = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
            return;
        }
        for (String provider : manager.getAllProviders()) {
            try {
                manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
            } catch (RuntimeException e) { // no permission or no such provider
            }
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (started && pending && manager.getProviders(true).isEmpty()) {
                    pending = false;
                    manager.removeUpdates(updates);
                    report(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null,
                            BDLocation.TypeCriteriaException));
                }
            }
        }, TIMEOUT_MS);
    }

    public void stop() {
        started = false;
        pending = false;
        manager.removeUpdates(updates);
    }

    private void deliver(Location fix) {
        if (!started || !pending) {
            return;
        }
        pending = false;
        manager.removeUpdates(updates);
        report(new BDLocation(fix.getLatitude(), fix.getLongitude(),
                option.needAddress ? addressOf(fix) : null, LocationManager.GPS_PROVIDER.equals(
                fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation));
    }

    private void report(BDLocation location) {
        for (BDLocationListener listener : listeners) {
            if (!started) {
                return;
            }
            listener.onReceiveLocation(location);
        }
    }

    private String addressOf(Location fix) {
        try {
            List<android.location.Address> found =
                    new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (Exception e) { // no geocoder service, or it failed
            return null;
        }
    }
}
