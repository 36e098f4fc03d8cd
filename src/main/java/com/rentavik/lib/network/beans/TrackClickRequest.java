/*
 * Builds the payload of a click-tracking request. The outer object creates one Request at
 * construction and hands it out through getData, so callers fill that instance in place.
 * setValidCookies, required by ICookieRequest, stores the result of
 * CookieManager.getValidCookies() in the payload, replacing any cookie array set earlier.
 */
package com.rentavik.lib.network.beans;

import com.rentavik.lib.network.beans.cookie.CookieHolder;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.beans.cookie.ICookieRequest;

public class TrackClickRequest implements ICookieRequest {
    /**
     * Inner rather than static, so each Request belongs to a TrackClickRequest and building one
     * elsewhere needs an enclosing instance. Fields are public and also have accessors; type
     * starts as "cq", noTrack as 1 and ipAddress as an empty string until set.
     */
    public class Request {
        /** request type */
        public String type = "cq";
        /** destination id */
        public String Id;
        /** click data value */
        public String encData;
        /** cookie array */
        public CookieHolder[] cookie;
        /** device id */
        public String deviceId;
        /** do no track parameter */
        public Integer noTrack = 1;
        /** ip address */
        public String ipAddress = "";
        /** encoded device id*/
        public String encDevId;


        public String getType() {
            return type;
        }
        public void setType(final String type) {
            this.type = type;
        }
        public String getId() {
            return Id;
        }
        public void setId(final String id) {
            this.Id = id;
        }
        public String getEncData() {
            return encData;
        }
        public void setEncData(final String encData) {
            this.encData = encData;
        }
        public CookieHolder[] getCookie() {
            return cookie;
        }
        public void setCookie(final CookieHolder[] cookie) {
            this.cookie = cookie;
        }
        public String getDeviceId() {
            return this.deviceId;
        }
        public void setDeviceID(final String deviceId) {
            this.deviceId = deviceId;
        }
        public Integer getNoTrack() {
            return this.noTrack;
        }
        public void setNoTrack(final Integer noTrack) {
            this.noTrack = noTrack;
        }
        public String getIpAddress() {
            return ipAddress;
        }
        public void setIpAddress(final String ipAddress) {
            this.ipAddress = ipAddress;
        }

        public String getEncDevId() {
            return encDevId;
        }
        public void setEncDevId(final String encDevId) {
            this.encDevId = encDevId;
        }


    }

    /**
     * Created with the object and never reassigned in this class, so getData never returns null
     * and always returns the same object.
     */
    private Request data = new Request();

    public Request getData() {
        return data;
    }

    @Override
    public void setValidCookies() {
        // Overwrites the payload's cookie array, so a later setCookie on the payload would in turn
        // replace these cookies.
        data.setCookie(CookieManager.getValidCookies());
    }

}
