/*
 * Robolectric tests of the shell's start-up, link routing and failure handling. They check the
 * home load with JavaScript, the script interface, the clients and the download listener, and the
 * splash hold released by load progress. They also check the injected flag script,
 * pull-to-refresh, and which links stay in the WebView or go to another app. The rest cover
 * subresource versus main-frame errors, offline retry depending on connectivity, and cancelling
 * TLS errors. The WebViewClient is taken from the WebView shadow and called directly.
 */
package online.mitcros.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import app.bridge.AppChromeClient;
import app.bridge.AppWebViewClient;
import app.bridge.JsBridge;
import app.bridge.WebDownloadListener;

// Jobs 1-3: the start, links and load failures.
@RunWith(RobolectricTestRunner.class)
public class PageShellTest {
    private MainActivity activity;
    private WebView web;
    private AppWebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.web;
        client = (AppWebViewClient) shadowOf(web).getWebViewClient();
    }

    @Test
    public void startLoadsThePortalWithBridgeClientsSplashAndRefresh() throws Exception {
        ShadowWebView shadow = shadowOf(web);
        System.out.println("MainActivity loaded " + shadow.getLastLoadedUrl());
        assertEquals("https://app-portal.example/", shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadow.getJavascriptInterface("MitcrosApp") instanceof JsBridge);
        assertTrue(shadow.getWebChromeClient() instanceof AppChromeClient);
        assertTrue(shadow.getDownloadListener() instanceof WebDownloadListener);

        // The splash holds the first frame until the page is 70 % loaded.
        assertTrue(activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());
        shadow.getWebChromeClient().onProgressChanged(web, 70);
        assertEquals(70, activity.progress.getProgress());
        assertFalse(activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnPreDraw());

        client.onPageCommitVisible(web, "https://app-portal.example/");
        // Commit-visible evaluates the injected flag script exactly as stored on the activity.
        assertEquals(activity.injectedScript, shadow.getLastEvaluatedJavascript());

        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the field
        // and fires it, and one WebView reload is expected.
        java.lang.reflect.Field listener = activity.swipeRefreshLayout.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefreshLayout)).onRefresh();
        assertEquals(1, shadow.getReloadInvocations());
    }

    @Test
    public void ownPagesStayAndOtherSitesAndSchemesGoToAnotherApp() {
        // A false return lets the WebView load the URL itself, here for a subdomain and for plain
        // http.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.app-portal.example/orders"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://app-portal.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An outside host, a tel: link and ftp on the portal host each return true and start
        // ACTION_VIEW with exactly that URI.
        for (String url : new String[]{"https://elsewhere.example/", "tel:+100200", "ftp://app-portal.example/f"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(web, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
        // Subframes stay in the WebView, wherever they point.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/frame", false)));

        // onCreateWindow finds the link target through the hit-test result. An outside target
        // starts another app, and an internal one loads in the same WebView.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://elsewhere.example/new"));
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, android.os.Message.obtain());
        assertEquals(Uri.parse("https://elsewhere.example/new"), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://app-portal.example/new"));
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, android.os.Message.obtain());
        assertEquals("https://app-portal.example/new", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedMainFrameShowsOfflineViewAndRetryReloadsOnceOnline() {
        View offline = activity.findViewById(R.id.offline);
        TextView text = activity.findViewById(R.id.offline_text);
        // A subresource failure leaves the offline view hidden.
        client.onReceivedError(web, request("https://app-portal.example/img.png", false), error());
        assertEquals(View.GONE, offline.getVisibility());

        // The default shadow network has no internet capability, so a main-frame failure shows the
        // no-connection text. Retry then only toasts, and the last load is still the home page
        // from start-up.
        client.onReceivedError(web, request("https://app-portal.example/orders", true), error());
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(activity.getString(R.string.offline_no_connection), text.getText().toString());
        activity.findViewById(R.id.retry).performClick();
        assertEquals(activity.getString(R.string.offline_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals("https://app-portal.example/", shadowOf(web).getLastLoadedUrl());

        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        // Adding the internet capability to the active network turns the text into the page-failed
        // message, and retry reloads the failed URL.
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online);
        client.onReceivedError(web, request("https://app-portal.example/orders", true), error());
        assertEquals(activity.getString(R.string.offline_page_failed), text.getText().toString());
        activity.findViewById(R.id.retry).performClick();
        assertEquals("https://app-portal.example/orders", shadowOf(web).getLastLoadedUrl());

        // A finish after the failure keeps the view; the next good load hides it.
        client.onPageFinished(web, "https://app-portal.example/orders");
        assertEquals(View.VISIBLE, offline.getVisibility());
        client.onPageStarted(web, "https://app-portal.example/orders", null);
        client.onPageFinished(web, "https://app-portal.example/orders");
        assertEquals(View.GONE, offline.getVisibility());
    }

    @Test
    public void tlsErrorCancelsWithAToast() {
        boolean[] cancelled = {false};
        // The handler records cancel, so the test can see the error was cancelled rather than
        // allowed to proceed.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // The null certificate is cast to choose the SslError constructor that takes a
        // certificate.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://app-portal.example/"));
        assertTrue(cancelled[0]);
        assertEquals(activity.getString(R.string.msg_tls_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fake request in which only the URL and the main-frame flag vary; other fields are fixed
     * values.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Fixed error whose code and text stay the same in every case. The tests show the offline text
     * following connectivity, not this error.
     */
    static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }
}
