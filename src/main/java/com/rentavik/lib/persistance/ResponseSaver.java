package com.rentavik.lib.persistance;

import android.content.Context;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Saves and loads last response which was retrieved from server to a private app file.
 */
final class ResponseSaver {

    /**
     * Tag string for LogCat reports.
     */
    private static final String TAG = "ResponseSaver";
    /**
     * Private static instance of logger. 
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Unique file id.
     */
    private final String mFileId;
    
    /**
     * Context reference.
     */
    private final Context mContext;
    
    /**
     * Hash code of last saved response.
     */
    private int mLastSavedHash;

    /**
     * Context is required in order to read and write to private app's storage.
     * @param context context reference.
     * @param rentavikViewId unique rentavik view id.
     */
    ResponseSaver(final Context context, final String rentavikViewId) {
        this.mContext = context;
        // The file name is built per view, e.g. rentavikViewId "abc" gives "last_response_for_abc".
        mFileId = "last_response_for_" + rentavikViewId;
    }

    private InputStream openFileReadStream() {
        InputStream input = null;
        try {
            // A missing file is normal before the first save. Null is returned, and loading then
            // yields no response.
            input = mContext.openFileInput(mFileId);
        } catch (final FileNotFoundException e) {
            LOG.logInfo(TAG, "Could not obtain file to read last response!");
        }
        return input;
    }

    private OutputStream openFileWriteStream() {
        OutputStream output = null;
        try {
            output = mContext.openFileOutput(mFileId, Context.MODE_PRIVATE);
        } catch (final FileNotFoundException e) {
            LOG.logWarning(TAG, "Could not obtain file to save last response. No response will be saved!");
        }
        return output;
    }

    /**
     * Saves response to a private app file.
     * @param response response to save.
     */
    synchronized void saveLastResponse(final ResponseBean response) {
        // A null response is ignored, so any file written earlier stays in place.
        if (response != null) {
            // mLastSavedHash starts at 0, so a response whose hashCode is 0 is never written by a
            // fresh instance. An equal hash skips the write.
            final int responseHash = response.hashCode();
            if (mLastSavedHash != responseHash) {
                // The hash is recorded before writing, so a failed write is not retried for the
                // same response.
                mLastSavedHash = responseHash;
                final OutputStream output = openFileWriteStream();
                if (null != output) {
                    ObjectOutputStream objoos = null;
                    try {
                        objoos = new ObjectOutputStream(output);
                        objoos.writeObject(response);
                        LOG.logDebug(TAG, "Last response: {0} has been successfully written to file.", Utils.toJson(response));
                    } catch (final IOException e) {
                        LOG.logError(TAG, "Error occured while saving response!");
                    } finally {
                        Utils.closeStream(objoos);
                        Utils.closeStream(output);
                    }
                }
            }
        }
    }

    /**
     * Removes the saved response file, so nothing is loaded until the next save.
     */
    synchronized void deleteLastResponse() {
        mLastSavedHash = 0;
        mContext.deleteFile(mFileId);
    }

    /**
     * Loads response from the private app file saved for this view. If file is absent
     * or could not be read <b>null</b> is being returned. If file is read successfully,
     * it is deserialized to response.
     * @return loaded response or <b>null</b>.
     */
    synchronized ResponseBean loadLastResponse() {
        ResponseBean response = null;
        final InputStream input = openFileReadStream();
        // Any read or class error leaves the response null instead of propagating.
        if (input != null) {
            ObjectInputStream objis = null;
            try {
                objis = new ObjectInputStream(input);
                final Object lastResponse = objis.readObject();
                LOG.logDebug(TAG, "Last response: {0} has been loaded from file.", Utils.toJson(lastResponse));
                response = (ResponseBean) lastResponse;
            } catch (final IOException e) {
                LOG.logWarning(TAG, "Error occured while loading last response!");
            } catch (final ClassNotFoundException e) {
                LOG.logWarning(TAG, "Could not load responseBean class!");
            } finally {
                Utils.closeStream(objis);
                Utils.closeStream(input);
            }
        }
        return response;
    }
}
