package A0;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Kotlin standard library's one-item list. */
public final class a_2 {
    private a_2() {
    }

    public static List f0(Object element) {
        return Collections.singletonList(element);
    }
}
