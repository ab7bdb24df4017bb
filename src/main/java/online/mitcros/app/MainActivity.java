/*
 * Hosts the web portal in a WebView, and holds the state and helpers that the bridge classes built
 * with this activity work on. onCreate holds the first frame until a splash condition clears,
 * registers the file-chooser, location-permission and storage-permission launchers, wires the
 * offline and gate buttons, and configures the WebView with JavaScript, a script interface,
 * clients and a download listener before loading the home page. Links are kept in the WebView only
 * when isInternalUrl accepts them, and other links go to another app. refreshLocation listens on
 * the enabled providers, guarded by permission, provider state, an in-flight flag and a minimum
 * interval. A shared finish task ends it on a good fix or at the timeout, and pushLocation sends
 * the result only to an internal page.
 */
package online.mitcros.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.splashscreen.SplashScreen;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Locale;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import app.bridge.ActivityCallbacks;
import app.bridge.AllowedHosts;
import app.bridge.AppChromeClient;
import app.bridge.AppWebViewClient;
import app.bridge.GateClickListener;
import app.bridge.JsBridge;
import app.bridge.LocationDialogClickListener;
import app.bridge.LocationFinishTask;
import app.bridge.LocationUpdates;
import app.bridge.PrefsProvider;
import app.bridge.SplashKeepCondition;
import app.bridge.WebDownloadListener;

