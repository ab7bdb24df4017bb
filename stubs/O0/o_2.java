package O0;

/** Stand-in for the Kotlin standard library's hash capacity for an expected size. */
public final class o_2 {
    private o_2() {
    }

    public static int A0(int expectedSize) {
        return (int) (expectedSize / 0.75f) + 1;
    }
}
