package b;

/** Stand-in for androidx.activity's ActivityResultCallback under the short name the app calls. */
public interface b_2 {
    void a(Object result);
}
