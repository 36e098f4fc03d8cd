package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;

/**
 * Shows a Rentavik script creative in a WebView: its inline data, or the page at its redirect url.
 */
public class RentavikScriptAdaptor extends AbstractRentavikAdaptor {

    private static final String NETWORK_NAME = "rentavik";

    public RentavikScriptAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikScriptAdaptor";
    }

    @Override
    public View getNewAd() {
        setPrecacheRequest(false);
        return createAd();
    }

    @Override
    public View precacheAd() {
        setPrecacheRequest(true);
        return createAd();
    }

    private View createAd() {
        final ResponseBean.ResponseData data = getResponseData();
        final WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        if (CreativeDataType.CreativeDataType_scriptRedirect.getValue().equals(data.getDataType())) {
            webView.loadUrl(data.getUrl());
        } else {
            webView.loadDataWithBaseURL(null, data.getData(), "text/html", "utf-8", null);
        }
        final FrameLayout wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                getViewId(), getNetworkName());
        wrapper.addView(webView, getLayoutParamsResolver().getLayoutParams());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    getAdaptorListener().didLoad(getNetworkName(), false);
                }
            }
        });
        return wrapper;
    }

    @Override
    public String getNetworkName() {
        return NETWORK_NAME;
    }

    @Override
    public IRentavikAdaptor.RentavikAdType getAdType() {
        return IRentavikAdaptor.RentavikAdType.BANNER_AD_TYPE;
    }

    @Override
    public boolean supports(final String action) {
        return false;
    }
}
