package J;

/** Stand-in for androidx.core's splash-screen keep-on-screen condition. */
public interface e_2 {
    boolean a();
}
