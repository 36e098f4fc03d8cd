/*
 * Loads a bitmap on a background thread, from the IResourse cache when one is set or otherwise
 * directly from the URL stored as the host, scales it by the scale factor, and hands it to the
 * callback on the UI thread. When the device is offline no fetch is attempted, so the callback
 * gets its failure path. Call setCache and setScale before executing the task, because
 * doInBackground reads both.
 */
package com.rentavik.lib.network.request;

import android.graphics.Bitmap;

import com.rentavik.lib.component.networkcomponent.rentavik.IResourse;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

public class ImageFetchTask extends SafeAsyncTask<Bitmap> {
    /**
     * The logger to print log messages.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
    /**
     * Log cat tag.
     */
    private static final String TAG = "ImageFetchTask";

    private final IRequestCallback<Bitmap> mCallback;
    private final Utils.DebugWrapper mDebugger;
    private IResourse<Bitmap> mCache;
    /**
     * Multiplier applied to both sides of the loaded bitmap; the default of 1 keeps the original
     * size.
     */
    private float mScale = 1;


    public ImageFetchTask(String url, IRequestCallback<Bitmap> callback) {
        setHost(url);
        mCallback = callback;
        mDebugger = Utils.DebugWrapper.getDebugger(TAG);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        super.doInBackground(params);
        Bitmap bitmap = null;
        // Offline means the result stays null, which onPostExecute routes to onFailUi.
        if (RequestManager.isOnline()) {
            if (Constants.IS_DEBUG_MODE) {
                LOG.logDebug(TAG, "Memory state before loading image:");
                mDebugger.logAll();
            }
            
            // The cache is asked for the bitmap by URL when one is set; the URL is fetched
            // directly only when no cache was given.
            if (mCache != null) {
                bitmap = scaleImage(mCache.getResource(getHost()));
            } else {
                bitmap = scaleImage(Utils.getBitmapByUrl(getHost()));
            }
        }
        return bitmap;
    }
    
    private Bitmap scaleImage(final Bitmap original) {
        Bitmap result = null;
        if (original != null) {
            // The casts truncate, so a scale of 0.5 on a 201x100 bitmap gives 100x50. The scale
            // must leave both sides at least 1 pixel for createScaledBitmap to accept them.
            int width = (int) (mScale * original.getWidth());
            int height = (int) (mScale * original.getHeight());
            result = Bitmap.createScaledBitmap(original, width, height, true);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        
        if (Constants.IS_DEBUG_MODE) {
            LOG.logDebug(TAG, "Memory state after loading image:");
            mDebugger.logAll();
        }
        
        // With no callback the result is simply dropped.
        if (mCallback != null) {
            if (result != null) {
                mCallback.onSuccessUi(result);
            } else {
                mCallback.onFailUi(result);
            }
        }
    }

    public void setCache(IResourse<Bitmap> image) {
        mCache = image;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }
}
