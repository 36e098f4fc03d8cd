/*
 * Base factory that creates an adaptor only when a named SDK class is available and the creation
 * map carries a String under viewId and a Context under context. createAdaptor checks SDK
 * availability first, then validates both entries, and only then hands them to the subclass's
 * createInstance; any failed check yields null. initialize and destroy do nothing here and can be
 * overridden.
 */
package com.rentavik.lib.component.networkcomponent;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.Map;

public abstract class AbstractAdaptorFactory implements IAdaptorFactory {

    private static final String TAG = "AbstractAdaptorFactory";
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Keys read from the creation map; values of any other type are rejected by checkParameters.
     */
    protected static final String VIEW_ID = "viewId";
    protected static final String CONTEXT = "context";

    private final String mUsedSdkClassName;
    private final String mFactoryName;

    public AbstractAdaptorFactory(String usedSdkClassName, String factoryName) {
        mUsedSdkClassName = usedSdkClassName;
        mFactoryName = factoryName;
    }

    @Override
    public IRentavikAdaptor createAdaptor(Map<String, ?> createParams) {
        // Returns null rather than throwing, so callers must handle a missing adaptor.
        if (!isSdkAvailable()) {
            return null;
        }

        Object viewId = createParams.get(VIEW_ID);
        Object context = createParams.get(CONTEXT);
        IRentavikAdaptor adaptor = null;
        // The casts below cannot fail because checkParameters has already confirmed both types.
        if (checkParameters(viewId, context)) {
            adaptor = createInstance((Context)context, (String)viewId);
        }
        return adaptor;
    }

    @Override
    public void initialize(Map<String, ?> initParams) throws IllegalArgumentException {
        //nothing to do
    }

    @Override
    public void destroy() {
        //nothing to do
    }

    /**
     * Creates actual instance
     *
     * @param context current context
     * @param viewId ID for view
     * @return implementation specific adaptor
     */
    protected abstract IRentavikAdaptor createInstance(Context context, String viewId);

    /**
     * Checks if component available.
     *
     * @return true if sdk class is available in class loader, otherwise false
     */
    protected boolean isSdkAvailable() {
        return Utils.isSdkAvailable(mUsedSdkClassName, mFactoryName);
    }

    /**
     * Checks in a fixed order: null viewId, null context, non-String viewId, non-Context context.
     * Only the first problem found is logged; e.g. a null viewId together with a wrong context
     * type logs just the viewId message.
     */
    private boolean checkParameters(Object viewId, Object context) {
        boolean result = false;
        if (viewId == null) {
            LOG.logError(TAG, "viewId can not be null in factory {0}", mFactoryName);
        } else if (context == null) {
            LOG.logError(TAG, "context can not be null in factory {0}", mFactoryName);
        } else if (!(viewId instanceof String)) {
            LOG.logError(TAG, "viewId must be a string in factory {0}", mFactoryName);
        } else if (!(context instanceof Context)) {
            LOG.logError(TAG, "context must be a Context instance in factory {0}", mFactoryName);
        } else {
            result = true;
        }
        return result;
    }
}
