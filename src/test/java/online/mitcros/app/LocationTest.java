/*
 * Robolectric tests of the location flow, driven by status JSON passed to locationStatus on the
 * script interface. They check the gate's visibility, the one-time ask dialog, the handling of
 * permission results and the settings screens, and fixes pushed to the page. The shadow
 * LocationManager supplies fixes and provider state. Idling the main looper runs posted work, and
 * idling it for a set time fires delayed refreshes and the listening timeout.
 */
package online.mitcros.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.bridge.JsBridge;

// Jobs 7-8: location status, the gate and the location push.
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private MainActivity activity;
    private JsBridge bridge;
    private View gate;
    private LocationManager locations;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (JsBridge) shadowOf(activity.web).getJavascriptInterface("MitcrosApp");
        gate = activity.findViewById(R.id.gate);
        locations = activity.getSystemService(LocationManager.class);
    }

    @Test
    public void requiredLocationGatesUntilGrantedThenAFixIsPushed() {
        // Required location without a granted permission shows the gate.
        bridge.locationStatus("{\"signedIn\":true,\"required\":true}");
        assertEquals(View.VISIBLE, gate.getVisibility());
        activity.findViewById(R.id.gate_enable).performClick();
        // The positive button of the explanation dialog leads to a permission request that lists
        // fine location first.
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FINE, request.requestedPermissions[0]);

        shadowOf((Application) activity.getApplicationContext()).grantPermissions(FINE, COARSE);
        // The permissions are granted in the shadow, and then the result is delivered by hand with
        // 0 (granted) for both. This hides the gate and starts listening.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertEquals(View.GONE, gate.getVisibility());
        assertTrue(activity.locationInFlight);
        // Against the 30 m limit, a 40 m fix keeps listening and the 25 m fix that follows ends
        // it. That fix is pushed with a false flag, and every update listener is removed.
        shadowOf(locations).simulateLocation(fix(40));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.locationInFlight);
        shadowOf(locations).simulateLocation(fix(25));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.locationInFlight);
        assertTrue(lastScript(), lastScript().contains("\"accuracy\":25.0}, false"));
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gateButtonsFollowPermissionLocationAndLogOut() {
        // With no rationale to show after a denial, the next tap on enable sends the user to the
        // app's settings with a toast instead of asking again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        bridge.locationStatus("{\"signedIn\":true,\"required\":true}");
        activity.findViewById(R.id.gate_enable).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 for both permissions is PERMISSION_DENIED, which sets locationDenied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertTrue(activity.locationDenied);
        activity.findViewById(R.id.gate_enable).performClick();
        assertEquals(activity.getString(R.string.msg_location_app_settings), ShadowToast.getTextOfLatestToast());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf((Application) activity.getApplicationContext()).grantPermissions(FINE);
        // With permission held but location off, the gate stays and enable opens the location
        // source settings.
        shadowOf(locations).setLocationEnabled(false);
        activity.updateGate();
        assertEquals(View.VISIBLE, gate.getVisibility());
        activity.findViewById(R.id.gate_enable).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Log out hides the gate and loads the portal's logout page in the WebView.
        activity.findViewById(R.id.gate_logout).performClick();
        assertEquals(View.GONE, gate.getVisibility());
        assertEquals("https://app-portal.example/logout", shadowOf(activity.web).getLastLoadedUrl());
    }

    @Test
    public void askShowsTheDialogOnceAndNotNowIsRemembered() {
        // The ask flag shows the dialog once. A repeated status adds no second dialog.
        bridge.locationStatus("{\"signedIn\":true,\"ask\":true}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        bridge.locationStatus("{\"signedIn\":true,\"ask\":true}");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Not now stores loc_asked in the app's private preferences, so a later ask shows nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.getSharedPreferences("mitcros_app", Context.MODE_PRIVATE).getBoolean("loc_asked", false));
        bridge.locationStatus("{\"signedIn\":true,\"ask\":true}");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void statusIsIgnoredWhenMalformedOrFromAnotherSite() {
        // JSON missing its closing brace is ignored and signedIn stays false.
        bridge.locationStatus("{\"signedIn\":true,\"required\":true");
        assertFalse(activity.signedIn);
        activity.web.loadUrl("https://elsewhere.example/");
        // A valid status from an outside page is ignored as well.
        bridge.locationStatus("{\"signedIn\":true,\"required\":true}");
        assertFalse(activity.signedIn);
        assertEquals(View.GONE, gate.getVisibility());
    }

    @Test
    public void signInTakesAFixAndTheTimeoutPushesNoFix() {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(FINE);
        // Sign-in with permission starts no fix at once. The refresh is posted and has started by
        // 300 ms.
        bridge.locationStatus("{\"signedIn\":true}");
        assertFalse(activity.locationInFlight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.locationInFlight);
        // An 80 m fix is above the 30 m limit, so listening continues until the timeout pushes it
        // as the best fix.
        shadowOf(locations).simulateLocation(fix(80));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.locationInFlight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.LOCATION_TIMEOUT_MS));
        assertFalse(activity.locationInFlight);
        assertTrue(lastScript(), lastScript().contains("\"accuracy\":80.0}, false"));

        // Within the interval only a forced refresh takes another fix.
        activity.refreshLocation(false);
        assertFalse(activity.locationInFlight);
        activity.refreshLocation(true);
        assertTrue(activity.locationInFlight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.LOCATION_TIMEOUT_MS));
        assertTrue(lastScript(), lastScript().contains("onAppLocation(null, false)"));
    }

    @Test
    public void noFixIsTakenWithoutPermissionOrWithLocationOff() {
        // With no permission nothing starts. With coarse permission but location off nothing
        // starts either, and no script reaches the page.
        activity.refreshLocation(true);
        assertFalse(activity.locationInFlight);
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(COARSE);
        shadowOf(locations).setLocationEnabled(false);
        activity.refreshLocation(true);
        assertFalse(activity.locationInFlight);
        assertNull(shadowOf(activity.web).getLastEvaluatedJavascript());
    }

    /**
     * Dialog clicks are delivered through the main looper, so it is idled after each click.
     */
    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        return shadowOf(activity.web).getLastEvaluatedJavascript();
    }

    /**
     * A GPS fix with the given accuracy and the current time, so only its accuracy decides whether
     * it ends listening.
     */
    private static Location fix(float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.405);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
