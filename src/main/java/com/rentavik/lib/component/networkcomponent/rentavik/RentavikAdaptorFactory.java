/*
 * Builds Rentavik adaptors itself by overriding createAdaptor, reading the kind, view id and
 * context from the parameter map. The base createInstance path is disabled and returns null. Its
 * own class name is what it hands to the base factory.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

import java.util.Map;

/**
 * Produces the Rentavik adaptor kind named by "adaptorName", passing through the viewId and context
 * from the same map.
 */
public class RentavikAdaptorFactory extends AbstractAdaptorFactory {

    public RentavikAdaptorFactory() {
        super(RentavikAdaptorFactory.class.getName(), "RentavikAdaptorFactory");
    }

    @Override
    public IRentavikAdaptor createAdaptor(final Map<String, ?> params) {
        // Each value is cast; a value of another type throws ClassCastException.
        final String key = (String) params.get("adaptorName");
        final String viewId = (String) params.get("viewId");
        final Context context = (Context) params.get("context");

        // Case-sensitive exact match. A missing key or an unlisted one such as "RENTAVIK_BANNER"
        // yields null.
        if (key != null) {
            if ("RENTAVIK_IMAGE".equals(key)) {
                return new RentavikImageAdaptor(context, viewId);
            } else if ("RENTAVIK_TEXT".equals(key)) {
                return new RentavikTextAdaptor(context, viewId);
            } else if ("RENTAVIK_SCRIPT".equals(key)) {
                return new RentavikScriptAdaptor(context, viewId);
            } else if ("RENTAVIK_VIDEO".equals(key)) {
                return new RentavikVideoAdaptor(context, viewId);
            }
        }
        return null;
    }

    @Override
    protected IRentavikAdaptor createInstance(final Context context,
            final String viewId) {
        // adaptors are created in createAdaptor instead
        return null;
    }

}
