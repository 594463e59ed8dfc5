package org.renterio.common.utils;

import java.util.List;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the elements with the separator, e.g. {"a","b"} and "," give "a,b"; a null element
     * adds nothing.
     */
    public static String join(Object[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            if (array[i] != null) {
                sb.append(array[i]);
            }
        }
        return sb.toString();
    }

    public static String join(List<String> list, String separator) {
        return join(list.toArray(), separator);
    }

}
