/*
 * Saves downloaded content into the shared Downloads folder by one of two paths. enqueueDownload
 * passes an http(s) URL to the system DownloadManager, adding the page's user agent and cookies,
 * and returns the file name it guessed. saveToDownloads decodes a data: URL or a bare base64
 * string in memory and writes the bytes itself. It then returns a VIEW intent for a FileProvider
 * content URI, with read permission granted to the receiver. Neither method keeps state between
 * calls.
 */
package app.bridge;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import online.mitcros.app.MainActivity;

// Downloads and saved files.
public final class Downloads {
    private Downloads() {
    }

    // Hands an http(s) download to the DownloadManager, with the page's cookies, and returns the
    // name it is saved under in Downloads.
    public static String enqueueDownload(MainActivity activity, String url, String userAgent, String contentDisposition, String mimeType) {
        // guessFileName prefers the Content-Disposition name, so `attachment;
        // filename="report.pdf"` yields report.pdf whatever the URL path ends with.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setMimeType(mimeType)
                .addRequestHeader("User-Agent", userAgent)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // Copying the WebView's cookies lets the download use the page's session. When there are
        // no cookies for the URL, getCookie gives null and the header is left out.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            request.addRequestHeader("Cookie", cookies);
        }
        ((DownloadManager) activity.getSystemService("download")).enqueue(request);
        return fileName;
    }

    // Writes a data: URL, or bare base64, to Downloads as fileName and returns the intent that
    // opens it.
    public static Intent saveToDownloads(MainActivity activity, String url, String fileName, String mimeType) throws IOException {
        byte[] bytes;
        if (url.startsWith("data:")) {
            // Only the text before the first comma is header. "data:text/plain;base64,..." ends in
            // ";base64" and is base64-decoded, while "data:text/plain,hello%20world" is
            // percent-decoded to "hello world" and stored as UTF-8.
            int comma = url.indexOf(',');
            String payload = url.substring(comma + 1);
            bytes = url.substring(0, comma).endsWith(";base64") ? Base64.decode(payload, Base64.DEFAULT)
                    : Uri.decode(payload).getBytes(StandardCharsets.UTF_8);
        } else {
            // Any other input is treated as raw base64 text.
            bytes = Base64.decode(url, Base64.DEFAULT);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is ignored; it is false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, fileName);
        // An existing file of the same name is overwritten. The stream is closed even when the
        // write fails, and the IOException goes to the caller.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // getUriForFile throws IllegalArgumentException when the file is outside the roots
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
        // With no MIME type given, the type is asked of the content resolver for the new URI.
        String type = mimeType == null || mimeType.isEmpty() ? activity.getContentResolver().getType(uri) : mimeType;
        // The read-grant flag lets the viewing app open the content URI without storage permission
        // of its own.
        return new Intent("android.intent.action.VIEW").setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
