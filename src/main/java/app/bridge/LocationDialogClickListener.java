/*
 * Handles the two buttons of the location dialog, chosen by kind; both clear dialogShown first.
 * Kind 0 requests fine and coarse location together, giving the permission map that
 * ActivityCallbacks case 3 reads; any other kind counts as declining.
 */
package app.bridge;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.activity.result.ActivityResultLauncher;

import online.mitcros.app.MainActivity;

public final class LocationDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public LocationDialogClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                this.activity.dialogShown = false;
                ActivityResultLauncher<String[]> launcher = this.activity.locationPermissionLauncher;
                String[] permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
                launcher.launch(permissions);
                return;
            default:
                this.activity.dialogShown = false;

                SharedPreferences prefs = (SharedPreferences) this.activity.prefsProvider.invoke();
                // Uses the same "loc_asked" key as the permission result, so declining counts as
                // having been asked before the gate is updated.
                prefs.edit().putBoolean("loc_asked", true).apply();

                this.activity.updateGate();
                return;
        }
    }
}
