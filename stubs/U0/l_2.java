package U0;

/** Stand-in for the Kotlin runtime's function of one argument. */
public interface l_2 {
    Object b(Object argument);
}
