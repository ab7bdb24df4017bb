package O0;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Kotlin standard library's empty list. */
public final class l_2 {
    public static final List f = Collections.emptyList();

    private l_2() {
    }
}
