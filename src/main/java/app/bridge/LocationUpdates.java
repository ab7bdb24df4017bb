package app.bridge;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Keeps the most accurate fix in state.element and calls complete once a fix is within 30 m.
 */
public final class LocationUpdates implements LocationListener {
    public final Ref.ObjectRef state;
    public final LocationCompletion callback;

    public LocationUpdates(Ref.ObjectRef state, LocationCompletion callback) {
        this.state = state;
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(Location location) {
        Intrinsics.checkNotNullParameter(location, "location");
        Location best = (Location) this.state.element;
        // Keep the most accurate fix seen so far
        if (best == null || location.getAccuracy() < best.getAccuracy()) {
            // A fix with equal accuracy keeps the earlier one.
            this.state.element = location;
        }
        // Accurate enough (30 m): finish early
        if (location.getAccuracy() <= 30.0f) {
            // Accuracy is in metres. A first fix at 25 m is both stored as the best and completes.
            this.callback.complete();
        }
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    @Override
    public final void onProviderDisabled(String provider) {
        Intrinsics.checkNotNullParameter(provider, "provider");
    }

    /**
     * Status changes are ignored; only the fixes matter.
     */
    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
