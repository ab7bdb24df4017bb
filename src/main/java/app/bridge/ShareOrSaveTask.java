/*
 * Runs a JsBridge share or save request on the UI thread, chosen by kind. Share builds an
 * ACTION_SEND plain-text intent and starts it through a chooser. Save passes an OpenFileTask to
 * the activity's storage permission request. The field meanings depend on kind. For share, data is
 * the subject, primary the text and secondary the extra. For save, data is the base64 content,
 * primary the file name and secondary the MIME type.
 */
package app.bridge;

import android.content.Intent;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

public final class ShareOrSaveTask implements Runnable {
    // 0 = share, otherwise save a file
    public final int kind;
    public final JsBridge bridge;
    public final String data;
    public final String primary;
    public final String secondary;

    public ShareOrSaveTask(JsBridge bridge, String data, String primary, String secondary, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.data = data;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.bridge.activity;
                // Requests from non-internal pages are dropped without any feedback.
                if (activity.isCurrentUrlInternal()) {
                    String text = this.primary;
                    String extra = null;
                    // Text and extra that are null or blank are dropped. parts
                    // then holds zero to two entries, text first.
                    if (text == null || StringsKt.isBlank(text)) {
                        text = null;
                    }
                    String secondary = this.secondary;
                    if (secondary != null && !StringsKt.isBlank(secondary)) {
                        extra = secondary;
                    }
                    ArrayList<String> parts = new ArrayList<>();
                    for (String part : new String[]{text, extra}) {
                        if (part != null) {
                            parts.add(part);
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    // Joins with a newline and no prefix, postfix or limit. For example, text "Hi"
                    // and extra "link" give "Hi\nlink", and if both are dropped the shared text is
                    // empty.
                    CollectionsKt.joinTo(parts, sb, "\n", "", "", -1, "...", null);
                    String string = sb.toString();
                    Intent intent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", string);
                    Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
                    String subject = this.data;
                    // A null or blank subject leaves the intent without a subject extra.
                    if (subject != null && !StringsKt.isBlank(subject)) {
                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                    }
                    Intent createChooser = Intent.createChooser(intent, activity.getString(R.string.action_share));
                    Intrinsics.checkNotNullExpressionValue(createChooser, "createChooser(...)");
                    // The chooser is titled with the share action string.
                    activity.startActivitySafely(createChooser);
                }
                return;
            default:
                MainActivity activity2 = this.bridge.activity;
                String fileName = this.primary;
                if (fileName == null) {
                    fileName = "download";
                }
                // The default name is applied before this check, so on non-internal pages it goes
                // unused.
                if (activity2.isCurrentUrlInternal()) {
                    // The content, name and MIME type pass unchanged to OpenFileTask, which is
                    // handed to the permission request rather than run directly.
                    activity2.requestStoragePermission(new OpenFileTask(activity2, this.data, fileName, this.secondary));
                    return;
                }
                return;
        }
    }
}
