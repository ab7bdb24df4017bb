package A;

import android.app.Activity;

/**
 * Stand-in for androidx.core's ActivityCompat rationale check, for ACCESS_FINE_LOCATION, in the
 * forms the app calls for API 32 and up (g), 31 (f) and 23 to 30 (e).
 */
public final class c {
    private static final String PERMISSION = "android.permission.ACCESS_FINE_LOCATION";

    private c() {
    }

    public static boolean e(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(PERMISSION);
    }

    public static boolean f(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(PERMISSION);
    }

    public static boolean g(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(PERMISSION);
    }
}
