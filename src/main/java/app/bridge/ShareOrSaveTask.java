package app.bridge;

import android.content.Intent;

import java.util.ArrayList;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

/**
 * Runs share and save requests from JsBridge on the UI thread. Kind 0 needs an internal current
 * page, and so does saving.
 */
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
                if (activity.isCurrentUrlInternal()) {
                    String text = this.primary;
                    String extra = null;
                    // Text and extra that are null or fail the c1.h_2.o0 check are dropped. parts
                    // then holds zero to two entries, text first.
                    if (text == null || c1.h_2.o0(text)) {
                        text = null;
                    }
                    String secondary = this.secondary;
                    if (secondary != null && !c1.h_2.o0(secondary)) {
                        extra = secondary;
                    }
                    ArrayList<String> parts = new ArrayList<>();
                    for (String part : new String[]{text, extra}) {
                        if (part != null) {
                            parts.add(part);
                        }
                    }
                    StringBuilder sb = new StringBuilder();
                    O0.d_2.B0(parts, sb, "\n", "", "", "...", null);
                    String string = sb.toString();
                    Intent intent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", string);
                    V0.c.d(intent, "putExtra(...)");
                    String subject = this.data;
                    // The subject is added only when present. The chooser still opens when both
                    // text parts were dropped.
                    if (subject != null && !c1.h_2.o0(subject)) {
                        intent.putExtra("android.intent.extra.SUBJECT", subject);
                    }
                    Intent createChooser = Intent.createChooser(intent, activity.getString(R.string.action_share));
                    V0.c.d(createChooser, "createChooser(...)");
                    // A chooser is shown even when the user has a default share target.
                    activity.startActivitySafely(createChooser);
                }
                return;
            default:
                MainActivity activity2 = this.bridge.activity;
                String fileName = this.primary;
                // A null file name becomes "download". Data and MIME type pass through unchanged
                // to OpenFileTask, via requestStoragePermission.
                if (fileName == null) {
                    fileName = "download";
                }
                if (activity2.isCurrentUrlInternal()) {
                    activity2.requestStoragePermission(new OpenFileTask(activity2, this.data, fileName, this.secondary));
                    return;
                }
                return;
        }
    }
}
