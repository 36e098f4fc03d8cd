package com.rentavik.lib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Rentavik state object implementation which stores data in <b>SharedPreferences</b>
 * storage. State is stored for each view under view's id parameter.
 */
final class RentavikStatePrefsImpl implements IRentavikState {

    /**
     * Tag string for LogCat reports.
     */
    private static final String TAG = "Preferences";
    /**
     * Key to store publisher id.
     */
    private static final String PUB_KEY = "pub_key";
    /**
     * Key to store zone id.
     */
    private static final String ZONE_KEY = "zone_key";
    /**
     * Key to store refresh interval value.
     */
    private static final String REFRESH_INTERVAL_KEY = "refresh_interval_key";
    /**
     * Key to store server side refresh interval value.
     */
    private static final String SS_REFRESH_INTERVAL_KEY = "ss_refresh_interval_key";
    /**
     * Key to store isPaused boolean value.
     */
    private static final String PAUSED_KEY = "paused_key";
    /**
     * Logger reference.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Preferences object reference.
     */
    private final SharedPreferences mPrefs;
    /**
     * Editor reference.
     */
    private final SharedPreferences.Editor mPrefsEditor;
    /**
     * Rentavik view state.
     */
    private String mPublisherId;
    /**
     * These mirror the stored values after restoreState. The last response is not kept in
     * preferences but in its own file through mResponseSaver.
     */
    private String mZoneId;
    private boolean mIsPaused;
    private int mRefreshInterval;
    private int mServerSideRefreshInterval;
    private ResponseSaver mResponseSaver;
    private ResponseBean mLastResponse;
    /**
     * Rentavik view id.
     */
    private final String mId;
    /**
     * Flag which indicates that changes has been made in state, but not commited to storage yet.
     * Changes could be saved to storage after {@link #saveState()} method call.
     */
    private boolean mIsDirty;

    /**
     * Creates Rentavik state object which saves its state in preferences storage
     * under provided <b>rentavikViewId</b>.
     *
     * @param rentavikViewId unique Rentavik view id.
     * @param ctx context reference to access preferences storage.
     */
    RentavikStatePrefsImpl(final String rentavikViewId, final Context ctx) {
        mId = rentavikViewId;
        // The preferences file is named after the view id, so each view id gets its own separate
        // store.
        mPrefs = ctx.getApplicationContext().getSharedPreferences(rentavikViewId, Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime. Setters only stage values on it, and
        // nothing reaches storage until saveState or clearState commits, so staged values are lost
        // if neither is called.
        mPrefsEditor = mPrefs.edit();
        mResponseSaver = new ResponseSaver(ctx, rentavikViewId);
    }

    @Override
    public String getPublisherId() {
        return mPublisherId;
    }

    @Override
    public void setPublisherId(final String publisherId) {
        this.mPublisherId = publisherId;
        mIsDirty = true;
        mPrefsEditor.putString(PUB_KEY, this.mPublisherId);
    }

    @Override
    public String getZoneId() {
        return mZoneId;
    }

    @Override
    public void setZoneId(final String zoneId) {
        this.mZoneId = zoneId;
        mIsDirty = true;
        mPrefsEditor.putString(ZONE_KEY, this.mZoneId);
    }

    @Override
    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * @return true if all necessary attributes are set.
     */
    private boolean isValidState() {
        return mPublisherId != null && mZoneId != null;
    }

    @Override
    public void restoreState() {
        mPublisherId = mPrefs.getString(PUB_KEY, null);
        mZoneId = mPrefs.getString(ZONE_KEY, null);
        mRefreshInterval = mPrefs.getInt(REFRESH_INTERVAL_KEY, 0);
        mIsPaused = mPrefs.getBoolean(PAUSED_KEY, false);
        mLastResponse = mResponseSaver.loadLastResponse();
        // Missing keys default to 0 and false, which matches the "zero when not specified"
        // contract of the interface.
        mServerSideRefreshInterval = mPrefs.getInt(SS_REFRESH_INTERVAL_KEY, 0);
        // Fields are assigned even when the state is invalid. A missing publisher id or zone id
        // alone counts as no saved state.
        if (!isValidState()) {
            LOG.logInfo(TAG, "No saved preferences for rentavik view with id ''{0}''.", mId);
        }

        if (mLastResponse != null) {
            LOG.logDebug(TAG, "Loaded last response for ''{0}'':  ''{1}''.", mId, Utils.toJson(mLastResponse));
        }
    }

    @Override
    public void setPaused(final boolean value) {
        this.mIsPaused = value;
        mIsDirty = true;
        mPrefsEditor.putBoolean(PAUSED_KEY, value);
    }

    @Override
    public void setRefreshInterval(final int interval) {
        this.mRefreshInterval = interval;
        mIsDirty = true;
        mPrefsEditor.putInt(REFRESH_INTERVAL_KEY, interval);
    }

    @Override
    public void saveState() {
        // only commit when there are unsaved changes
        if (mIsDirty) {
            executeCommit();
        }
    }

    /**
     * Commit a state to storage.
     */
    private void executeCommit() {
        // commit returns false on failure. The dirty flag then stays set, so the next saveState
        // tries again.
        mIsDirty = !mPrefsEditor.commit();
        if (mIsDirty) {
            LOG.logInfo(TAG, "Failed to save state of ''{0}'' Rentavik view", mId);
        }
        // The response is written whether or not the commit succeeded.
        mResponseSaver.saveLastResponse(mLastResponse);
    }

    @Override
    public void clearState() {
        LOG.logDebug(TAG, "Cleared all preferences for ''{0}'' Rentavik view", mId);
        // Stored and staged preferences and the last response file are cleared. The other in-memory
        // fields keep their values.
        mPrefsEditor.clear();
        mLastResponse = null;
        mResponseSaver.deleteLastResponse();
        executeCommit();
    }

    @Override
    public ResponseBean getLastResponseBean() {
        return mLastResponse;
    }

    @Override
    public void setLastResponseBean(final ResponseBean lastResponse) {
        mLastResponse = lastResponse;
        mIsDirty = true;
    }

    @Override
    public int getServerSideRefreshInterval() {
        return mServerSideRefreshInterval;
    }

    @Override
    public void setServerSideRefreshInterval(final int sInterval) {
        this.mServerSideRefreshInterval = sInterval;
        mIsDirty = true;
        mPrefsEditor.putInt(SS_REFRESH_INTERVAL_KEY, sInterval);
    }
}
