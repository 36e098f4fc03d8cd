/*
 * The text creative adaptor. createAd builds a vertically centred TextView with the ad text. When
 * Utils.isTextImage holds, it puts an ImageView before the text in a horizontal row and fetches
 * the icon in the background. didLoad is posted at once, and the icon fills in later if its fetch
 * succeeds.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.util.Utils;

/**
 * Shows a Rentavik text creative: its ad text, and for a text with icon the icon before it.
 */
public class RentavikTextAdaptor extends AbstractRentavikAdaptor {

    public RentavikTextAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikTextAdaptor";
    }

    /**
     * The text shows at once; a missing icon leaves the text alone, so only the text decides
     * didLoad.
     */
    @Override
    protected View createAd() {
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
            // The fetch starts before the view is returned; on success it sets the bitmap on the
            // icon that is already inside the layout.
            fetchIcon(icon, data.getImageUrl());
            content = layout;
        }
        postDidLoad(false);
        return wrap(content);
    }

    private void fetchIcon(final ImageView icon, final String url) {
        // Only success is handled: a failed fetch leaves the icon empty and reports nothing.
        final ImageFetchTask task = new ImageFetchTask(url, new DefaultRequestCallback<Bitmap>() {
            @Override
            public void onSuccessUi(final Bitmap result) {
                icon.setImageBitmap(result);
            }
        });
        task.setScale(Utils.getScale(getContext()));
        task.execute();
    }
}
