/*
 * Joins strings with a separator; {"a","b","c"} with "," gives "a,b,c".
 */
package net.drarimex.mrdc.handler;

public final class StringUtil {
    private StringUtil() {
    }

    public static String join(final String[] array, final String separator) {
        final int size = array.length;
        // An empty array gives "" and the separator is never appended.
        if (size == 0) {
            return "";
        }
        final StringBuilder res = new StringBuilder();
        res.append(array[0]);
        for (int i = 1; i < size; i++) {
            res.append(separator).append(array[i]);
        }
        return res.toString();
    }
}
