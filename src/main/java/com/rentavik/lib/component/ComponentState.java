/*
 * Holds together, and never changes, the full server response, the one ad taken from it and the
 * request that produced it. Tracking can then tell which request and response a shown or precached
 * ad came from.
 */
package com.rentavik.lib.component;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;

/**
 * The response, ad and request of a shown or precached component, kept for its tracking.
 */
public class ComponentState {

    private final ResponseBean mFullResponse;
    private final ResponseBean.ResponseData mResponseData;
    private final RequestData mRequestData;

    public ComponentState(ResponseBean fullResponse, ResponseBean.ResponseData responseData,
            RequestData requestData) {
        mFullResponse = fullResponse;
        mResponseData = responseData;
        mRequestData = requestData;
    }

    public ResponseBean getFullResponse() {
        return mFullResponse;
    }

    public ResponseBean.ResponseData getResponseData() {
        return mResponseData;
    }

    public RequestData getRequestData() {
        return mRequestData;
    }
}
