/*
 * Builds the body of a show-tracking request in the same shape as the ad request. It has one inner
 * Request, filled through its setters, and setValidCookies sets the cookies just before the
 * request is sent.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;

/**
 * Show-tracking request. The payload is held in the inner Request, which is created once per
 * instance.
 */
public class TrackRequest implements ICookieRequest {

    /**
     * Its type starts as the tracking code, and encData is passed through exactly as given.
     */
    public class Request {
        /** request type */
        public String type = "tq";
        public String publisher;
        public String zone;
        /** show tracking data of the ad */
        public String encData;
        /** cookie array */
        public CookieHolder[] cookie;
        public UserAgentInfo userAgentInfo;

        public void setUserAgentInfo(final UserAgentInfo userAgentInfo) {
            this.userAgentInfo = userAgentInfo;
        }
        public void setPublisher(final String publisher) {
            this.publisher = publisher;
        }
        public void setZone(final String zone) {
            this.zone = zone;
        }
        public void setEncData(final String encData) {
            this.encData = encData;
        }
        public void setCookie(final CookieHolder[] cookie) {
            this.cookie = cookie;
        }
    }

    /**
     * Created once and never replaced, so a reference from getData stays live.
     */
    private Request data = new Request();

    public Request getData() {
        return data;
    }

    @Override
    public void setValidCookies() {
        // Goes through setCookie, so the array is replaced, not merged.
        data.setCookie(CookieManager.getValidCookies());
    }

}
