package app.bridge;

import online.mitcros.app.MainActivity;

public final class PrefsProvider implements U0.a_2 {
    public final MainActivity activity;

    public PrefsProvider(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Object a() {
        return this.activity.getSharedPreferences("mitcros_app", 0);
    }
}
