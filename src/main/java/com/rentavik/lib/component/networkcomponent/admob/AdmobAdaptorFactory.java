/*
 * Hands the base factory the SDK class name "com.google.ads.Ad" and its own tag, and builds a new
 * AdmobAdaptor for each createInstance call.
 */
package com.rentavik.lib.component.networkcomponent.admob;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;

public class AdmobAdaptorFactory extends AbstractAdaptorFactory {

    public AdmobAdaptorFactory() {
        super("com.google.ads.Ad", "AdmobAdaptorFactory");
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return new AdmobAdaptor(context, viewId);
    }
}
