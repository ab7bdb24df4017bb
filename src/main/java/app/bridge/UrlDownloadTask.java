/*
 * Starts a regular URL download through Downloads.enqueueDownload and reports the outcome to the
 * user. The value returned by enqueueDownload fills the msg_downloading message, which goes to
 * showDownloadResult with no Intent. Any exception falls back to a failure toast, and the task
 * returns Unit either way.
 */
package app.bridge;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

public final class UrlDownloadTask implements Function0 {
    public final MainActivity activity;
    public final String contentDisposition;
    public final String mimeType;
    public final String url;
    public final String userAgent;

    public UrlDownloadTask(MainActivity mainActivity, String url, String userAgent, String contentDisposition, String mimeType) {
        this.activity = mainActivity;
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
    }

    @Override
    public final Object invoke() {
        String message;
        MainActivity mainActivity = this.activity;
        try {
            message = mainActivity.getString(R.string.msg_downloading, Downloads.enqueueDownload(mainActivity, this.url, this.userAgent, this.contentDisposition, this.mimeType));
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            // No Intent is passed, unlike OpenFileTask, which passes the one returned after
            // saving.
            mainActivity.showDownloadResult(message, null);
        } catch (Exception e) {
            message = mainActivity.getString(R.string.msg_download_failed);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            mainActivity.showToast(message);
        }
        return Unit.INSTANCE;
    }
}
