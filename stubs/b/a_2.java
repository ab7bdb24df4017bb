package b;

import android.content.Intent;

/** Stand-in for androidx.activity's ActivityResult: f is the result code, g the data. */
public final class a_2 {
    public final int f;
    public final Intent g;

    public a_2(int resultCode, Intent data) {
        this.f = resultCode;
        this.g = data;
    }
}
