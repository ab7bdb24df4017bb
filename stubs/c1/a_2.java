package c1;

import java.util.Arrays;
import java.util.Iterator;

/** Stand-in for the Kotlin standard library's line iterator: splits on \r\n, \n and \r. */
public final class a_2 implements Iterator<String> {
    private final Iterator<String> lines;

    public a_2(CharSequence text) {
        this.lines = Arrays.asList(text.toString().split("\r\n|\n|\r", -1)).iterator();
    }

    @Override
    public boolean hasNext() {
        return lines.hasNext();
    }

    @Override
    public String next() {
        return lines.next();
    }
}
