package app.bridge;

import android.content.Intent;

import online.mitcros.app.MainActivity;

public final class OpenFileTask implements U0.a_2 {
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
    public final Object a() {
        Intent intent;
        String string;
        MainActivity mainActivity = this.activity;
        String url = this.url;
        String fileName = this.fileName;
        String mimeType = this.mimeType;
        try {
            intent = P.b_2.V(mainActivity, url, fileName, mimeType);
            string = mainActivity.getString(2131689522, fileName);
            V0.c.d(string, "getString(...)");
            mainActivity.showDownloadResult(string, intent);
        } catch (Exception e) {
            string = mainActivity.getString(2131689521);
            V0.c.d(string, "getString(...)");
            mainActivity.showToast(string);
        }
        return N0.c.c;
    }
}
