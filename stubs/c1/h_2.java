package c1;

/** Stand-in for the Kotlin standard library's string functions that the app calls. */
public final class h_2 {
    private h_2() {
    }

    /** isBlank */
    public static boolean o0(CharSequence text) {
        return text.toString().isBlank();
    }

    /** contains */
    public static boolean m0(CharSequence text, CharSequence other) {
        return text.toString().contains(other);
    }

    /** replace */
    public static String q0(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }

    /** trim */
    public static CharSequence s0(String text) {
        return text.strip();
    }
}
