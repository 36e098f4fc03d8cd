package com.rentavik.lib.component;

import android.content.Context;

/**
 * Adaptor component queue element for Rentavik creatives.
 */
class RentavikComponentQueueElement extends ComponentQueueElement {

    /**
     * @see ComponentQueueElement#ComponentQueueElement(String, String, String)
     */
    RentavikComponentQueueElement(final String rentavikViewId, final String adaptorName, final String factoryClassName) {
        super(rentavikViewId, adaptorName, factoryClassName);
    }

    /** {@inheritDoc} */
    @Override
    protected AdaptorController createAdaptorController(final Context context, IRentavikAdaptor currentAdaptor) {
        // This override is what routes Rentavik creatives to RentavikAdaptorController.
        return new RentavikAdaptorController(context, currentAdaptor);
    }
}
