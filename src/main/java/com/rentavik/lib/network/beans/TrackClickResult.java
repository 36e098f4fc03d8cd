package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;

/**
 * Click-tracking reply. All fields are public, and only location has a getter.
 */
public class TrackClickResult {
    /** event location */
    public String location;
    /** event type */
    public String type;
    /** destination id */
    public String Id;
    /** event message */
    public String message;
    /** array of cookie */
    public CookieHolder[] cookie;

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }
}
