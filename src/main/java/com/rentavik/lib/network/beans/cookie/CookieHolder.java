/*
 * Value object for one cookie. Validity is checked against the clock on each call, and equality
 * covers name, value and expiry.
 */
package com.rentavik.lib.network.beans.cookie;

import java.io.Serializable;
import java.util.Objects;

/**
 * A server cookie: name, value and expiry time in ms since the epoch (null never expires).
 */
public class CookieHolder implements Serializable {

    private static final long serialVersionUID = -2370335245785117262L;

    private String name;
    private String value;
    private Long expires;

    public String getName() {
        return name;
    }

    public boolean isValid() {
        // An expiry one millisecond in the past makes the cookie invalid, and an expiry equal to
        // the current time is also invalid.
        return expires == null || expires > System.currentTimeMillis();
    }

    @Override
    public int hashCode() {
        // Hash and equals use the same three fields, so equal cookies hash alike.
        return Objects.hash(name, value, expires);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CookieHolder)) {
            return false;
        }
        CookieHolder other = (CookieHolder) obj;
        return Objects.equals(name, other.name) && Objects.equals(value, other.value)
                && Objects.equals(expires, other.expires);
    }

    @Override
    public String toString() {
        return "CookieHolder [name=" + name + ", value=" + value + ", expires=" + expires + "]";
    }
}
