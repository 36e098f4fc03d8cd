package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * This interface provide all available methods for estimation launch activity.
 *
 */
public interface IActivityLauncherSource {

    /**
     * Whether activity is allowed to launch.
     */
    boolean isAllowedToLaunch();

    /**
     * Initialize Intent
     */
    Intent getIntent();

    /**
     * Callback for triggering when activity is launched successfully.
     */
    void onSuccessToLaunch();

    /**
     * Callback for triggering before activity will be launched.
     */
    void beforeLaunch();

    /**
     * Callback for triggering when activity is failed to launch.
     */
    void onFailToLaunch(String failMessage);

    /**
     * Callback for triggering when activity is not found in manifest.
     */
    void onActivityNotFound(String activityName);

}
