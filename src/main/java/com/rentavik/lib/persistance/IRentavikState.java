package com.rentavik.lib.persistance;

import com.rentavik.lib.network.beans.ResponseBean;

/**
 * Rentavik state object saves state of Rentavik view for lifecycle related changes.
 * Depending on implementation it could be used for Rentavik view extra purposes. When view's
 * state is declared as preferences object, it saves every view parameter to it.
 * User is expected to associate state object with Rentavik view id or other identifier which
 * would be unique per state object.
 */
public interface IRentavikState {

    /**
     * Loads state, associated with this object an id.
     */
    void restoreState();

    /**
     * Save current state to storage.
     */
    void saveState();

    /**
     * Clears state from storage.
     */
    void clearState();

    /**
     * @return publisher id associated with view.
     */
    String getPublisherId();

    /**
     * Sets publisher id.
     * @param publisherId publisher id.
     */
    void setPublisherId(String publisherId);

    /**
     * @return zone id associated with view.
     */
    String getZoneId();

    /**
     * Sets zone id.
     * @param zoneId unique zone id.
     */
    void setZoneId(String zoneId);

    /**
     * @return refresh interval or <b>0</b> if there is no
     * refresh interval is specified.
     */
    int getRefreshInterval();

    /**
     * @return true if view is in 'paused' state (not shows ads).
     */
    boolean isPaused();

    /**
     * Sets if view is in 'paused' state.
     * @param isPaused flag for paused state.
     */
    void setPaused(final boolean isPaused);

    /**
     * Sets refresh interval for view.
     * @param interval refresh interval.
     */
    void setRefreshInterval(final int interval);

    /**
     * Returns last response message which was received from last successful ad fill request.
     * @return  last response message or null.
     */
    ResponseBean getLastResponseBean();

    /**
     * Sets new last received response message which was most recently received from ad server.
     * @param lastResponse a new response message.
     */
    void setLastResponseBean(ResponseBean lastResponse);

    /**
     * @return server side refresh interval or zero.
     */
    int getServerSideRefreshInterval();

    /**
     * Sets server side refresh interval value.
     * @param sInterval server side refresh interval value.
     */
    void setServerSideRefreshInterval(int sInterval);
}
