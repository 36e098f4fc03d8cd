/*
 * Pairs one ad of a server response with the adaptor name and factory class that can show it, and
 * builds a controller for that ad on request. getController looks the factory up through
 * AdaptorFactoryCache. It then reuses the adaptor cached for the view id under the adaptor name,
 * or has the factory create one and caches it. The ad and the full response go to a new
 * AdaptorController, which is returned wrapped in NetworkAwareControllerWrapper. setAdvertise and
 * setFullResponse must be called before getController, because their values are read only there.
 */
package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.component.networkcomponent.IAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.NetworkAwareControllerWrapper;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad of a server response in the queue: it knows the adaptor and the factory that show it.
 */
public class ComponentQueueElement {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final String mRentavikViewId;
    private final String mAdaptorName;
    private final String mFactoryClassName;
    /**
     * Not final: it is set after construction through setAdvertise, and it is null until then and
     * passed on as it is.
     */
    private ResponseBean.ResponseData mAdvertise;
    private ResponseBean mFullResponse;

    public ComponentQueueElement(String rentavikViewId, String adaptorName, String factoryClassName) {
        mRentavikViewId = rentavikViewId;
        mAdaptorName = adaptorName;
        mFactoryClassName = factoryClassName;
    }

    /**
     * Creates the controller of this element's ad.
     *
     * @param params holds the "context" and the "advertise"
     * @return the controller, or null when the factory or the adaptor can not be had
     */
    public IAdaptorController getController(Map<String, Object> params) {
        // The whole params map also goes to the factory lookup; only the context is read here.
        Context context = (Context) params.get("context");
        IAdaptorFactory factory = AdaptorFactoryCache.getFactory(mFactoryClassName, params);
        if (factory == null) {
            LOG.logWarning(mRentavikViewId, "No factory {0} for {1}.", mFactoryClassName, mAdaptorName);
            return null;
        }
        // Adaptors are cached per view id, so elements of the same view with the same adaptor name
        // share one adaptor instance, while every call makes a new controller.
        AdaptorCache cache = AdaptorCache.get(mRentavikViewId);
        IRentavikAdaptor adaptor = cache.getAdaptor(mAdaptorName);
        if (adaptor == null) {
            Map<String, Object> createParams = new HashMap<String, Object>();
            createParams.put("viewId", mRentavikViewId);
            createParams.put("context", context);
            createParams.put("adaptorName", mAdaptorName);
            adaptor = factory.createAdaptor(createParams);
            // A failed creation is not cached, so the next call asks the factory again.
            if (adaptor == null) {
                LOG.logWarning(mRentavikViewId, "{0} could not create adaptor {1}.", mFactoryClassName, mAdaptorName);
                return null;
            }
            cache.putAdaptor(mAdaptorName, adaptor);
        }
        AdaptorController controller = createAdaptorController(context, adaptor);
        controller.setRentavikViewId(mRentavikViewId);
        controller.addAdvertise(mAdvertise);
        controller.setFullResponse(mFullResponse);
        return new NetworkAwareControllerWrapper(controller);
    }

    /**
     * Protected so that a subclass can return its own AdaptorController; getController sets its
     * view id, ad and response afterwards.
     */
    protected AdaptorController createAdaptorController(Context context, IRentavikAdaptor adaptor) {
        return new AdaptorController(context, adaptor);
    }

    public ResponseBean.ResponseData getAdvertise() {
        return mAdvertise;
    }

    public void setAdvertise(ResponseBean.ResponseData advertise) {
        mAdvertise = advertise;
    }

    public void setFullResponse(ResponseBean fullResponse) {
        mFullResponse = fullResponse;
    }

    @Override
    public String toString() {
        // crid prints as null while no ad is set.
        return "ComponentQueueElement [adaptor=" + mAdaptorName + ", factory=" + mFactoryClassName
                + ", crid=" + (mAdvertise != null ? mAdvertise.getCrid() : null) + "]";
    }
}
