/*
 * Applies activity results and location fixes to the main activity's shared fields. The kind given
 * at construction picks the branch in onActivityResult: 2 passes a file-chooser result to the
 * WebView callback kept in filePathCallback, 3 handles the fine and coarse location permission
 * map, and any other kind reads the result as one permission's Boolean. Through Function1, invoke
 * takes a Location, which LocationFinishTask supplies when it finishes, and pushes it to the
 * activity.
 */
package app.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import online.mitcros.app.MainActivity;
import online.mitcros.app.R;

public final class ActivityCallbacks implements ActivityResultCallback, Function1 {
    public final int kind;
    public final MainActivity activity;

    public ActivityCallbacks(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.kind) {
            case 2:
                // File chooser result
                ActivityResult activityResult = (ActivityResult) result;
                Intrinsics.checkNotNullParameter(activityResult, "res");
                // The callback is taken and the field cleared before delivery, so a later
                // onShowFileChooser, which answers any stored callback with null, cannot answer
                // this one a second time.
                ValueCallback<Uri[]> filePathCallback = this.activity.filePathCallback;
                this.activity.filePathCallback = null;
                if (filePathCallback != null) {
                    // Stays null for a cancelled result or when nothing usable came back, and
                    // WebView reads a null array as no file chosen.
                    Uri[] uris = null;
                    if (activityResult.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = activityResult.getData();
                        ClipData clipData = intent != null ? intent.getClipData() : null;

                        // Multiple picks arrive as ClipData, e.g. three files give a three-element
                        // array in ClipData order, while a single pick may come only as the
                        // intent's data URI.
                        if (clipData != null && clipData.getItemCount() > 0) {
                            int itemCount = clipData.getItemCount();
                            Uri[] picked = new Uri[itemCount];
                            for (int i = 0; i < itemCount; i++) {
                                Uri uri = clipData.getItemAt(i).getUri();
                                Intrinsics.checkNotNullExpressionValue(uri, "getUri(...)");
                                picked[i] = uri;
                            }
                            uris = picked;
                        } else if ((intent != null ? intent.getData() : null) != null) {
                            uris = new Uri[]{intent.getData()};

                        } else if (this.activity.pendingUri != null) {
                            // Camera capture: use the photo only if one was written
                            File photo = new File(this.activity.getCacheDir(), "camera/photo.jpg");
                            // onShowFileChooser deletes any old photo.jpg before launching, so an
                            // existing, non-empty file means the camera wrote it for this request;
                            // otherwise uris stays null.
                            if (photo.exists() && photo.length() > 0) {
                                uris = new Uri[]{this.activity.pendingUri};
                            }
                        }
                    }

                    filePathCallback.onReceiveValue(uris);
                    this.activity.pendingUri = null;
                }
                return;

            case 3:
                // Location permission result
                Map permissions = (Map) result;
                Intrinsics.checkNotNullParameter(permissions, "res");

                ((SharedPreferences) this.activity.prefsProvider.invoke()).edit().putBoolean("loc_asked", true).apply();

                Object fineGranted = permissions.get("android.permission.ACCESS_FINE_LOCATION");

                // Either grant is enough, and a key missing from the map gives null, which is not
                // equal to TRUE.
                if (Intrinsics.areEqual(fineGranted, Boolean.TRUE)
                        || Intrinsics.areEqual(permissions.get("android.permission.ACCESS_COARSE_LOCATION"), Boolean.TRUE)) {
                    this.activity.lastLocationCheck = 0L;
                    this.activity.updateGate();
                    this.activity.refreshLocation(true);
                } else {
                    // If the system would no longer show a rationale after a refusal,
                    // locationDenied is set, and the gate's location button then opens the app
                    // settings page instead of the dialog.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
                            "android.permission.ACCESS_FINE_LOCATION");
                    this.activity.locationDenied = !showRationale;
                    this.activity.updateGate();
                }
                return;

            default:
                // Single permission result
                Boolean granted = (Boolean) result;
                // Taken and cleared first, so the pending action runs at most once and is dropped
                // on refusal.
                Function0 pending = this.activity.permissionCallback;
                this.activity.permissionCallback = null;

                if (granted) {
                    if (pending != null) {
                        pending.invoke();
                    }
                    return;
                } else {
                    this.activity.showToast(this.activity.getString(R.string.msg_permission_refused));
                    return;
                }
        }
    }

    @Override
    public final Object invoke(Object result) {
        Location location = (Location) result;
        // The in-flight flag is cleared before the fix is pushed with false.
        this.activity.locationInFlight = false;
        this.activity.pushLocation(location, false);
        return Unit.INSTANCE;
    }
}
