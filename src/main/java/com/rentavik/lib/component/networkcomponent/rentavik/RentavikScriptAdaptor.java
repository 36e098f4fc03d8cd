/*
 * The script creative adaptor. createAd builds a WebView with JavaScript enabled and loads either
 * the redirect url or the inline HTML, depending on the ad's data type. It reports didLoad right
 * away rather than waiting for the page.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.rentavik.lib.network.beans.CreativeDataType;
import com.rentavik.lib.network.beans.ResponseBean;

/**
 * Shows a Rentavik script creative in a WebView: its inline data, or the page at its redirect url.
 */
public class RentavikScriptAdaptor extends AbstractRentavikAdaptor {

    public RentavikScriptAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikScriptAdaptor";
    }

    @Override
    protected View createAd() {
        final ResponseBean.ResponseData data = getResponseData();
        final WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the scriptRedirect data type loads a url. Any other type, including an unknown or
        // null one, is treated as inline HTML.
        if (CreativeDataType.CreativeDataType_scriptRedirect.getValue().equals(data.getDataType())) {
            webView.loadUrl(data.getUrl());
        } else {
            webView.loadDataWithBaseURL(null, data.getData(), "text/html", "utf-8", null);
        }
        // Posted before the page has finished loading, so a page that fails later still counts as
        // loaded.
        postDidLoad(false);
        return wrap(webView);
    }
}
