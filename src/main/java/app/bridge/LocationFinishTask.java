package app.bridge;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

// Runs once: stops location updates and hands the collected location to the callback.
public final class LocationFinishTask implements U0.a_2, LocationCompletion {
    public final ActivityCallbacks callback;
    public final V0.f_2 done;
    public final V0.g listenerHolder;
    public final V0.g locHolder;
    public final Handler main;
    public final LocationManager lm;

    public LocationFinishTask(V0.f_2 done, LocationManager locationManager, V0.g listenerHolder, Handler handler, ActivityCallbacks callback, V0.g locHolder) {
        this.done = done;
        this.lm = locationManager;
        this.listenerHolder = listenerHolder;
        this.main = handler;
        this.callback = callback;
        this.locHolder = locHolder;
    }

    @Override // U0.a_2
    public final Object a() {
        if (!this.done.f) {
            this.done.f = true;
            try {
                Object locationListener = this.listenerHolder.f;
                if (locationListener == null) {
                    V0.c.g("listener");
                    throw null;
                }
                this.lm.removeUpdates((LocationListener) locationListener);
            } catch (Exception e) {
            }
            this.main.removeCallbacksAndMessages(null);

            Object location = this.locHolder.f;
            this.callback.b(location);
        }
        return N0.c.c;
    }

    @Override // LocationCompletion
    public final void complete() {
        a();
    }
}
