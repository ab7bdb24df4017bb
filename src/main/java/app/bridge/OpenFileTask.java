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
        String string;
        MainActivity mainActivity = this.activity;
        String url = this.url;
        String fileName = this.fileName;
        String mimeType = this.mimeType;
        try {
            intent = Downloads.saveToDownloads(mainActivity, url, fileName, mimeType);
            string = mainActivity.getString(R.string.msg_saved, fileName);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            mainActivity.showDownloadResult(string, intent);
        } catch (Exception e) {
            string = mainActivity.getString(R.string.msg_download_failed);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            mainActivity.showToast(string);
        }
        return Unit.INSTANCE;
    }
}
