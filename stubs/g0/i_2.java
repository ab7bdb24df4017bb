package g0;

/** Stand-in for a library callback that takes one result. */
public interface i_2 {
    void a(Object result);
}
