package O0;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Stand-in for the Kotlin standard library's joinTo: each element goes through P.b_2.f. */
public final class d_2 {
    private d_2() {
    }

    public static void B0(Iterable<?> items, Appendable out, CharSequence separator, CharSequence prefix,
                          CharSequence postfix, CharSequence truncated, U0.l_2 transform) {
        try {
            out.append(prefix);
            int count = 0;
            for (Object item : items) {
                if (++count > 1) {
                    out.append(separator);
                }
                P.b_2.f(out, item, transform);
            }
            out.append(postfix);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
