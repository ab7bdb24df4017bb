package b;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for androidx.activity's ActivityResultLauncher under the short name the app calls: it
 * registers with androidx.activity, m0 launches, and the result reaches the b_2 callback (an
 * ActivityResult as a_2).
 */
public final class f_2 {
    private final ActivityResultLauncher<Object> launcher;

    @SuppressWarnings("unchecked")
    public f_2(ComponentActivity activity, ActivityResultContract<?, ?> contract, b_2 callback) {
        this.launcher = activity.registerForActivityResult((ActivityResultContract<Object, Object>) contract,
                result -> callback.a(result instanceof ActivityResult
                        ? new a_2(((ActivityResult) result).getResultCode(), ((ActivityResult) result).getData())
                        : result));
    }

    public void m0(Object input) {
        launcher.launch(input);
    }
}
