/*
 * Runs the Rentavik-specific steps of an adaptor controller. When data for a component arrives and
 * the controller is not destroyed, it builds a ResponseObject from the current response plus the
 * session length and begins the transaction. It then either hands off to server-response handling
 * or records the component as failed and notifies. Click results are passed on only to Rentavik
 * adaptors.
 */
package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.rentavik.AbstractRentavikAdaptor;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;

/**
 *
 * Adaptor controller for Rentavik creatives.
 *
 */
public class RentavikAdaptorController extends AdaptorController {

    RentavikAdaptorController(Context context, IRentavikAdaptor adaptor) {
        super(context, adaptor);
    }

    @Override
    protected void getDataForComponent(final ResponseBean.ResponseData data) {
        if (!mDestroyed) {
            ResponseObject params = new ResponseObject();
            fillUpWithCurrentResponseData(params, this);
            // The session length is added after the shared fields are filled, so it is in the map
            // when beginTransaction runs.
            params.put("sessionLength", data.getSessionLength());
            try {
                beginTransaction(params);
                // if not return null and parameters are Ok
                if (isContinueProcessing(params)) {
                    handleServerResponse(this);
                } else {
                    LOG.logError(mTag, "Parsed response is null or parameters for this network are incorrect.");
                    addComponentToFailedCollector();
                    notifyFailed();
                }
            } catch (Throwable exc) {
                // Catching Throwable sends any error, including an Error raised by the adaptor,
                // into handleErrorFlow instead of out of this method.
                handleErrorFlow(this, exc);
            }
        } else {
            LOG.logWarning(mTag, "Old Rentavik View has been destroyed so safely skip rest of lifecycle.");
        }
    }


    /** {@inheritDoc} */
    @Override
    protected void defaultPostClickCallback(final TrackClickResult result) {
        // Only Rentavik adaptors take the click result, and any other adaptor ignores it.
        if (mAdaptor instanceof AbstractRentavikAdaptor) {
            final AbstractRentavikAdaptor rentavikAdaptor = (AbstractRentavikAdaptor) mAdaptor;
            rentavikAdaptor.handleTrackClickResponse(result);
        }
    }
}
