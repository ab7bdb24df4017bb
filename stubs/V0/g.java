package V0;

/** Stand-in for the Kotlin runtime's shared object holder. */
public final class g {
    public Object f;
}
