package org.renterio.common.collections;

/**
 * The type of scope. Scoped elements can be treated differently at runtime.
 */
public enum ScopeType {

    /**
     * The default scope for untyped elements.
     */
    DEFAULT,

    /**
     * The request scope.
     */
    REQUEST;

    /**
     * Returns a key inside this scope.
     *
     * @param key the original key
     * @return the scoped key
     */
    public String getScopedKey(String key) {
        // For example, REQUEST with "foo" gives "request/foo".
        return new StringBuilder().append(getScopePrefix()).append(key).toString();
    }

    /**
     * The scope prefix, used in {@code getScopedKey(key)}.
     * <p>
     * The prefix is simply the lower case name of the enum followed by a slash character.
     */
    public String getScopePrefix() {
        // REQUEST gives "request/". The slash separates the prefix from the key.
        return new StringBuilder().append(name().toLowerCase()).append('/').toString();
    }

}
