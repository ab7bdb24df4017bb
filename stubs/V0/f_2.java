package V0;

/** Stand-in for the Kotlin runtime's shared boolean holder. */
public final class f_2 {
    public boolean f;
}
