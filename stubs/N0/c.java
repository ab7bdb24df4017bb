package N0;

/** Stand-in for the Kotlin runtime's unit value. */
public final class c {
    public static final c c = new c();

    private c() {
    }
}
