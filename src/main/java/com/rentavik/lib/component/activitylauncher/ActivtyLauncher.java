/*
 * Launches an activity on behalf of a source object that decides whether launching is allowed,
 * supplies the intent and receives the outcome callbacks. launchActivity first checks for a null
 * context or source, then asks the source for permission. Only after both checks pass does it call
 * beforeLaunch, startActivity and onSuccessToLaunch in that order. If the target activity cannot
 * be found, the source gets onActivityNotFound followed by onFailToLaunch.
 */
package com.rentavik.lib.component.activitylauncher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.rentavik.lib.util.LoggerExt;

/**
 * This class manage showing of ActivtyLauncher via startActivity().
 *
 */
public class ActivtyLauncher {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = "ActivtyLauncher";

    private final IActivityLauncherSource mCondition;
    private final Context mContext;
    /**
     * Log tag for this launcher; it starts as the class tag and can be replaced through setTag.
     */
    private String mTag;

    public ActivtyLauncher(IActivityLauncherSource source,
            Context currentContext) {
        mCondition = source;
        mContext = currentContext;
        mTag = TAG;
    }

    /**
     * Launches the activity from the source's intent if the source allows it,
     * and reports the result back to the source.
     */
    public void launchActivity() {
        // pre-condition
        if ((mContext == null) || (mCondition == null)) {
            LOG.logError(mTag, "Context or Condition is null!");
            // With a null source there is nobody to notify, so only the log records the failure.
            if (mCondition != null) {
                mCondition.onFailToLaunch("Context or Condition is null!");
            }
            return;
        }

        if (!mCondition.isAllowedToLaunch()) {
            String message =
                    "Launch isn`t allowed. Basically this means that interstitial "
                            + "of the same type is showing now.";
            mCondition.onFailToLaunch(message);
            return;
        }

        Intent intent = mCondition.getIntent();

        try {
            // beforeLaunch always runs before startActivity; onSuccessToLaunch runs only if
            // startActivity returns without throwing.
            mCondition.beforeLaunch();
            mContext.startActivity(intent);
            mCondition.onSuccessToLaunch();
        } catch (ActivityNotFoundException e) {
            // The intent's component class name is logged and also passed to both failure
            // callbacks.
            String activityName = intent.getComponent().getClassName();
            LOG.logError(mTag, "Cannot load Rentavik interstitial. "
                    + "Did you add " + activityName + " activity to your manifest file?");
            mCondition.onActivityNotFound(activityName);
            mCondition.onFailToLaunch(activityName);
        }
    }

    /**
     * Returns this so the tag can be set in a chain, e.g. new ActivtyLauncher(source,
     * context).setTag("x").launchActivity().
     */
    public ActivtyLauncher setTag(String tag) {
        mTag = tag;

        return this;
    }
}
