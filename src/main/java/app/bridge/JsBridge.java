/*
 * Exposes methods that page JavaScript can call through @JavascriptInterface. These calls arrive
 * on a WebView background thread, so every method that touches the activity posts a
 * ShareOrSaveTask or PageTask to the UI thread. The kind code passed with each task selects its
 * branch.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;

import online.mitcros.app.MainActivity;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final boolean isApp() {
        return true;
    }

    @JavascriptInterface
    public final String appVersion() {
        // Fixed version string reported to the page.
        return "1.1.1";
    }

    @JavascriptInterface
    public final void share(String subject, String text, String extra) {
        this.activity.runOnUiThread(new ShareOrSaveTask(this, subject, text, extra, 0));
    }

    @JavascriptInterface
    public final void saveFile(String base64, String fileName, String mimeType) {
        Intrinsics.checkNotNullParameter(base64, "base64");
        this.activity.runOnUiThread(new ShareOrSaveTask(this, base64, fileName, mimeType, 1));
    }

    @JavascriptInterface
    public final void print(String title) {
        this.activity.runOnUiThread(new PageTask(this, title, 1));
    }

    @JavascriptInterface
    public final void locationStatus(String status) {
        this.activity.runOnUiThread(new PageTask(this, status, 0));
    }
}
