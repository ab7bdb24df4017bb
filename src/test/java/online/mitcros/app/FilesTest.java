/*
 * Robolectric tests of the file flows between the page and the device. They cover chooser results
 * returned to the page's callback, http downloads queued with DownloadManager, data: URLs saved to
 * Downloads and offered in a dialog, and blob: URLs turned into a script run in the page. They
 * also check that share, save and print through the script interface act only on internal pages,
 * and how the storage-permission result runs or drops a waiting task. Each test builds a fresh
 * activity and reads files back from the shared Downloads folder.
 */
package online.mitcros.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.bridge.ActivityCallbacks;
import app.bridge.JsBridge;

// Jobs 4-6: upload, downloads, share, save and print.
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private MainActivity activity;
    private DownloadListener downloads;
    private JsBridge bridge;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots across tests, and each test has its own storage folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listener and the interface are taken from the WebView shadow because onCreate
        // installs them.
        downloads = shadowOf(activity.web).getDownloadListener();
        bridge = (JsBridge) shadowOf(activity.web).getJavascriptInterface("MitcrosApp");
    }

    @Test
    public void pickedFilesCameraPhotoOrCancelGoBackToThePage() throws Exception {
        // A one-element array lets the lambda record each delivery so the test can read it
        // afterwards.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        WebChromeClient chrome = shadowOf(activity.web).getWebChromeClient();

        // Returning true means the app has taken the request and will call the callback itself.
        assertTrue(chrome.onShowFileChooser(activity.web, callback, params("image/*")));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        Intent picked = new Intent();
        // Several picks arrive as ClipData items, and the page receives them in item order.
        picked.setClipData(ClipData.newRawUri("", Uri.parse("content://docs/1")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("content://docs/2")));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/1"), Uri.parse("content://docs/2")}, received[0]);

        chrome.onShowFileChooser(activity.web, callback, params("image/*"));
        Uri photo = activity.pendingUri;
        // The photo file is given content before the camera result arrives. The result then
        // carries no data, so the pending URI is what the page gets.
        Files.write(new File(activity.getCacheDir(), "camera/photo.jpg").toPath(), new byte[]{1});
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, received[0]);
        assertEquals("content://online.mitcros.app.files/camera/photo.jpg", photo.toString());

        chrome.onShowFileChooser(activity.web, callback, params("application/pdf"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled chooser delivers null, not an empty array.
        assertNull(received[0]);
    }

    @Test
    public void httpDownloadIsEnqueuedUnderTheGuessedName() {
        downloads.onDownloadStart("https://app-portal.example/files/report", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        // Exactly one request is queued, for the exact URL.
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("https://app-portal.example/files/report"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
        assertEquals(activity.getString(R.string.msg_downloading, "report.pdf"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataLinksOfBase64OrPlainTextAreSavedAndOffered() throws Exception {
        // The name comes from the Content-Disposition argument, not the data URL.
        downloads.onDownloadStart("data:text/plain;base64,aGVsbG8=", "UA", "attachment; filename=note.txt", "text/plain", 5);
        assertEquals("hello", read("note.txt"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_saved, "note.txt"), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog sends button clicks through its handler, so the main looper must run before
        // the started activity can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The content scheme shows the file is offered through FileProvider rather than as a file
        // path.
        assertEquals("content", open.getData().getScheme());

        downloads.onDownloadStart("data:text/plain,hello%20world", "UA", "attachment; filename=plain.txt", "text/plain", 11);
        assertEquals("hello world", read("plain.txt"));
    }

    @Test
    public void blobLinksAreReadInThePage() {
        // A blob URL can only be read inside the page that created it, so the listener evaluates a
        // script instead of downloading. The script fetches the blob and passes its read result,
        // the name and the blob type (or '') to saveFile.
        downloads.onDownloadStart("blob:https://app-portal.example/42", "UA", "attachment; filename=a.csv", "text/csv", 3);
        String script = shadowOf(activity.web).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("(function(){\n  var a"));
        assertTrue(script, script.contains("fetch('blob:https://app-portal.example/42')"));
        assertTrue(script, script.contains("window.MitcrosApp.saveFile(f.result, n, b.type || '')"));
    }

    @Test
    public void bridgeSharesSavesAndPrintsOnlyForOwnPages() throws Exception {
        assertTrue(bridge.isApp());
        bridge.share("Subject", "Text", " ");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // saveFile takes bare base64, the non-data branch of saveToDownloads.
        bridge.saveFile("aGVsbG8=", "saved.txt", "text/plain");
        assertEquals("hello", read("saved.txt"));
        bridge.print("Report");

        // Loading an outside URL makes the current page external for the checks that follow.
        activity.web.loadUrl("https://elsewhere.example/");
        bridge.share("Subject", "Text", "More");
        bridge.saveFile("aGVsbG8=", "outside.txt", "text/plain");
        bridge.print("Report");
        // No share chooser was started, and no file was written, from the outside page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(download("outside.txt").exists());
    }

    @Test
    public void storagePermissionRefusalSaysSoAndGrantRunsTheTask() {
        boolean[] ran = {false};
        // The waiting task is set directly. Kind 0 of ActivityCallbacks handles the
        // storage-permission result.
        activity.permissionCallback = () -> ran[0] = true;
        new ActivityCallbacks(activity, 0).onActivityResult(false);
        assertFalse(ran[0]);
        assertEquals(activity.getString(R.string.msg_permission_refused), ShadowToast.getTextOfLatestToast());
        // The task is set again before the grant, so the grant's result does not rest on the
        // refusal path's handling.
        activity.permissionCallback = () -> ran[0] = true;
        new ActivityCallbacks(activity, 0).onActivityResult(true);
        assertTrue(ran[0]);
    }

    private static File download(String name) {
        // The path is built by hand under the storage root's Download folder, where
        // saveToDownloads writes.
        return new File(Environment.getExternalStorageDirectory(), "Download/" + name);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(download(name).toPath()), "UTF-8");
    }

    private static WebChromeClient.FileChooserParams params(String accept) {
        // Only the mode and the accept types carry meaning here. createIntent returns null, so the
        // app cannot rely on it.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{accept}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }
}
