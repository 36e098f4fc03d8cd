/*
 * The image creative adaptor. createAd puts an ImageView in the base class's wrapper, starts
 * fetching the response's image url at the display scale, and returns the wrapper while the fetch
 * runs. The result is reported only from the fetch callback: didLoad once the bitmap is set, or
 * failedToLoad with a cause.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.ImageFetchTask;
import com.rentavik.lib.util.Utils;

/**
 * Shows a Rentavik image creative; it has loaded once its image has been fetched.
 */
public class RentavikImageAdaptor extends AbstractRentavikAdaptor {

    public RentavikImageAdaptor(final Context context, final String viewId) {
        super(context, viewId);
        mTag = viewId + " RentavikImageAdaptor";
    }

    /**
     * The fetch answers on the main thread after this returns, so the view is stored by then.
     */
    @Override
    protected View createAd() {
        final ImageView image = new ImageView(getContext());
        final FrameLayout wrapper = wrap(image);
        final ImageFetchTask task = new ImageFetchTask(getResponseData().getImageUrl(),
                new DefaultRequestCallback<Bitmap>() {
                    @Override
                    public void onSuccessUi(final Bitmap result) {
                        // An adaptor destroyed while the fetch ran gets neither the image nor any
                        // event, so a late answer never reaches a controller that has moved on.
                        if (!isDestroyed()) {
                            image.setImageBitmap(result);
                            // false, because an image ad is never an interstitial.
                            getAdaptorListener().didLoad(getNetworkName(), false);
                        }
                    }

                    @Override
                    public void onFailUi(final Bitmap result) {
                        if (!isDestroyed()) {
                            getAdaptorListener().failedToLoad(getNetworkName(), false,
                                    "Can not load image.");
                        }
                    }
                });
        task.setScale(Utils.getScale(getContext()));
        task.execute();
        return wrapper;
    }
}
