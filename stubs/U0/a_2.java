package U0;

/** Stand-in for the Kotlin runtime's function of no arguments. */
public interface a_2 {
    Object a();
}
