package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.ClickAwareWrapper;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.util.Utils;

/**
 * Shows a Rentavik text creative: its ad text, and for a text with icon the icon before it.
 */
public class RentavikTextAdaptor extends AbstractRentavikAdaptor {

    private static final String NETWORK_NAME = "rentavik";

    public RentavikTextAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikTextAdaptor";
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

    /**
     * The text shows at once; a missing icon leaves the text alone, so only the text decides
     * didLoad.
     */
    private View createAd() {
        final ResponseBean.ResponseData data = getResponseData();
        final TextView text = new TextView(getContext());
        text.setText(data.getAdText());
        text.setGravity(Gravity.CENTER_VERTICAL);
        View content = text;
        if (Utils.isTextImage(data)) {
            final LinearLayout layout = new LinearLayout(getContext());
            layout.setGravity(Gravity.CENTER_VERTICAL);
            final ImageView icon = new ImageView(getContext());
            layout.addView(icon);
            layout.addView(text);
            fetchIcon(icon, data.getImageUrl());
            content = layout;
        }
        final FrameLayout wrapper = new ClickAwareWrapper(getContext(), getAdaptorListener(),
                getViewId(), getNetworkName());
        wrapper.addView(content, getLayoutParamsResolver().getLayoutParams());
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

    private void fetchIcon(final ImageView icon, final String url) {
        final ImageFetchTask task = new ImageFetchTask(url, new DefaultRequestCallback<Bitmap>() {
            @Override
            public void onSuccessUi(final Bitmap result) {
                icon.setImageBitmap(result);
            }
        });
        task.setScale(Utils.getScale(getContext()));
        task.execute();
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