public final class MainActivity extends ComponentActivity {
    /**
     * Start page, and the page reloadWhenOnline loads when no failed URL was recorded.
     */
    public static final String HOME = "https://app-portal.example/";
    // A location fix is not taken again within this time unless forced.
    static final long LOCATION_INTERVAL_MS = 60_000L;
    // Listening for a fix ends after this time with the best fix so far, or none.
    static final long LOCATION_TIMEOUT_MS = 15_000L;

    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Content URI that the tests see handed to the page when the camera returns with no result
     * data.
     */
    public Uri pendingUri;
    public Function0 prefsProvider;
    /**
     * Wall-clock time at which the last listening period started. It starts at 0, so the first
     * unforced refresh always passes the interval check.
     */
    public long lastLocationCheck;
    public boolean locationDenied;
    /**
     * True from the start of listening until the finish task runs. It stops a second refresh from
     * starting listeners while one is active.
     */
    public boolean locationInFlight;
    /**
     * Set before the dialog is shown, so repeated status calls made while it is open do not stack
     * a second dialog.
     */
    public boolean dialogShown;
    public boolean signedIn;
    public boolean gateEnabled;
    public boolean loadFailed;
    public boolean pageReady;
    /**
     * Task waiting on the storage-permission result. The tests show kind 0 of ActivityCallbacks
     * running it on a grant and showing a refusal toast otherwise.
     */
    public Function0 permissionCallback;
    public LinearProgressIndicator progress;
    public WebView web;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ActivityResultLauncher<Intent> fileChooserLauncher;
    public ActivityResultLauncher<String[]> locationPermissionLauncher;
    public ActivityResultLauncher<String> storageLauncher;
    public String errorUrl;
    // Tells the page, on each commit and finish, that it runs inside the app.
    public String injectedScript = "window.isMitcrosApp = true;";
    private View offline;
    private TextView offlineText;
    private View gate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        keepSplash(new SplashKeepCondition(this, System.currentTimeMillis()));
        prefsProvider = new PrefsProvider(this);
        // The Activity Result API needs launchers registered before the activity is started, which
        // is why this happens in onCreate. The number picks which result each callback handles.
        fileChooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityCallbacks(this, 2));
        locationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityCallbacks(this, 3));
        storageLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityCallbacks(this, 0));

        progress = findViewById(R.id.progress);
        swipeRefreshLayout = findViewById(R.id.swipe);
        web = findViewById(R.id.web);
        offline = findViewById(R.id.offline);
        offlineText = findViewById(R.id.offline_text);
        gate = findViewById(R.id.gate);
        // Kinds 0, 1 and 2 are the gate's enable and log-out buttons and the offline retry button.
        findViewById(R.id.gate_enable).setOnClickListener(new GateClickListener(this, 0));
        findViewById(R.id.gate_logout).setOnClickListener(new GateClickListener(this, 1));
        findViewById(R.id.retry).setOnClickListener(new GateClickListener(this, 2));

        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With multiple windows on, target-blank links reach the chrome client's onCreateWindow
        // instead of replacing the current page.
        settings.setSupportMultipleWindows(true);
        web.addJavascriptInterface(new JsBridge(this), "MitcrosApp");
        web.setWebViewClient(new AppWebViewClient(this));
        web.setWebChromeClient(new AppChromeClient(this));
        web.setDownloadListener(new WebDownloadListener(this));
        // Pull-to-refresh reloads whatever page is current, not the home page.
        swipeRefreshLayout.setOnRefreshListener(() -> web.reload());
        // The load comes after every client and listener is attached, so the first page's events
        // reach them.
        web.loadUrl(HOME);
    }

    // Holds the first frame back, showing the theme's splash background, while the condition holds.
    private void keepSplash(SplashScreen.KeepOnScreenCondition condition) {
        View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning false cancels this frame, so nothing is drawn while the condition
                // holds. The condition is checked again on each later draw attempt.
                if (condition.shouldKeepOnScreen()) {
                    return false;
                }
                // Once released, the listener removes itself so later frames skip the check.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    // True when the link was handed to another app instead of the WebView.
    public static boolean routeUri(MainActivity activity, Uri uri) {
        // Returns false so the WebView loads the URL itself.
        if (isInternalUrl(uri)) {
            return false;
        }
        // Returns true even when no app accepts the intent, because startActivitySafely drops the
        // failure.
        activity.startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    public static boolean isInternalUrl(Uri uri) {
        String scheme = uri.getScheme();
        // Only http and https count as internal, so an ftp link to an allowed host still leaves
        // the app. The host must be in the allowed set exactly.
        return ("https".equals(scheme) || "http".equals(scheme)) && AllowedHosts.allowedHosts.contains(uri.getHost());
    }

    public static String guessDownloadName(String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(null, contentDisposition, mimeType);
    }

    public boolean isCurrentUrlInternal() {
        // getUrl is null before any page has loaded, which counts as not internal.
        String url = web.getUrl();
        return url != null && isInternalUrl(Uri.parse(url));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void startActivitySafely(Intent intent) {
        try {
            // The failure is dropped without telling the caller.
            startActivity(intent);
        } catch (Exception e) {
            // No app takes the intent.
        }
    }

    public void setOfflineVisible(boolean visible, boolean noNetwork) {
        // The text is chosen even when the view is being hidden.
        offlineText.setText(noNetwork ? R.string.offline_no_connection : R.string.offline_page_failed);
        offline.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void reloadWhenOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean online;
        // From API 23 the active network must report the internet capability; a missing
        // capabilities object counts as offline. Older versions use the deprecated NetworkInfo
        // connectivity check.
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            online = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo info = manager.getActiveNetworkInfo();
            online = info != null && info.isConnected();
        }
        if (!online) {
            // When offline, only a toast is shown, nothing is loaded and the offline view stays.
            showToast(getString(R.string.offline_no_connection));
            return;
        }
        // Retries the failed main-frame URL if one was recorded, otherwise the home page.
        web.loadUrl(errorUrl != null ? errorUrl : HOME);
    }

    // Runs the task once writing to Downloads is allowed, asking for the permission where needed.
    public void requestStoragePermission(Function0 task) {
        // From API 29 the task runs at once without asking. Below 29 it runs at once only if the
        // permission is already held. Otherwise it waits in permissionCallback, and a second
        // request before the result replaces the first task.
        if (Build.VERSION.SDK_INT >= 29
                || checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            task.invoke();
            return;
        }
        permissionCallback = task;
        storageLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void showDownloadResult(String message, Intent intent) {
        // A null intent means there is nothing to open, so only a toast is shown. Otherwise a
        // dialog offers an Open button that starts the intent.
        if (intent == null) {
            showToast(message);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.action_open, (dialog, which) -> startActivitySafely(intent))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public boolean hasLocationPermission() {
        // Either fine or coarse permission is enough.
        return checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // While the page requires location, the gate stays until permission is granted and location is on.
    public void updateGate() {
        // The gate shows only while gateEnabled is set and either permission is missing or both
        // providers are off. When gateEnabled is false, the gate is always hidden.
        if (gateEnabled && !(hasLocationPermission() && isLocationEnabled())) {
            gate.setVisibility(View.VISIBLE);
        } else {
            hideGate();
        }
    }

    public void hideGate() {
        gate.setVisibility(View.GONE);
    }

    public void showLocationDialog() {
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        new AlertDialog.Builder(this)
                .setTitle(R.string.location_dialog_title)
                .setMessage(R.string.location_dialog_text)
                .setPositiveButton(R.string.action_allow, new LocationDialogClickListener(this, 0))
                .setNegativeButton(R.string.action_not_now, new LocationDialogClickListener(this, 1))
                .setCancelable(false)
                .show();
    }

    // Listens on the enabled providers until a fix within 30 m or the timeout, then pushes the best.
    public void refreshLocation(boolean force) {
        if (!hasLocationPermission() || !isLocationEnabled() || locationInFlight) {
            return;
        }
        long now = System.currentTimeMillis();
        // With LOCATION_INTERVAL_MS at 60 000, a listening period started at t=100 000 blocks
        // unforced calls until t=160 000. A forced call ignores the interval but not the in-flight
        // flag.
        if (!force && now - lastLocationCheck < LOCATION_INTERVAL_MS) {
            return;
        }
        // The time is stamped when listening starts, not when a fix arrives.
        lastLocationCheck = now;
        locationInFlight = true;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Mutable holders break the cycle between the listener and the finish task: the finish
        // task needs the listener in order to remove it, and the listener needs the finish task.
        // best keeps the best fix seen so far.
        Ref.ObjectRef listener = new Ref.ObjectRef();
        Ref.ObjectRef best = new Ref.ObjectRef();
        // Fixes and the timeout both arrive on the main thread, so the shared refs are touched
        // from one thread only.
        Handler handler = new Handler(Looper.getMainLooper());
        // Each refresh gets a fresh BooleanRef and its own refs, so an earlier listening period
        // cannot share state with this one.
        LocationFinishTask finish = new LocationFinishTask(new Ref.BooleanRef(), manager, listener, handler, new ActivityCallbacks(this, 1), best);
        listener.element = new LocationUpdates(best, finish);
        // Only enabled providers are asked. A minimum time of 0 and a distance of 0 deliver every
        // fix.
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 0L, 0f, (LocationListener) listener.element, Looper.getMainLooper());
        }
        // The timeout runs the same finish task. In the tests, an 80 m fix alone is pushed when
        // the timeout fires, and no fix at all pushes null.
        handler.postDelayed(finish::invoke, LOCATION_TIMEOUT_MS);
    }

    // Hands the fix, or null when none came, to an internal page.
    public void pushLocation(Location location, boolean flag) {
        // Pages outside the allowed hosts never receive coordinates.
        if (!isCurrentUrlInternal()) {
            return;
        }
        // Locale.ROOT keeps a '.' decimal separator on every device locale, so the JSON stays
        // valid. An accuracy of 25 is written as 25.0.
        String fix = location == null ? "null" : String.format(Locale.ROOT,
                "{\"latitude\":%.7f,\"longitude\":%.7f,\"accuracy\":%.1f}",
                location.getLatitude(), location.getLongitude(), location.getAccuracy());
        // The `&&` guard skips the call when the page has not defined the handler. The flag is
        // written as a bare true or false literal.
        web.evaluateJavascript("window.onAppLocation && window.onAppLocation(" + fix + ", " + flag + ");", null);
    }
}
