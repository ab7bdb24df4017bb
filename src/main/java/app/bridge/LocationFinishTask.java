/*
 * Ends a location request at most once, however many times it is triggered. The done flag, the
 * listener and the location sit in Ref holders shared with the code that creates this task, so
 * they can be filled in after construction. Finishing stops location updates, clears the handler's
 * queue and passes whatever location the holder contains to ActivityCallbacks.invoke.
 */
package app.bridge;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Runs once: stops location updates and hands the collected location to the callback.
public final class LocationFinishTask implements Function0, LocationCompletion {
    public final ActivityCallbacks callback;
    public final Ref.BooleanRef done;
    public final Ref.ObjectRef listenerHolder;
    public final Ref.ObjectRef locHolder;
    public final Handler main;
    public final LocationManager lm;

    public LocationFinishTask(Ref.BooleanRef done, LocationManager locationManager, Ref.ObjectRef listenerHolder, Handler handler, ActivityCallbacks callback, Ref.ObjectRef locHolder) {
        this.done = done;
        this.lm = locationManager;
        this.listenerHolder = listenerHolder;
        this.main = handler;
        this.callback = callback;
        this.locHolder = locHolder;
    }

    @Override
    public final Object invoke() {
        // The shared done flag makes the first caller win; later calls only return Unit.
        if (!this.done.element) {
            this.done.element = true;
            try {
                Object locationListener = this.listenerHolder.element;
                if (locationListener == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("listener");
                    throw null;
                }
                this.lm.removeUpdates((LocationListener) locationListener);
            } catch (Exception e) {
            }
            // A null token removes every callback and message queued on this handler, so nothing
            // still posted there runs after the finish.
            this.main.removeCallbacksAndMessages(null);

            Object location = this.locHolder.element;
            this.callback.invoke(location);
        }
        return Unit.INSTANCE;
    }

    @Override // LocationCompletion
    public final void complete() {
        invoke();
    }
}
