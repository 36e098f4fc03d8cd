/*
 * A LinearLayout banner that fetches an ad list from the ad server, runs it through a
 * ComponentQueue of adaptor components and refreshes itself on a timer. sendRequestForAd applies
 * the throttle and configuration checks, then startRequest sends the request through
 * RequestManager with a RequestCallback. That callback parses the response off the UI thread and
 * starts the queue on the UI thread. Queue and request events pass through an inner listener
 * wrapper, which does the bookkeeping, schedules the next Autorefresh on a main-looper Handler,
 * and then forwards the event to the client listener. Per-view settings are persisted through an
 * IRentavikState keyed by the view id. A static counter shared by all instances decides the
 * multi-banner checks and whether destroy shuts down shared managers.
 */
package com.rentavik.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.rentavik.lib.component.AdaptorCache;
import com.rentavik.lib.component.ComponentFactory;
import com.rentavik.lib.component.ComponentQueue;
import com.rentavik.lib.component.ComponentQueueElement;
import com.rentavik.lib.component.FailedToShow;
import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.preinitialize.PreinitializeManager;
import com.rentavik.lib.currency.CurrencyManager;
import com.rentavik.lib.exception.UiExceptionHandlerManager;
import com.rentavik.lib.exception.UnhandledExceptionDumpWrapper;
import com.rentavik.lib.network.DownloadTrackingManager;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.persistance.IRentavikState;
import com.rentavik.lib.persistance.StateFactory;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.service.SdCardWatchingService;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.ProjectProperties;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class RentavikView extends LinearLayout {

    /**
     * Shared by all instances and assigned by the first view's initializeView, so the static
     * setLogLevel depends on a view having been constructed first.
     */
    static LoggerExt sLog;
    /**
     * Converts seconds to milliseconds for the session-life setter and getter and for intervals
     * the queue schedules in seconds.
     */
    private static final int MILIS = 1000;
    /**
     * Minimum gap in milliseconds between two throttled requests, and also the lowest value
     * setDefaultSessionLife accepts.
     */
    private static final int REQUEST_THROTTLE = 10000;
    /**
     * Number of live views in the process. The constructor increments it and destroy decrements
     * it. A value above one turns on the per-view id check in isValidConfiguration, and a value of
     * one inside destroy triggers the shutdown of shared managers.
     */
    private static AtomicInteger sBannerCount = new AtomicInteger();

    /**
     * Lets the anonymous focus listener and the queue and request objects refer to this view.
     */
    final RentavikView mSelf = this;

    /**
     * Bound to the main looper, so Autorefresh always runs on the UI thread whatever thread
     * scheduled it. destroy sets it to null, and startDelayedRequest checks for that.
     */
    private Handler mMainHandler =  new Handler(Looper.getMainLooper());

    /**
     * Last server response. The background callback writes it, saveState persists it, and the
     * first sendRequestForAd after a restore replays it. It is cleared when a fresh response
     * yields no components.
     */
    ResponseBean mLastResponse;
    /**
     * elapsedRealtime of the last startRequest call, used by isTooEarly. It starts at zero, so the
     * first request is measured against time since boot.
     */
    long mLastSentTime;
    /**
     * Stays true until the first unthrottled sendRequestForAd. It also lets onShowActivity run on
     * the first resume even though the view was never hidden.
     */
    boolean mFirstStart = true;
    /**
     * The single refresh runnable. removeCallbacks runs before every postDelayed, so at most one
     * refresh is pending. The runnable also holds the last server-side interval for saveState.
     */
    private final Autorefresh mRefresher = new Autorefresh(this);
    /**
     * The request in flight. startRequest aborts it before replacing it, so only the newest
     * request's callback is expected to matter.
     */
    private AbortableAsyncTask<?> mCurrentRequest;
    /**
     * The queue started by startMainQueue. onHideActivity and destroy stop it.
     */
    private ComponentQueue mCurrentQueue;
    /**
     * Set from outside through setDisplayedAdaptorController. onHideActivity pauses it and
     * onShowActivity resumes it.
     */
    private IAdaptorController mDisplayedComponent;

    /**
     * Used as the log tag, the key of the state object and AdaptorCache, and the tag for aborting
     * this view's requests.
     */
    String mRentavikViewId;
    /**
     * Set by the queue listener whenever the queue changes component. sendRequestForAd uses it to
     * show or cancel a precached ad, and destroy destroys it.
     */
    IAdaptorController mActiveComponent;
    /**
     * Server-requested delay in milliseconds, set by the queue listener. It overrides
     * mRefreshInterval for a single startDelayedRequest and is then reset to zero.
     */
    int mServerSideRefreshInterval;
    /**
     * True while a precache is being issued. RequestCallback and the queue listener copy it when
     * they are created, because precacheAd and startMainQueue reset it afterwards.
     */
    boolean mPrecacheRequest;
    /**
     * Set by didPrecacheAd, possibly from another thread, and consumed by the next
     * sendRequestForAd to show the cached ad.
     */
    volatile boolean mPrecacheRequestSuccessfullyFinished;

    /**
     * Client callbacks. It stays null until setRentavikAdListener is called, and the wrapper
     * checks for null before each forward.
     */
    IRentavikAdListener mClientListener;

    /**
     * Request payload. Device fields are set once in the constructor, the public setters change
     * it, and prepareRequest updates it before each send.
     */
    RequestData mRequestData;
    /**
     * The queue fills this with components that could not be shown. prepareRequest reports their
     * ids in the next request. It is cleared after a successful load or an empty response.
     */
    Set<FailedToShow> mFailedToShowComponents;
    /**
     * Passed unchanged to every ComponentQueue this view creates.
     */
    AttributeSet mAttributes;
    /**
     * Client refresh interval in milliseconds. Zero means no client-side autorefresh.
     */
    int mRefreshInterval;
    /**
     * Together with mIsHidden, this gates startDelayedRequest. It is volatile because refresh
     * scheduling can be reached from request callbacks.
     */
    volatile boolean mIsPaused;
    volatile boolean mIsHidden;
    boolean mIsPressed;
    /**
     * Set when an interstitial is presented and cleared on dismiss. onShowActivity treats a
     * still-set flag as a dismissal.
     */
    boolean mIsInterstitialPresents;
    String mInterstitialNetworkName;
    /**
     * One-way flag set by destroy. Most public entry points check it and do nothing afterwards.
     */
    private volatile boolean mIsDestroyed;
    volatile boolean mIsTouchDisabled;
    final Context mContext;
    /**
     * Persistence keyed by mRentavikViewId. setRentavikViewId replaces it, and destroy sets it to
     * null.
     */
    private IRentavikState mState;

    /** Listener objects */
    final IRentavikAdListener mInnerWrapper = new RentavikListenerWrapper();

    /** Sync object */
    final Object mLock = new Object();

    public RentavikView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAttributes = attrs;

        // Tweak views properties
        setClipChildren(false);
        setClipToPadding(false);
        setFocusableInTouchMode(true);
        setGravity(Gravity.CENTER);
        // Counted before any request can run, so creating a second view puts all views into the
        // multi-banner check.
        increaseBannerCount();

        // Must run before configureRequestData and before any logging, because it assigns sLog and
        // initializes the Utils and manager state the later calls use.
        initializeView(context);
        // Set view fields to default values
        mFailedToShowComponents = new HashSet<FailedToShow>(10);
        mRequestData = new RequestData();
        configureRequestData(context);

        // Dims the view to 80% opacity while it has focus and restores full opacity when focus
        // leaves. setFillAfter keeps the end alpha after the animation finishes.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AlphaAnimation anim;
                if (hasFocus) {
                    anim = new AlphaAnimation(1.0f, 0.8f);
                } else {
                    anim = new AlphaAnimation(0.8f, 1.0f);
                }
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                mSelf.startAnimation(anim);
            }
        });
        // send dt request if necessary
        DownloadTrackingManager.getInstance().sendDTRequestIfNeeded(context);
    }

    public RentavikView(Activity context) {
        // Passes null attributes, so every ComponentQueue built by this view receives null
        // attributes.
        this(context, null);
    }

    /**
     * Runs the process-wide init calls again for every new view and registers this view with the
     * network-state watcher that destroy unregisters it from.
     */
    private void initializeView(Context context) {
        ProjectProperties.initProperties(getContext());
        if (sLog == null) {
            sLog = LoggerExt.getInstance();
        }
        // Default id shared by every instance. setRentavikViewId replaces it only while it still
        // has this value, and isValidConfiguration refuses to request with it when more than one
        // banner exists.
        mRentavikViewId = "RentavikViewSingleInstanceId";
        Utils.initCCSString(getContext());
        Utils.setApplicationContext(context);
        UiExceptionHandlerManager.init();
        RequestManager.initRequestManager(context);
        RequestManager.addToNetworkStateWatcher(this);
        CurrencyManager.initManager(context);
        HostsProviderManager.init(context);
        // Bound to the default id until setRentavikViewId swaps in a state object for the real id.
        mState = StateFactory.getStateObject(StateFactory.PREFERENCES_TYPE, mRentavikViewId, context);
        CookieManager.initCookieManager(context);
    }

    /**
     * Sets the per-device fields once per view. prepareRequest adds the per-request fields just
     * before each send.
     */
    private void configureRequestData(Context context) {
        RequestData.Request data = mRequestData.getData();
        data.setUserAgentInfo(Utils.getUserAgent(context));
        data.setBundleId(context.getPackageName());
        data.setDeviceId(Utils.getDeviceId(context));
        data.setEncDevId(Utils.encryptedDeviceId(context));
        data.setAndroidId(Utils.encryptedAndroidId(context));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        sLog.logDebug(mRentavikViewId, "Has focus : {0}",
                String.valueOf(hasWindowFocus));
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Each queue gets a fresh listener, which captures the precache flag as it is when the queue
     * is built.
     */
    private ComponentQueue.IQueueComponentListener createQueueListener() {
        return new RentavikViewQueueListener(this);
    }

    /**
     * Publisher and zone overwrite the request data only when stored values exist, so setters
     * called before the first onShowActivity survive an empty store. The refresh interval, server
     * interval, pause flag and last response are always replaced with what the state object
     * returns.
     */
    private void restoreState() {
        mState.restoreState();
        String publisher = mState.getPublisherId();
        if (publisher != null) {
            mRequestData.setPublisher(publisher);
        }
        String zone = mState.getZoneId();
        if (zone != null) {
            mRequestData.setZone(zone);
        }
        mRefreshInterval = mState.getRefreshInterval();
        mServerSideRefreshInterval = mState.getServerSideRefreshInterval();
        mIsPaused = mState.isPaused();
        mLastResponse = mState.getLastResponseBean();
    }

    /**
     * Skipped until both publisher and zone are set, so a view that has not been configured never
     * writes state. The server interval comes from mRefresher, because the field itself is reset
     * to zero right after scheduling.
     */
    private void saveState() {
        if (mRequestData.getZone() != null && mRequestData.getPublisher() != null) {
            mState.setPaused(mIsPaused);
            mState.setRefreshInterval(mRefreshInterval);
            mState.setServerSideRefreshInterval(mRefresher.getServerSideSessionLength());
            mState.setZoneId(mRequestData.getZone());
            mState.setPublisherId(mRequestData.getPublisher());
            mState.setLastResponseBean(mLastResponse);
            mState.saveState();
        }
    }

    /**
     * Sets how long (in seconds) the banner ad appears on the screen. After the ad is
     * ready and the sessionLife is set, the banner ad automatically refreshes itself at the
     * sessionLife interval. For example, if you set the sessionLife to 60,
     * the banner ad refreshes every 60 seconds.<br/>
     * Note: The sessionLife period can not be altered to less than 10 seconds. <br/>
     *
     * @param interval The default refresh interval in seconds.
     */
    public void setDefaultSessionLife(int interval) {
        // Worked example: 60 becomes 60000 and is kept. 5 becomes 5000, which is below 10000, so
        // 10000 is stored and a warning is logged.
        interval *= MILIS;
        if (interval >= REQUEST_THROTTLE) {
            mRefreshInterval = interval;
        } else {
            mRefreshInterval = REQUEST_THROTTLE;
            sLog.logWarning(mRentavikViewId,
                    "Interval can not be less than {0} millis! It was set to {0} millis.",
                    String.valueOf(REQUEST_THROTTLE));
        }
    }

    /**
     * Resets banner autorefresh interval to default.
     */
    public void resetDefaultSessionLife() {
        // Zero turns off client autorefresh and isAutorefreshMode returns false. A
        // server-scheduled interval can still trigger a refresh.
        mRefreshInterval = 0;
    }

    /**
     * Returns the current default autorefresh interval in seconds.
     *
     * @return The default refresh interval in seconds.
     */
    public int getDefaultSessionLife() {
        // Integer division, so 60000 returns 60 and the reset value 0 returns 0.
        return mRefreshInterval / MILIS;
    }

    /**
     * Start the process of displaying ads in the banner view.<br/><br/>
     * After checking all the required parameters, the Rentavik SDK connects to the Rentavik
     * AdServer and receives a list of ad networks which will be processed in the queue.
     * If an ad has been precached, it is shown instead of making a new request.
     */
    public void sendRequestForAd() {
        if (!mIsDestroyed) {
            // A precache leaves the pause state alone. A normal request un-pauses the view and
            // records that in the state object.
            if (!mPrecacheRequest) {
                mIsPaused = false;
                mState.setPaused(false);
            }
            // A finished precache is shown straight away, with no throttle check and no network
            // request.
            if (mActiveComponent != null && mPrecacheRequestSuccessfullyFinished
                    && !mPrecacheRequest) {
                //if last request was precache and there are some cached ads and new one was requested - show cached one
                notifyAboutToRequest();
                // Cleared before showing, so the next call goes to the server again instead of
                // reusing the same cached ad.
                mPrecacheRequestSuccessfullyFinished = false;
                mActiveComponent.setPrefetchedRequest(false);
                mActiveComponent.showPrecachedAd();
            //Otherwise send a new request unless it is throttled
            } else if (!isTooEarly()) {
                notifyAboutToRequest();
                // The first request after construction replays the saved response instead of
                // calling the server. This path skips isValidConfiguration and leaves
                // mLastSentTime unchanged, and mFirstStart is cleared on both branches so it
                // happens at most once.
                if (mFirstStart && mLastResponse != null && !mPrecacheRequest) {
                    sLog.logDebug(mRentavikViewId, "Executing main queue from saved response...");
                    mFirstStart = false;
                    startMainQueue(mLastResponse, false);
                } else {
                    mFirstStart = false;
                    if (isValidConfiguration(this)) {
                        // Drops any pending autorefresh so only this request runs.
                        mMainHandler.removeCallbacks(mRefresher);
                        // When a new precache starts over a completed one, the earlier cached
                        // transaction is ended as cancelled.
                        if (mPrecacheRequest && mActiveComponent != null
                                && mPrecacheRequestSuccessfullyFinished) {
                            mActiveComponent.getAdaptor().endTransaction(IRentavikAdaptor.TransactionCode.CODE_CANCELLED);
                        }
                        startRequest();
                    }
                }
            }
        } else {
            sLog.logWarning(mRentavikViewId, "Can not make request for new Ad because this old Rentavik View banner instance"
                    + " has been destroyed by calling destroy() method. Skip call.");
        }
    }

    /**
     * Gives the client its startRequestToServer callback before any of the three request paths in
     * sendRequestForAd runs.
     */
    void notifyAboutToRequest() {
        mInnerWrapper.startRequestToServer();
    }

    /**
     * Starts a precache request for an ad.
     * <p>
     * A successful precache request calls the
     * <code>IRentavikAdListener.didPrecacheAd()</code> method. The precached ad is shown by the
     * next call of <code>sendRequestForAd()</code>.
     * </p>
     */
    public void precacheAd() {
        sLog.logDebug(mRentavikViewId, "Starting precache request...");
        // sendRequestForAd reads this flag, and the RequestCallback built inside startRequest
        // copies it.
        mPrecacheRequest = true;
        sendRequestForAd();
        // A started request keeps the flag in its callback; a throttled or refused one must not
        // turn the next sendRequestForAd into a precache.
        mPrecacheRequest = false;
    }

    /**
     * Aborting only the tracked request. Other tasks under this view's id are aborted by tag in
     * onHideActivity and destroy.
     */
    private void abortCurrentRequest() {
        if (mCurrentRequest != null) {
            sLog.logInfo(mRentavikViewId, "Cancelling previous request to rentavik server...");
            mCurrentRequest.abortRequest();
            mCurrentRequest = null;
        }
    }

    /**
     * Stops the running queue and drops it so no later call reuses it.
     */
    private void abortCurrentQueue() {
        if (mCurrentQueue != null) {
            mCurrentQueue.stopQueue();
            sLog.logInfo(mRentavikViewId, "Queue execution stopped.");
            mCurrentQueue = null;
        }
    }

    /**
     * Called directly by Autorefresh and restartRequest, so those paths skip both the throttle and
     * the configuration check.
     */
    private void startRequest() {
        // State is saved before sending, so the persisted values match the request that is about
        // to go out.
        saveState();
        prepareRequest();
        // The timestamp is taken at send time, so the 10-second throttle counts from this moment
        // and not from the response.
        mLastSentTime = SystemClock.elapsedRealtime();
        abortCurrentRequest();
        // The new callback copies the current precache flag in its constructor.
        mCurrentRequest = RequestManager.makeAdRequest(
                new RequestManager.RequestDataObject(
                        Constants.SINGLE_AD_URI,
                        mRequestData,
                        mRentavikViewId,
                        new RequestCallback(mSelf),
                        ResponseBean.class));
    }

    private void prepareRequest() {
        // Each request gets a new id, and the list of ids that failed to show goes to the server
        // with it.
        String id = Utils.generateUID();
        RequestData.Request data = mRequestData.getData();
        data.setId(id);
        data.setRvCR(Utils.getFailedIds(mFailedToShowComponents));

        // Connection type and subtype are read at send time, because the network can change
        // between requests.
        RequestManager.ConnectionInfo info = RequestManager.getConnectionInfo();
        data.setCct(info.getCode());
        data.setCctDetailed(info.getSubtypeName());
    }

    /**
     * finish is true for a fresh server response. Then an empty component list clears the saved
     * response and the failure list and reports failedToDisplayAds, which schedules the next
     * refresh.
     */
    void startMainQueue(Collection<ComponentQueueElement> components, boolean finish) {
        if (!mIsDestroyed) {
            if (!components.isEmpty()) {
                mCurrentQueue = new ComponentQueue(components, mRequestData, mSelf,
                        mAttributes);
                mCurrentQueue.setRentavikAdListener(mInnerWrapper);
                mCurrentQueue.setFailedToShowCollector(mFailedToShowComponents);
                mCurrentQueue.setComponentChangeListener(createQueueListener());
                mCurrentQueue.execute();
            } else if (finish) {
                mLastResponse = null;
                mFailedToShowComponents.clear();
                mInnerWrapper.failedToDisplayAds();
            }
        } else {
            sLog.logInfo(mRentavikViewId, "No sense in parsing server response because old banner has been destroyed.");
        }
        // Reset on every path, including destroyed and empty, so a later request is not treated as
        // a precache.
        mPrecacheRequest = false;
    }

    @Deprecated
    void startMainQueue(ResponseBean response, boolean finish) {
        if (!mIsDestroyed) {
            Collection<ComponentQueueElement> components = ComponentFactory.getComponents(mContext, mRentavikViewId, response);
            if (!components.isEmpty()) {
                mCurrentQueue = new ComponentQueue(components, mRequestData, mSelf,
                        mAttributes);
                mCurrentQueue.setRentavikAdListener(mInnerWrapper);
                mCurrentQueue.setFailedToShowCollector(mFailedToShowComponents);
                mCurrentQueue.setComponentChangeListener(createQueueListener());
                mCurrentQueue.execute();
            } else if (finish) {
                mLastResponse = null;
                mFailedToShowComponents.clear();
                mInnerWrapper.failedToDisplayAds();
            }
        } else {
            sLog.logInfo(mRentavikViewId, "No sense in parsing server response because old banner has been destroyed.");
        }
        mPrecacheRequest = false;
    }

    void restartRequest(boolean prefetchRequest) {
        // Restores the precache flag that the queue listener captured, because the view's own flag
        // was reset when the queue started.
        mPrecacheRequest = prefetchRequest;
        sLog.logInfo(mRentavikViewId, "Restarting request to server with previous data, because of"
                + " previous response could not be handled.");
        startRequest();
    }

    /**
     * Call this method in the <code>Activity.onStop()</code> method to stop the auto-refresh
     * process for banner views.
     */
    public void onHideActivity() {
        if (!mIsDestroyed) {
            if (!mIsHidden) {
                mIsHidden = true;
                saveState();
                sLog.logDebug(mRentavikViewId, "Hiding {0} banner... Stopping autorefresh thread...",
                        mRentavikViewId);
                abortCurrentRequest();
                abortCurrentQueue();
                // Aborts by tag any other tasks under this view's id, not just the one held in
                // mCurrentRequest.
                AbortableAsyncTask.abortAllRequests(mRentavikViewId);
                mMainHandler.removeCallbacks(mRefresher);
                if (mDisplayedComponent != null) {
                    mDisplayedComponent.pause();
                }
            } else {
                sLog.logWarning(mRentavikViewId, "skipping onHideActivity on hidden RentavikView banner.");
            }
        } else {
            sLog.logWarning(mRentavikViewId, "Can not execute onHideActivity on destroyed or hidden RentavikView banner.");
        }
    }

    /**
     * Call this method in the <code>Activity.onResume()</code> method to resume the
     * auto-refresh process for banner views.
     */
    public void onShowActivity() {
        if (!mIsDestroyed) {
            // Also runs on the first resume while mFirstStart is true, even if the view was never
            // hidden.
            if (mIsHidden || mFirstStart) {
                mIsHidden = false;
                sLog.logDebug(mRentavikViewId, "{0} coming foreground...", mRentavikViewId);
                // Restoring state sets mIsPaused. setPaused(false) then schedules a delayed
                // refresh instead of requesting immediately.
                restoreState();
                setPaused(mIsPaused);
                // An interstitial still marked as presented when the activity returns is reported
                // as dismissed.
                if (mIsInterstitialPresents) {
                    mInnerWrapper.adNetworkDismissFullScreen(mInterstitialNetworkName);
                }
                if (mDisplayedComponent != null) {
                    mDisplayedComponent.resume();
                }
            } else {
                sLog.logWarning(mRentavikViewId, "skipping onShowActivity on shown RentavikView banner.");
            }
        } else {
            sLog.logWarning(mRentavikViewId, "Can not execute onShowActivity on destroyed RentavikView banner.");
        }
    }

    /**
     * Destroys the RentavikView and releases the used resources.<br/><br/><b>Note:</b> As a
     * banner view holds a link to the activity context, call this method in your
     * <code>Activity.onDestroy()</code> method to prevent memory leaks.
     */
    public void destroy() {
        synchronized (mLock) {
            // Child views are removed even when the view was already destroyed.
            removeAllViews();
            if (!mIsDestroyed) {

                sLog.logInfo(mRentavikViewId, "Destroying rentavik banner with {0} id...", mRentavikViewId);
                mIsDestroyed = true;

                AdaptorCache.get(mRentavikViewId).clearCache();
                AbortableAsyncTask.abortAllRequests(mRentavikViewId);
                RequestManager.removeFromNetworkStateWatcher(this);

                // A count of one means this is the last live view, so the process-wide managers
                // and the shared request tags are shut down with it.
                if (getBannerCount() == 1) {
                    RequestManager.shutdown(getContext());
                    UiExceptionHandlerManager.cleanUp();
                    SdCardWatchingService.stopWatching();
                    AbortableAsyncTask.abortAllRequests("IP list request");
                    AbortableAsyncTask.abortAllRequests("DT manager");
                }

                mState.clearState();

                mState = null;
                abortCurrentRequest();
                abortCurrentQueue();
                mMainHandler.removeCallbacks(mRefresher);
                // Nulling the handler makes startDelayedRequest skip scheduling. Callbacks were
                // removed just before.
                mMainHandler = null;
                if (mActiveComponent != null) {
                    mActiveComponent.destroy();
                }
                mActiveComponent = null;
                // Decremented last, so the shared-shutdown check above sees this view still
                // counted.
                decreaseBannerCount();
                sLog.logInfo(mRentavikViewId, "Destroyed rentavik banner with {0} id...", mRentavikViewId);
            } else {
                sLog.logWarning(mRentavikViewId, "Can not destroy banner view {0} because it has been already destroyed.", mRentavikViewId);
            }
        }
    }

    /**
     * Returns the current SDK version.
     *
     * @return A string containing the current SDK version.
     */
    public static String getSDKVersion() {
        return Constants.SDK_VERSION;
    }

    /**
     * Sets the publisher ID used in requests to the Rentavik ad server.
     *
     * @param publisherId A string containing the publisher ID.
     */
    public void setPublisherId(String publisherId) {
        // Null is rejected with an error log. Other values are checked only when a request is
        // validated.
        if (publisherId == null) {
            sLog.logError(mRentavikViewId, "Can not set null publisher id!");
        } else {
            mRequestData.setPublisher(publisherId);
        }
    }

    /**
     * Returns the publisher ID.
     *
     * @return The publisher ID as a string.
     */
    public String getPublisherId() {
        String pubId = null;
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId, "Can not get publisher id from destroyed RentavikView instance!");
        } else {
            // Reads the state object, which saveState updates, not the request data that
            // setPublisherId writes. A value just set shows up here only after a save.
            pubId = mState.getPublisherId();
        }
        return pubId;
    }

    /**
     * Sets the zone ID to be used with the publisher ID.
     *
     * @param zoneId a string containing the zone ID.
     */
    public void setZoneId(String zoneId) {
        if (zoneId == null) {
            sLog.logError(mRentavikViewId, "Can not set null zone id!");
        } else {
            // Stored only in the request data. It reaches the state object on the next saveState.
            mRequestData.setZone(zoneId);
        }
    }

    /**
     * Returns the zone ID.
     *
     * @return The zone ID as a string.
     */
    public String getZoneId() {
        String zoneId = null;
        if (mIsDestroyed) {
            sLog.logWarning(mRentavikViewId, "Can not get zone id from destroyed RentavikView instance!");
        } else {
            // Like getPublisherId, this returns the state object's value and not the unsaved
            // request data.
            zoneId = mState.getZoneId();
        }
        return zoneId;
    }

    /**
     * Checks publisher, then zone, then the multi-banner id rule. Only the first failure is
     * logged, and any failure blocks the request.
     */
    private static boolean isValidConfiguration(RentavikView rentavikView) {
        RequestData requestData = rentavikView.mRequestData;
        String id = requestData.getPublisher();
        String zone = requestData.getZone();
        boolean success = true;
        if (!Utils.isValidRequestParam(id)) {
            sLog.logError(rentavikView.mRentavikViewId, "Can not make request to server! "
                    + "Publisher id ''{0}''" + "is not a valid publisher id. Set another!", id);
            success = false;
        } else if (!Utils.isValidRequestParam(zone)) {
            sLog.logError(
                rentavikView.mRentavikViewId, "Can not make request to server! Zone id ''{0}''"
                    + "is not a valid zone id. Set another!", zone);
            success = false;
        } else if (getBannerCount() > 1 && (rentavikView.mRentavikViewId == "RentavikViewSingleInstanceId")) {
            sLog.logError(
                rentavikView.mRentavikViewId, "Can not send request for ad! "
                    + "RentavikView is in the mutiple banner mode therefore before each request rentavikViewId "
                    + "must be set for each of existing RentavikView instances!");
            success = false;
        }
        return success;
    }

    private boolean isTooEarly() {
        boolean isTooEarly;
        long currentTime = SystemClock.elapsedRealtime();
        long diff = currentTime - mLastSentTime;
        // Example: 4000 ms after the last send, diff is 4000, so the request is throttled and rest
        // is 6000, which is passed to requestThrottled.
        int rest = (int) (REQUEST_THROTTLE - diff);
        if (diff < REQUEST_THROTTLE) {
            sLog.logInfo(mRentavikViewId, "Can not send request because its too early. "
                    + "Wait for {0} milliseconds before sending again...", String.valueOf(rest));
            mInnerWrapper.requestThrottled(rest);
            isTooEarly = true;
        } else {
            sLog.logInfo(mRentavikViewId, "Sending new request to {0} with publisher id :''{1}''"
                    + " and zone id : ''{2}''...", Constants.PRIMARY_HOST, mRequestData.getPublisher(),
                    mRequestData.getZone());
            isTooEarly = false;
        }
        return isTooEarly;
    }

    /**
     * Sets custom targeting parameters passed to the ad network that renders ads in this
     * RentavikView.
     *
     * @param parameters Targeting parameters as a string in the ("key"="value") format.
     */
    public void setPubTargetingParams(String parameters) {
        // Null is rejected with a log. Otherwise the string is sent with every later request.
        if (parameters == null) {
            sLog.logError(mRentavikViewId, "Can not set null as custom"
                + " targeting parameters!");
        } else {
            mRequestData.setPubTargeting(parameters);
        }
    }

    /**
     * Sets a <i>IRentavikAdListener</i> for processing of RentavikView callbacks.
     *
     * @param listener An IRentavikAdListener object to register.
     */
    public void setRentavikAdListener(IRentavikAdListener listener) {
        // A null argument keeps the previous listener, so a registered listener cannot be removed
        // this way.
        if (listener != null) {
            mClientListener = listener;
        }
    }

    /**
     * Returns a registered IRentavikAdListener object.
     *
     * @return An IRentavikAdListener object.
     */
    public IRentavikAdListener getRentavikAdListener() {
        return mClientListener;
    }

    /**
     * Returns the current displayed IAdaptorController.
     *
     * @return Pointer to currently displayed IAdaptorController .
     */
    public IAdaptorController getDisplayedAdaptorController() {
        return mDisplayedComponent;
    }

    /**
     * Sets the current display asset controller.
     *
     * @param aAssetController pointer to various objects which handle the adaptor functionality.
     */
    public void setDisplayedAdaptorController(IAdaptorController aAssetController) {
        mDisplayedComponent = aAssetController;
    }

    /**
     * Returns whether the auto-refresh for the banner has been paused.
     *
     * @return TRUE if the auto-refresh is paused, FALSE if the auto-refresh is resumed.
     */
    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * This method is for internal use by the Rentavik SDK only. You should not use it.
     *
     * @param aIsPaused pause or unpause banner
     */
    public void setPaused(boolean aIsPaused) {
        if (!mIsDestroyed) {
            // The new value is written to the state object in memory. saveState is not called
            // here.
            mIsPaused = aIsPaused;
            mState.setPaused(mIsPaused);
            if (mIsPaused) {
                sLog.logDebug(mRentavikViewId, "Rentavik view {0} has been paused.", mRentavikViewId);
                // Pausing cancels the in-flight request and the pending refresh, but it leaves the
                // running queue alone.
                abortCurrentRequest();
                mMainHandler.removeCallbacks(mRefresher);
            } else {
                sLog.logDebug(mRentavikViewId, "Rentavik view {0} has been resumed.", mRentavikViewId);
                // Resuming schedules the next refresh after the usual delay instead of requesting
                // immediately.
                startDelayedRequest();
            }
        } else {
            sLog.logWarning(mRentavikViewId, "Can not pause/unpause destroyed RentavikView instance!");
        }
    }

    /**
     * The method returns if the SDK receives new ads after a preset amount of time.
     *
     * @return TRUE if SDK receives new ads after a preset amount of time, otherwise FALSE.
     */
    public boolean isAutorefreshMode() {
        // Reflects only the client interval, not any server-scheduled one.
        return mRefreshInterval != 0;
    }

    /**
     * Initializes the ad network in advance.
     *
     * @param aAdNetworkClassPath The class path for the ad network.
     * @param aAdNetworkConfig The configuration for the ad network.
     */
    public static synchronized void preinitializeNetwork(String aAdNetworkClassPath, Map<String, ?> aAdNetworkConfig) {
        // Static and synchronized, so preinitialization calls from different threads run one after
        // another.
        PreinitializeManager.preinitializeAdaptor(aAdNetworkClassPath, aAdNetworkConfig);
    }

    /**
     * Sets the CR PARMS parameters. This parameter is passed unmodified to the ad network
     * adapter, which interprets it.
     *
     * @param crParms Ad network-specific data.
     */
    public void setCrParms(String crParms) {
        // Null is rejected with a log. Otherwise the value is sent unchanged with later requests.
        if (crParms == null) {
            sLog.logError(mRentavikViewId, "Can not set null as crParms!");
        } else {
            mRequestData.setCrParms(crParms);
        }
    }

    /**
     * This method is for internal use by the Rentavik SDK only. You should not use it.
     */
    public void startDelayedRequest() {
        // Held against destroy, so the handler cannot be nulled halfway through scheduling.
        synchronized (mLock) {
            if (!mIsPaused && !mIsHidden && mMainHandler != null) {
                if (!mIsDestroyed) {
                    int delay;
                    // The server interval wins for one cycle. Example: server 30000 and client
                    // 60000 give a delay of 30000, and after the reset the next cycle uses 60000
                    // unless the queue schedules again.
                    if (mServerSideRefreshInterval > 0) {
                        delay = mServerSideRefreshInterval;
                    } else {
                        delay = mRefreshInterval;
                    }

                    // Copied into mRefresher before the reset, so saveState can still persist the
                    // server value.
                    mRefresher.setServerSideSessionLength(mServerSideRefreshInterval);
                    // With no server interval and a client interval of zero, no refresh is
                    // scheduled and the cycle stops.
                    if (delay > 0) {
                        scheduleRefresh(delay);
                        resetServerSideInterval();
                    }
                } else {
                    sLog.logInfo(mRentavikViewId, "Old Rentavik view has been destroyed. Skip delayed request for it.");
                }
            } else if (mRefreshInterval > 0) {
                sLog.logInfo(mRentavikViewId, "Can not continue. Rentavik is paused or hidden.");
            }
        }
    }

    void resetServerSideInterval() {
        // Makes a server delay apply once. The queue listener must set it again for the next
        // cycle.
        mServerSideRefreshInterval = 0;
    }

    void scheduleRefresh(int interval) {
        sLog.logInfo(mRentavikViewId, "Scheduling refresh... Rerequest in {0} millis.", String.valueOf(interval));
        // Removing first keeps at most one pending refresh on the handler.
        mMainHandler.removeCallbacks(mRefresher);
        mMainHandler.postDelayed(mRefresher, interval);
    }

    /**
     * Returns the rentavik view ID.
     *
     * @return rentavikViewId rentavik view ID.
     */
    public String getRentavikViewId() {
        return mRentavikViewId;
    }

    /**
     * <p>
     * Sets the rentavik view ID.
     * <b>Note:</b> You must set the rentavik view ID each time before sending a request for ad
     * if the SDK is in the multiple RentavikView banners mode.
     * </p>
     *
     *  @param rentavikViewId rentavik view ID.
     */
    public void setRentavikViewId(String rentavikViewId) {
        // The id can change only while it still holds the default literal. The new state object is
        // keyed by the new id, and nothing is copied over from the default id's object.
        if (rentavikViewId == null) {
            sLog.logError(rentavikViewId, "Can not set null rentavik view id!");
        } else if (mRentavikViewId == "RentavikViewSingleInstanceId") {
            mRentavikViewId = rentavikViewId;
            mState = StateFactory.getStateObject(StateFactory.PREFERENCES_TYPE, rentavikViewId, mContext);
        } else {
            sLog.logWarning(mRentavikViewId, "Rentavik view id should be set only once per instance. Skipped.");
        }
    }

    /**
     * Returns the name of the banner view.
     *
     * @return The name of the banner view as a string.
     */
    @Override
    public String toString() {
        // Returns the view id, so log messages that print the view show its id.
        return getRentavikViewId();
    }

    /**
     * Every forward to the client is wrapped in a Throwable catch, so a failing client callback
     * cannot interrupt the SDK's own flow.
     */
    private class RentavikListenerWrapper implements IRentavikAdListener {

        @Override
        public void failedToLoad(String networkName) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "failedToLoad({0})", networkName);
            // Ends the request but schedules no refresh, unlike failedToDisplayAds.
            finishRequestToServer();
            if (mClientListener != null) {
                try {
                    mClientListener.failedToLoad(networkName);
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void didLoad(String networkName, boolean isInterstitial) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "didLoad({0},{1})", networkName,
                    String.valueOf(isInterstitial));
            finishRequestToServer();
            // After a successful load, the next request reports no failed components.
            mFailedToShowComponents.clear();
            // The next refresh is scheduled before the client callback, so a throwing client does
            // not stop autorefresh.
            startDelayedRequest();
            if (mClientListener != null) {
                try {
                    mClientListener.didLoad(networkName, isInterstitial);
                } catch (Throwable e) {
                    log(e);
                }
            }
            // Interstitials are marked as full screen only after the client's didLoad, which sets
            // the flags onShowActivity checks.
            if (isInterstitial) {
                adNetworkPresentFullScreen(networkName);
            }
        }

        @Override
        public void adNetworkWasClicked(String networkName) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "adNetworkWasClicked({0})", networkName);
            if (mClientListener != null) {
                try {
                    mClientListener.adNetworkWasClicked(networkName);
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void attemptingToLoad(String networkName) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "attemptingToLoad({0})", networkName);
            // Registers an exception dump handler for the component now loading.
            // finishRequestToServer cleans it up.
            UiExceptionHandlerManager.registerHandler(
                    new UnhandledExceptionDumpWrapper(mActiveComponent));
            if (mClientListener != null) {
                try {
                    mClientListener.attemptingToLoad(networkName);
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void requestThrottled(int nextRequestInterval) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "requestThrottled({0})",
                    String.valueOf(nextRequestInterval));
            if (mClientListener != null) {
                try {
                    mClientListener.requestThrottled(nextRequestInterval);
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void failedToDisplayAds() {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "failedToDisplayAds()");
            finishRequestToServer();
            // Schedules the next refresh so the cycle continues after a failure. onNoConnection
            // also arrives here.
            startDelayedRequest();
            if (mClientListener != null) {
                try {
                    mClientListener.failedToDisplayAds();
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void didPrecacheAd(String network) {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "didPrecacheAd({0})", network);
            finishRequestToServer();
            // Schedules no refresh. The next sendRequestForAd shows the cached ad instead.
            mPrecacheRequestSuccessfullyFinished = true;
            if (mClientListener != null) {
                try {
                    mClientListener.didPrecacheAd(network);
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void finishRequestToServer() {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "finishRequestToServer()");
            // Cleans up the exception handling that attemptingToLoad registered.
            UiExceptionHandlerManager.cleanUp();
            if (mClientListener != null) {
                try {
                    mClientListener.finishRequestToServer();
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void startRequestToServer() {
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "startRequestToServer()");
            if (mClientListener != null) {
                try {
                    mClientListener.startRequestToServer();
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void adNetworkDismissFullScreen(String network) {
            // The flags are cleared before the client is notified, so a repeat onShowActivity does
            // not dismiss again.
            mIsInterstitialPresents = false;
            mInterstitialNetworkName = "";
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "adNetworkDismissFullScreen({0})", network);
            if (mClientListener != null) {
                try {
                    mClientListener.adNetworkDismissFullScreen(network);
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        @Override
        public void adNetworkPresentFullScreen(String network) {
            // Records the network so onShowActivity can report its dismissal later.
            mInterstitialNetworkName = network;
            mIsInterstitialPresents = true;
            sLog.logDebug(mRentavikViewId + " INNER LISTENER", "adNetworkPresentFullScreen({0})", network);
            if (mClientListener != null) {
                try {
                    mClientListener.adNetworkPresentFullScreen(network);
                } catch (Throwable e) {
                    log(e);
                }
            }
        }

        /**
         * Logs the client's exception under this view's tag and does not rethrow it.
         */
        private void log(Throwable t) {
            sLog.logError(mRentavikViewId, "Client`s IRentavikAdListener has thrown an uncaught exception! Exception is: ");
            sLog.logThrowable(mRentavikViewId, t);
        }

    }

    /**
     * Count shared by every view in the process.
     */
    public static int getBannerCount() {
        return sBannerCount.get();
    }

    private static void decreaseBannerCount() {
        sBannerCount.decrementAndGet();
    }

    private static void increaseBannerCount() {
        sBannerCount.incrementAndGet();
    }

    public static void setLogLevel(int logLevel) {
        sLog.setLogLevel(logLevel);
    }

    /**
     * A weak reference lets a pending post outlive a dropped view without keeping it alive. A
     * collected view just skips the run.
     */
    private static class Autorefresh implements Runnable {

        private final WeakReference<RentavikView> mRentavikView;
        private int mServerSideSessionLength;
        private Autorefresh(RentavikView rentavikView) {
            mRentavikView = new WeakReference<RentavikView>(rentavikView);
        }

        @Override
        public void run() {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView != null) {
                sLog.logInfo(rentavikView.mRentavikViewId, "Sending autorefresh request...");
                rentavikView.notifyAboutToRequest();
                // Calls startRequest directly, bypassing the throttle and isValidConfiguration
                // that sendRequestForAd applies.
                rentavikView.startRequest();
            }
        }

        private int getServerSideSessionLength() {
            return mServerSideSessionLength;
        }

        private void setServerSideSessionLength(int serverSideSessionLength) {
            mServerSideSessionLength = serverSideSessionLength;
        }
    }

    /**
     * Captures the precache flag when created, so a later change to the view's flag cannot relabel
     * this request.
     */
    private static class RequestCallback extends DefaultRequestCallback<ResponseBean> {

        private final boolean mPrecacheRequest;
        private final WeakReference<RentavikView> mRentavikView;
        //Parsed in the background callback and read later in onSuccessUi
        private Collection<ComponentQueueElement> mQueueElements;

        private RequestCallback(final RentavikView rentavikView) {
            mRentavikView = new WeakReference<RentavikView>(rentavikView);
            mPrecacheRequest = rentavikView.mPrecacheRequest;
        }

        @Override
        public void onSuccessInBackground(final ResponseBean processResult) {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView != null) {
                // Components are built here, off the UI thread, and the UI callback reads them
                // later.
                mQueueElements = ComponentFactory.getComponents(rentavikView.getContext(),
                        rentavikView.getRentavikViewId(), processResult);
                rentavikView.mLastResponse = processResult;
                // Cookies from the response are stored before the UI callback runs.
                CookieManager.saveCookies(processResult.getCookie());
            }
        }

        @Override
        public void onSuccessUi(final ResponseBean param) {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView == null) {
                logGarbageCollected();
            } else {
                // Puts back this request's precache flag, because the view's flag may have been
                // reset after the request was sent.
                rentavikView.mPrecacheRequest = mPrecacheRequest;
                // finish is true, so an empty list ends the attempt with failedToDisplayAds.
                rentavikView.startMainQueue(mQueueElements, true);
            }
        }

        @Override
        public void onFailUi(final ResponseBean param) {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView == null) {
                logGarbageCollected();
            } else {
                sLog.logError(rentavikView.mRentavikViewId, "Malformed server response!");
                // A malformed response starts no queue, and only the next refresh is scheduled.
                rentavikView.startDelayedRequest();
            }
        }

        @Override
        public void onNoConnection() {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView == null) {
                logGarbageCollected();
            } else {
                // Treated as a failed display, which notifies the client and schedules the next
                // refresh. The saved response is kept.
                rentavikView.mInnerWrapper.failedToDisplayAds();
            }
        }

        private static void logGarbageCollected() {
            sLog.logError("RequestCallback",
                    "Rentavik view instance has been garbage collected. Skip response processing.");
        }

    }

    private static class RentavikViewQueueListener implements ComponentQueue.IQueueComponentListener {

        private final WeakReference<RentavikView> mRentavikView;
        /**
         * Copied from the view when the queue is built. Components and server re-requests inherit
         * it.
         */
        private boolean prefetchRequest;

        private RentavikViewQueueListener(RentavikView rentavikView) {
            mRentavikView = new WeakReference<RentavikView>(rentavikView);
            prefetchRequest = rentavikView.mPrecacheRequest;
        }

        @Override
        public void rerequestServer() {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView != null && !rentavikView.mIsDestroyed) {
                // Goes straight to startRequest with the captured flag, bypassing the throttle.
                rentavikView.restartRequest(prefetchRequest);
            }
        }

        @Override
        public void scheduleRequest(int interval) {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView != null && !rentavikView.mIsDestroyed) {
                // Seconds become milliseconds, so 45 becomes 45000. It is used once by the next
                // startDelayedRequest.
                rentavikView.mServerSideRefreshInterval = interval * MILIS;
            }
        }

        @Override
        public void componentChanged(IAdaptorController newComponent) {
            RentavikView rentavikView = mRentavikView.get();
            if (rentavikView != null) {
                rentavikView.mActiveComponent = newComponent;
                // Marks the new component as prefetched when its queue came from a precache, which
                // the showPrecachedAd path relies on.
                rentavikView.mActiveComponent.setPrefetchedRequest(prefetchRequest);
            }
        }
    }

}
