/*
 * Connects the WebView to the activity's progress bar, its window routing and the system file
 * picker. Progress updates set pageReady, which SplashKeepCondition reads, and hide the bar at
 * completion. A file input stores WebView's callback in filePathCallback and, when images may be
 * accepted, stores a camera output URI in pendingUri. It then launches a chooser through
 * fileChooserLauncher; ActivityCallbacks case 2 reads those same two fields to answer the page.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

public final class AppChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public AppChromeClient(MainActivity mainActivity) {
        super();
        this.activity = mainActivity;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(message, "resultMsg");
        // The hit test gives the URL of the link under the touch; a hit without one yields null
        // and nothing is loaded.
        String extra = webView.getHitTestResult().getExtra();
        // routeUri returning true means the activity handled the URI itself; otherwise the link
        // opens in this same WebView.
        if (extra != null && !MainActivity.routeUri(this.activity, Uri.parse(extra))) {
            webView.loadUrl(extra);
        }

        // Returning false tells WebView that no new window was created, so resultMsg is never
        // sent.
        return false;
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        Intrinsics.checkNotNullParameter(webView, "view");
        LinearProgressIndicator linearProgressIndicator = this.activity.progress;
        if (linearProgressIndicator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
        linearProgressIndicator.setProgressCompat(newProgress, true);
        // From 70% on the page counts as ready, which lets SplashKeepCondition release the splash
        // screen early; nothing here sets it back to false.
        if (newProgress >= 70) {
            this.activity.pageReady = true;
        }
        if (newProgress >= 100) {
            linearProgressIndicator = this.activity.progress;
            if (linearProgressIndicator == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            }
            linearProgressIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(valueCallback, "callback");
        Intrinsics.checkNotNullParameter(fileChooserParams, "params");
        MainActivity mainActivity = this.activity;
        ValueCallback<Uri[]> previousCallback = mainActivity.filePathCallback;
        // A callback left over from an earlier chooser is answered with null before it is
        // replaced, so each callback gets exactly one answer.
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        mainActivity.filePathCallback = valueCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        Intrinsics.checkNotNullExpressionValue(acceptTypes, "getAcceptTypes(...)");

        StringBuilder joined = new StringBuilder();
        joined.append("");
        int count = 0;
        for (String type : acceptTypes) {
            if (++count > 1) {
                joined.append(",");
            }
            StringsKt.appendElement(joined, type, null);
        }
        joined.append("");

        Locale locale = Locale.ROOT;
        String lowerCase = joined.toString().toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        // Offer the camera when images (or anything) are accepted
        boolean offerCamera = StringsKt.isBlank(lowerCase) || StringsKt.contains(lowerCase, "image", false) || StringsKt.contains(lowerCase, "*/*", false);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");

        intent.addCategory("android.intent.category.OPENABLE");
        String[] acceptTypes2 = fileChooserParams.getAcceptTypes();
        Intrinsics.checkNotNullExpressionValue(acceptTypes2, "getAcceptTypes(...)");
        ArrayList<String> trimmedTypes = new ArrayList<>(acceptTypes2.length);
        for (String type : acceptTypes2) {
            Intrinsics.checkNotNull(type);
            trimmedTypes.add(StringsKt.trim(type).toString());
        }

        ArrayList<String> mimeTypes = new ArrayList<>();
        for (String type : trimmedTypes) {
            if (type.length() > 0 && type.indexOf('/', 0) >= 0) {
                mimeTypes.add(type);
            }
        }
        intent.setType(mimeTypes.size() == 1 ? mimeTypes.get(0) : "*/*");
        if (mimeTypes.size() > 1) {
            intent.putExtra("android.intent.extra.MIME_TYPES", mimeTypes.toArray(new String[0]));
        }
        if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        ArrayList<Intent> extraIntents = new ArrayList<>();
        if (offerCamera) {
            try {
                File cameraDir = new File(mainActivity.getCacheDir(), "camera");
                cameraDir.mkdirs();
                File photo = new File(cameraDir, "photo.jpg");
                // Deleting the previous photo lets ActivityCallbacks treat an existing, non-empty
                // file as a fresh capture.
                if (photo.exists()) {
                    photo.delete();
                }

                // The authority is the package name plus ".files"; if getUriForFile throws, the
                // catch clears pendingUri and no camera choice is added.
                Uri photoUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".files", photo);
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", photoUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intrinsics.checkNotNullExpressionValue(captureIntent, "addFlags(...)");

                // The capture intent is listed only if some app can handle it, but pendingUri is
                // set either way.
                if (captureIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
                    extraIntents.add(captureIntent);
                }
                mainActivity.pendingUri = photoUri;
            } catch (Exception e) {
                mainActivity.pendingUri = null;
            }
        }

        Intent chooser = Intent.createChooser(intent, mainActivity.getString(R.string.file_chooser_title));
        // Camera intents appear in the chooser as extra initial entries beside the content
        // pickers.
        if (!extraIntents.isEmpty()) {
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", extraIntents.toArray(new Intent[0]));
        }
        try {
            ActivityResultLauncher<Intent> launcher = mainActivity.fileChooserLauncher;
            Intrinsics.checkNotNull(chooser);
            launcher.launch(chooser);
            return true;
        } catch (Exception e2) {
            // If launching throws, the callback is cleared and answered with null so the page's
            // input is not left waiting; true is still returned because the callback has been
            // consumed.
            mainActivity.filePathCallback = null;
            valueCallback.onReceiveValue(null);
            return true;
        }
    }
}
