package app.bridge;

import androidx.core.splashscreen.SplashScreen;

import online.mitcros.app.MainActivity;

// Keeps the splash screen up until the page has mostly loaded, for at most 4 seconds.
public final class SplashKeepCondition implements SplashScreen.KeepOnScreenCondition {
    public final MainActivity activity;
    public final long startTime;

    public SplashKeepCondition(MainActivity mainActivity, long startTime) {
        this.activity = mainActivity;
        this.startTime = startTime;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        return !this.activity.pageReady && System.currentTimeMillis() - this.startTime < 4000;
    }
}
