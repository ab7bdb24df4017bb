package V0;

import java.util.Objects;

/** Stand-in for the Kotlin runtime's null checks and equality, under the short name the app calls. */
public final class c {
    private c() {
    }

    /** A parameter that must not be null. */
    public static void e(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** A platform value that must not be null. */
    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    /** A late-initialised property read before it was set. */
    public static void g(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void b(Object value) {
        Objects.requireNonNull(value);
    }
}
