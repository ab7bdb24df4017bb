package app.bridge;

import online.mitcros.app.MainActivity;

// Keeps the splash screen up until the page has mostly loaded, for at most 4 seconds.
public final class SplashKeepCondition implements J.e_2 {
    public final MainActivity activity;
    public final long startTime;

    public SplashKeepCondition(MainActivity mainActivity, long startTime) {
        this.activity = mainActivity;
        this.startTime = startTime;
    }

    @Override // J.e_2
    public final boolean a() {
        return !this.activity.reloadOnResume && System.currentTimeMillis() - this.startTime < 4000;
    }
}
