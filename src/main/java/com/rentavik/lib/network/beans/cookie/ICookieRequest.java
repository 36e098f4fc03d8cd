package com.rentavik.lib.network.beans.cookie;

/**
 * A request that carries the valid cookies to the server.
 */
public interface ICookieRequest {

    /**
     * Puts the currently valid cookies into the request.
     */
    void setValidCookies();
}
