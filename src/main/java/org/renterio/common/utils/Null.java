package org.renterio.common.utils;

import java.io.Serializable;

/**
 * Null marker for use with collections, caches and the like.
 * <p>
 * A {@code Map} of type {@code Map<String, Object>} can be replaced by a {@code Map<String, Serializable>} by using
 * {@link Null#VALUE} instead of passing {@code null}.
 */
public final class Null implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Null VALUE = new Null();

    private Null() {
    }

    /**
     * Deserialization returns the shared instance, so == against VALUE keeps working.
     */
    private Object readResolve() {
        return VALUE;
    }

    @Override
    public String toString() {
        return "Null";
    }

}
