/*
 * Fetches the activity's private SharedPreferences file on each call without caching it;
 * MODE_PRIVATE limits access to this app.
 */
package app.bridge;

import android.content.Context;

import kotlin.jvm.functions.Function0;

import online.mitcros.app.MainActivity;

public final class PrefsProvider implements Function0 {
    public final MainActivity activity;

    public PrefsProvider(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        return this.activity.getSharedPreferences("mitcros_app", Context.MODE_PRIVATE);
    }
}
