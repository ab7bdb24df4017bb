/*
 * Saves a data URL download into the Downloads area through Downloads.saveToDownloads, then passes
 * a "saved" message and the returned Intent to the activity. Any exception from saving or from
 * building the message is caught and shown as a failure toast, so the task returns Unit whatever
 * the outcome.
 */
package app.bridge;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

public final class OpenFileTask implements Function0 {
    public final MainActivity activity;
    public final String url;
    public final String fileName;
    public final String mimeType;

    public OpenFileTask(MainActivity mainActivity, String url, String fileName, String mimeType) {
        this.activity = mainActivity;
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    @Override
    public final Object invoke() {
        Intent intent;
        String message;
        MainActivity mainActivity = this.activity;
        try {
            intent = Downloads.saveToDownloads(mainActivity, this.url, this.fileName, this.mimeType);
            // The file name fills the msg_saved string's format argument.
            message = mainActivity.getString(R.string.msg_saved, this.fileName);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            mainActivity.showDownloadResult(message, intent);
        } catch (Exception e) {
            message = mainActivity.getString(R.string.msg_download_failed);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            mainActivity.showToast(message);
        }
        return Unit.INSTANCE;
    }
}
