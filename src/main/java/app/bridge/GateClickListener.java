/*
 * Serves the gate screen's buttons, with the kind given at construction choosing the action. Kind
 * 0 leads toward location access, 1 leaves the gate and logs out in the WebView, and any other
 * kind asks the activity to reload once online.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

public final class GateClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public GateClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Checked in order: permission granted but location services off opens system
                // location settings, a permanent refusal opens this app's details page, and
                // otherwise the in-app location dialog is shown.
                if (this.activity.hasLocationPermission() && !this.activity.isLocationEnabled()) {
                    this.activity.startActivitySafely(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));

                } else if (this.activity.locationDenied) {
                    this.activity.showToast(this.activity.getString(R.string.msg_location_app_settings));

                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

                    intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
                    this.activity.startActivitySafely(intent);

                } else {
                    this.activity.showLocationDialog();
                }
                break;

            case 1:
                this.activity.hideGate();
                // gateEnabled is cleared right after hiding, before the logout page loads.
                this.activity.gateEnabled = false;

                WebView webView = this.activity.web;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // Keeps the site's scheme and host and replaces the path with "logout".
                webView.loadUrl(Uri.parse("https://app-portal.example/").buildUpon().path("logout").build().toString());
                break;

            default:
                this.activity.reloadWhenOnline();
                return;
        }
    }
}
