/*
 * Turns WebView download requests into app actions, choosing by URL scheme. A blob: URL can be
 * read only inside the page, so a script is injected that fetches the blob, reads it as a data URL
 * and hands it with a file name and type to the page's MitcrosApp.saveFile bridge. A data: URL
 * becomes an OpenFileTask and any other URL an UrlDownloadTask, each handed to
 * requestStoragePermission rather than run directly.
 */
package app.bridge;

import android.webkit.DownloadListener;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import online.mitcros.app.MainActivity;

public final class WebDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public WebDownloadListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        MainActivity mainActivity = this.activity;
        if (url.startsWith("blob:")) {
            WebView webView = mainActivity.web;
            if (webView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }

            // Blob URLs can only be read inside the page: fetch the blob there and pass it to the app's JS bridge
            String blobScript = "\n        (function(){\n          var a = document.querySelector('a[href=\"" + url + "\"]');\n          var n = (a && a.getAttribute('download')) || '" + StringsKt.replace(MainActivity.guessDownloadName(contentDisposition, mimeType), "'", "", false) + "';\n          fetch('" + url + "').then(function(r){ return r.blob(); }).then(function(b){\n            var f = new FileReader();\n            f.onloadend = function(){ window.MitcrosApp.saveFile(f.result, n, b.type || ''); };\n            f.readAsDataURL(b);\n          });\n        })();\n    ";
            Intrinsics.checkNotNullParameter(blobScript, "<this>");

            // Strip the common indentation and the blank first and last lines of the script
            Iterator lineIterator = StringsKt.lineSequence(blobScript).iterator();
            List lines;
            // The script's lines are gathered into a list, with zero and one line handled without
            // building an ArrayList.
            if (!lineIterator.hasNext()) {
                lines = CollectionsKt.emptyList();
            } else {
                Object first = lineIterator.next();
                if (!lineIterator.hasNext()) {
                    lines = CollectionsKt.listOf(first);
                } else {
                    ArrayList allLines = new ArrayList();
                    allLines.add(first);
                    while (lineIterator.hasNext()) {
                        allLines.add(lineIterator.next());
                    }
                    lines = allLines;
                }
            }

            // Only non-blank lines count toward the common indent.
            ArrayList nonBlank = new ArrayList();
            Iterator lineIt = lines.iterator();
            while (lineIt.hasNext()) {
                Object next = lineIt.next();
                String line = (String) next;
                if (!StringsKt.isBlank(line)) {
                    nonBlank.add(next);
                }
            }
            ArrayList indents = new ArrayList(nonBlank.size());
            Iterator it = nonBlank.iterator();
            while (it.hasNext()) {
                String line = (String) it.next();
                int length = line.length();
                // Counts leading whitespace; an all-whitespace line would give -1, mapped to its
                // length, but blank lines were already filtered out.
                int indent = 0;
                while (true) {
                    if (indent >= length) {
                        indent = -1;
                        break;
                    }
                    char ch = line.charAt(indent);
                    if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                        break;
                    } else {
                        indent++;
                    }
                }
                if (indent == -1) {
                    indent = line.length();
                }

                indents.add(Integer.valueOf(indent));
            }

            Iterator it2 = indents.iterator();
            Comparable min = null;
            // Smallest indent, e.g. lines indented 8 and 10 give 8; with no lines min stays null
            // and 0 is cut.
            if (it2.hasNext()) {
                min = (Comparable) it2.next();
                while (it2.hasNext()) {
                    Comparable comparable = (Comparable) it2.next();
                    if (min.compareTo(comparable) > 0) {
                        min = comparable;
                    }
                }
            }

            Integer minIndent = (Integer) min;
            int indentToCut = minIndent != null ? minIndent : 0;
            int scriptLength = blobScript.length();

            int lastIndex = lines.size() - 1;
            ArrayList kept = new ArrayList();
            int index = 0;
            for (Object obj : lines) {
                int nextIndex = index + 1;
                if (index < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                String line = (String) obj;

                // The script starts with "\n" and ends with "\n    ", so its empty first line and
                // blank last line are dropped; blank lines in between are kept.
                if ((index == 0 || index == lastIndex) && StringsKt.isBlank(line)) {
                    line = null;
                } else {
                    Intrinsics.checkNotNullParameter(line, "<this>");

                    if (indentToCut < 0) {
                        throw new IllegalArgumentException("Requested character count " + indentToCut + " is less than zero.");
                    }
                    int cut = line.length();
                    // The cut is capped at the line's length, so a line shorter than the common
                    // indent becomes empty instead of throwing.
                    if (indentToCut <= cut) {
                        cut = indentToCut;
                    }
                    String substring = line.substring(cut);
                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");

                    line = substring;
                }

                if (line != null) {
                    kept.add(line);
                }
                index = nextIndex;
            }


            StringBuilder script = new StringBuilder(scriptLength);
            // Lines are joined with "\n" and no prefix, suffix or limit; the builder is sized to
            // the original script length.
            CollectionsKt.joinTo(kept, script, "\n", "", "", -1, "...", null);

            String scriptText = script.toString();

            // The script's result is ignored; saving continues in the page through the bridge.
            webView.evaluateJavascript(scriptText, null);
            return;
        }

        if (url.startsWith("data:")) {
            String fileName = MainActivity.guessDownloadName(contentDisposition, mimeType);


            // A data: URL is saved only while the current page is internal; otherwise the request
            // ends silently.
            if (!mainActivity.isCurrentUrlInternal()) {
                return;
            }
            mainActivity.requestStoragePermission(new OpenFileTask(mainActivity, url, fileName, mimeType));
            return;
        }

        // Any other scheme goes to the system download path with the original user agent and
        // headers.
        mainActivity.requestStoragePermission(new UrlDownloadTask(mainActivity, url, userAgent, contentDisposition, mimeType));
    }
}
