/*
 * Drives the activity's loading UI and navigation routing from WebView callbacks. Main-frame
 * navigations go to MainActivity.routeUri, and its boolean decides whether the WebView loads the
 * URL itself. The load callbacks share the activity's loadFailed and pageReady flags.
 * onPageStarted clears loadFailed, the error callbacks set it through onLoadFailed, and
 * onPageFinished hides the offline view only while loadFailed is still false. Internal URLs
 * trigger refreshLocation after each finished load, and also on history updates while the user is
 * not signed in.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

public final class AppWebViewClient extends WebViewClient {
    /**
     * Activity whose flags, views and helpers every callback reads and writes.
     */
    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        // Subframe navigations, such as iframes, return false so the WebView loads them itself
        // without routing.
        if (!request.isForMainFrame()) return false;
        Uri uri = request.getUrl();
        Intrinsics.checkNotNullExpressionValue(uri, "getUrl(...)");
        // A true result from routeUri cancels the WebView's own load, and false lets it proceed.
        return MainActivity.routeUri(this.activity, uri);
    }

    /**
     * String-based overload used by older platforms. It has no main-frame flag, so every URL it
     * receives is routed.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Uri uri = Uri.parse(url);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
        return MainActivity.routeUri(this.activity, uri);
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Intrinsics.checkNotNullParameter(view, "view");
        // With no URL there is nothing to classify.
        if (url == null) return;
        MainActivity activity = this.activity;
        // Signed-in users skip the refresh here. onPageFinished still refreshes on internal pages
        // whatever the sign-in state.
        if (activity.signedIn) return;
        Uri uri = Uri.parse(url);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
        // History updates also fire for navigations within a page that never reach onPageFinished,
        // so internal pages refresh location here too.
        if (MainActivity.isInternalUrl(uri)) {
            activity.refreshLocation(false);
        }
    }

    @Override
    public final void onPageCommitVisible(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        MainActivity activity = this.activity;
        // A committed page lets the splash go. The script is injected here and again in
        // onPageFinished.
        activity.pageReady = true;
        // The null callback discards whatever the script returns.
        view.evaluateJavascript(activity.injectedScript, null);
    }

    /**
     * Shared failure path. loadFailed stays true until the next onPageStarted, which keeps
     * onPageFinished from hiding the offline view.
     */
    public final void onLoadFailed(String url) {
        // Both error overloads funnel into this method, so the failure handling stays identical
        // across API levels.
        MainActivity activity = this.activity;
        activity.loadFailed = true;
        activity.pageReady = true;
        // Throws if the activity has not yet assigned its swipe view.
        SwipeRefreshLayout swipeRefreshLayout = activity.swipeRefreshLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        activity.errorUrl = url;
        // Decides whether the failure looks like a lost connection, which decides the second
        // argument passed to setOfflineVisible.
        Object systemService = activity.getSystemService("connectivity");
        ConnectivityManager connectivityManager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        boolean connected = false;
        if (connectivityManager != null) {
            // On API 23 and later the active network must report the internet capability. Older
            // versions use the deprecated NetworkInfo connected state.
            if (Build.VERSION.SDK_INT >= 23) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                }
            } else {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    connected = true;
                }
            }
        } else {
            // Without a ConnectivityManager the device is treated as connected, so the offline
            // view shows without the no-connection flag.
            connected = true;
        }
        // The second argument is !connected. For example, with no active network, connected stays
        // false and the call becomes setOfflineVisible(true, true).
        activity.setOfflineVisible(true, !connected);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Intrinsics.checkNotNullParameter(view, "view");
        // From API 23 on, the request-based overload below reports errors, so skipping here keeps
        // a failure from being handled twice.
        if (Build.VERSION.SDK_INT < 23) {
            onLoadFailed(failingUrl);
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(error, "error");
        // Failed subresources such as images or scripts are ignored. Only a failed main document
        // shows the offline view.
        if (request.isForMainFrame()) {
            onLoadFailed(request.getUrl().toString());
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(error, "error");
        // Cancelling stops the load rather than proceeding past the certificate error. The user
        // only sees the toast.
        handler.cancel();
        MainActivity activity = this.activity;
        String string = activity.getString(R.string.msg_tls_error);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        activity.showToast(string);
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(detail, "detail");
        // Returning true tells the WebView the crash was handled, so the app process is not
        // killed. The activity is restarted instead.
        this.activity.recreate();
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Intrinsics.checkNotNullParameter(view, "view");
        MainActivity activity = this.activity;
        // Each load starts with a clean failure state. An error later in the same load sets the
        // flag again before onPageFinished runs.
        activity.loadFailed = false;
        View progress = activity.progress;
        if (progress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        MainActivity activity = this.activity;
        activity.pageReady = true;
        SwipeRefreshLayout swipeRefreshLayout = activity.swipeRefreshLayout;
        if (swipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("swipe");
            throw null;
        }
        swipeRefreshLayout.setRefreshing(false);
        View progress = activity.progress;
        if (progress == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        progress.setVisibility(View.GONE);
        // Injected again because onPageCommitVisible exists only from API 23 and may not run for
        // every load.
        view.evaluateJavascript(activity.injectedScript, null);
        // onPageFinished also fires after a failed load. The flag keeps the offline view showing
        // in that case.
        if (!activity.loadFailed) {
            activity.setOfflineVisible(false, true);
        }
        // Writes in-memory cookies to persistent storage so they survive the app process ending.
        CookieManager.getInstance().flush();
        if (url == null) return;
        Uri uri = Uri.parse(url);
        Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
        // Unlike doUpdateVisitedHistory, this refresh runs whether or not the user is signed in.
        if (MainActivity.isInternalUrl(uri)) {
            activity.refreshLocation(false);
        }
    }
}
