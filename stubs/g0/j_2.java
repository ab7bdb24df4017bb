package g0;

/** Stand-in for a second library callback that takes one result. */
public interface j_2 {
    void a(Object result);
}
