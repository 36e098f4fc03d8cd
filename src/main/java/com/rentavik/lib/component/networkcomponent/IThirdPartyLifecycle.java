package com.rentavik.lib.component.networkcomponent;

/**
 * Receives the outcome of a third-party request; AbstractLifecycleAdaptor acts only on the first
 * of fail, success or requestTimeOut.
 */
public interface IThirdPartyLifecycle<T> {

    /**
     * This method should be called when third party
     * notify Rentavik about failed request.
     *
     * @param params - parameters that will be used in fail processing
     * @param extraParams - other additional parameters.
     */
    void fail(final T params, final Object... extraParams);

    /**
     * This method should be called when third party
     * notify Rentavik about success request.
     *
     * @param params - parameters that will be used in success processing
     * @param extraParams - other additional parameters.
     */
    void success(final T params, final Object... extraParams);

    /**
     * Called when a request to third party has not received
     * a completion callback in time.
     */
    void requestTimeOut();

}
