/*
 * Runs a JsBridge request on the UI thread, chosen by kind. One branch applies a location-status
 * JSON from the page to the activity's sign-in and gate state; the other prints the current
 * WebView. Both branches return without acting unless the current URL is internal.
 */
package app.bridge;

import android.content.SharedPreferences;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

import org.json.JSONObject;

public final class PageTask implements Runnable {
    // 0 = location status update, otherwise print the page
    public final int kind;
    public final JsBridge bridge;
    public final String data;

    public PageTask(JsBridge bridge, String data, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.bridge.activity;
                String json = this.data;
                if (json == null) {
                    // A null status parses as an empty object. That reads signedIn as false, so
                    // the gate is hidden.
                    json = "{}";
                }
                if (activity.isCurrentUrlInternal()) {
                    JSONObject status;
                    try {
                        status = new JSONObject(json);
                    } catch (Exception e) {
                        // Malformed JSON is ignored, leaving signedIn and the gate as they were.
                        return;
                    }
                    boolean wasSignedIn = activity.signedIn;
                    activity.signedIn = status.optBoolean("signedIn", false);
                    // A refresh is scheduled only on the change from signed out to signed in, with
                    // permission granted and no saved location reported. For example,
                    // {"signedIn":true} after a signed-out status posts LocationRefreshTask 300 ms
                    // later.
                    if (activity.signedIn && !wasSignedIn && activity.hasLocationPermission() && !status.optBoolean("saved", false)) {
                        View view = activity.web;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        view.postDelayed(new LocationRefreshTask(11, activity), 300L);
                    }
                    // The gate can be enabled only while signed in and only when the page marks
                    // location as required.
                    activity.gateEnabled = activity.signedIn && status.optBoolean("required", false);
                    if (!activity.signedIn) {
                        activity.hideGate();
                        return;
                    }
                    // The dialog appears only when permission is missing, the gate is off, ask is
                    // true and loc_asked is not yet set. Every other case only updates the gate.
                    if (activity.hasLocationPermission() || activity.gateEnabled || !status.optBoolean("ask", false) || ((SharedPreferences) activity.prefsProvider.invoke()).getBoolean("loc_asked", false)) {
                        activity.updateGate();
                        return;
                    } else {
                        activity.showLocationDialog();
                        return;
                    }
                }
                return;
            default:
                MainActivity activity2 = this.bridge.activity;
                if (activity2.isCurrentUrlInternal()) {
                    Object systemService = activity2.getSystemService("print");
                    PrintManager printManager = systemService instanceof PrintManager ? (PrintManager) systemService : null;
                    // Without a print service nothing happens.
                    if (printManager != null) {
                        String title = this.data;
                        // The title falls back from a null or blank argument to the page title,
                        // then to the app name.
                        if (title == null || StringsKt.isBlank(title)) {
                            WebView webView = activity2.web;
                            if (webView == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("web");
                                throw null;
                            }
                            title = webView.getTitle();
                            if (title == null) {
                                title = activity2.getString(R.string.app_name);
                                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                            }
                        }
                        // The title is capped at 80 characters. A 120-character title is cut to
                        // its first 80; a 12-character one is kept whole.
                        int length = title.length();
                        int end = 80;
                        if (80 > length) {
                            end = length;
                        }
                        String substring = title.substring(0, end);
                        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                        WebView webView2 = activity2.web;
                        if (webView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                        // The job name and the adapter's document name share the trimmed title,
                        // and the paper size is preset to A4.
                        printManager.print(substring, webView2.createPrintDocumentAdapter(substring), new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build());
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
