package app.bridge;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the most accurate fix in state.f and calls complete once a fix is within 30 m.
 */
public final class LocationUpdates implements LocationListener {
    public final V0.g state;
    public final LocationCompletion callback;

    public LocationUpdates(V0.g state, LocationCompletion callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(Location location) {
        V0.c.e(location, "location");
        V0.g gVar = this.state;
        Location location2 = (Location) gVar.f;
        // Keep the most accurate fix seen so far
        if (location2 == null || location.getAccuracy() < location2.getAccuracy()) {
            // A fix with equal accuracy keeps the earlier one.
            gVar.f = location;
        }
        // Accurate enough (30 m): finish early
        if (location.getAccuracy() <= 30.0f) {
            // Accuracy is in metres. A first fix at 25 m is both stored as the best and completes.
            this.callback.complete();
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        V0.c.e(provider, "provider");
    }

    @Override
    public final void onProviderDisabled(String provider) {
        V0.c.e(provider, "provider");
    }

    /**
     * Status changes are ignored; only the fixes matter.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
