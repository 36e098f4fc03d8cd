/*
 * Builds the body of an ad request. The outer object owns one inner Request, which callers fill
 * through the outer setters or through getData. RentavikRequestTask calls setValidCookies just
 * before serialising the body, so the cookie array matches the moment of sending. Publisher and
 * zone live only inside the inner Request, and the outer getters and setters reach into it.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;

/**
 * Ad request. The payload is held in the inner Request, which is created once per instance.
 */
public class RequestData implements ICookieRequest {

    /**
     * Non-static, so each Request belongs to its outer RequestData. The type field starts as the
     * ad request code, and no setter changes it.
     */
    public class Request {
        /** request type */
        public String type = "aq";
        /** request id */
        public String id;
        /** publisher id */
        public String publisher;
        /** zone id */
        public String zone;
        /** ids of the creatives that failed to show */
        public String rvCR;
        /** connection type code */
        public int cct;
        /** connection subtype name */
        public String cctDetailed;
        /** publisher targeting parameters */
        public String pubTargeting;
        /** ad network specific parameters */
        public String crParms;
        public UserAgentInfo userAgentInfo;
        public String bundleId;
        public String deviceId;
        public String encDevId;
        public String androidId;
        /** cookie array */
        public CookieHolder[] cookie;

        public void setId(final String id) {
            this.id = id;
        }
        public void setRvCR(final String rvCR) {
            this.rvCR = rvCR;
        }
        public void setCct(final int cct) {
            this.cct = cct;
        }
        public void setCctDetailed(final String cctDetailed) {
            this.cctDetailed = cctDetailed;
        }
        public void setUserAgentInfo(final UserAgentInfo userAgentInfo) {
            this.userAgentInfo = userAgentInfo;
        }
        public void setBundleId(final String bundleId) {
            this.bundleId = bundleId;
        }
        public void setDeviceId(final String deviceId) {
            this.deviceId = deviceId;
        }
        public void setEncDevId(final String encDevId) {
            this.encDevId = encDevId;
        }
        public void setAndroidId(final String androidId) {
            this.androidId = androidId;
        }
    }

    /**
     * Created once and never replaced, so a reference taken from getData stays live across later
     * setters and setValidCookies.
     */
    private Request data = new Request();

    public Request getData() {
        return data;
    }

    public String getPublisher() {
        return data.publisher;
    }

    public void setPublisher(final String publisher) {
        data.publisher = publisher;
    }

    public String getZone() {
        return data.zone;
    }

    public void setZone(final String zone) {
        data.zone = zone;
    }

    public void setPubTargeting(final String pubTargeting) {
        data.pubTargeting = pubTargeting;
    }

    public void setCrParms(final String crParms) {
        data.crParms = crParms;
    }

    @Override
    public void setValidCookies() {
        // Replaces the whole array with the cookies that are unexpired now, so every send carries
        // the cookies current at that moment.
        data.cookie = CookieManager.getValidCookies();
    }

}
