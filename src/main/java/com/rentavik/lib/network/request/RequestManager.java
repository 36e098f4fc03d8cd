/*
 * Keeps process-wide connectivity state in static fields and starts the different kinds of network
 * task through them. Each make...Request method first checks isOnline; it then builds and executes
 * a task with its callback attached, or tells the callback that there is no connection and returns
 * null. initRequestManager fetches the system services and registers a connectivity receiver, and
 * shutdown undoes this; both are synchronized on the class. Registered views are told to resume
 * their delayed requests whenever a connectivity broadcast finds the device online.
 */
package com.rentavik.lib.network.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Static holder for connectivity state and request dispatch; until initRequestManager runs, and
 * after shutdown, isOnline is false and every request reports no connection.
 */
public final class RequestManager {
    /**
     * Log cat tag.
     */
    private static final String TAG = "RequestManager";

    /**
     * The logger to print log messages.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Set once by initRequestManager and cleared by shutdown; isOnline and getConnectionInfo treat
     * null as having no network information.
     */
    private static ConnectivityManager sConnectivityManager;
    private static TelephonyManager sTelephonyManager;
    private static BroadcastReceiver sNetworkStateReceiver;
    /**
     * Views that are notified when connectivity returns; 10 is only the starting capacity, not a
     * limit.
     */
    private static final List<RentavikView> VIEWS = new ArrayList<RentavikView>(10);

    private RequestManager() {
    }

    /**
     * The contains check keeps a view from being added twice, so it is never restarted twice for
     * the same broadcast.
     */
    public static void addToNetworkStateWatcher(RentavikView view) {
        if (!VIEWS.contains(view)) {
            VIEWS.add(view);
        }
    }

    public static void removeFromNetworkStateWatcher(RentavikView view) {
        VIEWS.remove(view);
    }

    /**
     * Ad requests can be cancelled later through the returned task.
     */
    public static <T> AbortableAsyncTask<T> makeAdRequest(RequestDataObject<T> requestData) {
        return makeAdRequest(requestData, true);
    }

    /**
     * Same path as an ad request, but the task is marked as not abortable.
     */
    public static <T> AbortableAsyncTask<T> makeTrackShowRequest(RequestDataObject<T> requestData) {
        return makeAdRequest(requestData, false);
    }

    /**
     * Returns the running task, or null after the callback has been told there is no connection.
     */
    public static <T> AbortableAsyncTask<T> makeAdRequest(RequestDataObject<T> requestData,
            boolean canBeCancelled) {
        AbortableAsyncTask<T> result = null;
        if (isOnline()) {
            RentavikRequestTask<T> task = new RentavikRequestTask<T>(requestData.mObjectToPost,
                    requestData.mUri, requestData.mTargetClass, requestData.mRentavikViewId);
            task.setCanBeAborted(canBeCancelled);
            result = execute(task, requestData);
        } else {
            onNoConnection(requestData.mCallback);
        }
        return result;
    }

    /**
     * The host provider is optional; it is applied only when the request data carries one, as with
     * the six-argument constructor.
     */
    public static <T> AbortableAsyncTask<T> makeIpListRequest(RequestDataObject<T> requestData) {
        AbortableAsyncTask<T> result = null;
        if (isOnline()) {
            RentavikRequestTask<T> task = new DownloadServerListTask<T>(requestData.mObjectToPost, 
                    requestData.mUri, requestData.mTargetClass, requestData.mRentavikViewId);
            if (requestData.mHostProvider != null) {
                task.setHostProvider(requestData.mHostProvider);
            }
            result = execute(task, requestData);
        } else {
            onNoConnection(requestData.mCallback);
        }
        return result;
    }
    
    /**
     * Track downloads are never abortable, and the callback is attached before execute so it is in
     * place when the task finishes.
     */
    public static AbortableAsyncTask<String> makeDownloadTrackRequest(Context context,
            String deviceId, String rentavikViewId, IRequestCallback<String> callback) {
        AbortableAsyncTask<String> result = null;
        if (isOnline()) {
            TrackDownloadRequest trackRequest = new TrackDownloadRequest(rentavikViewId, context, deviceId);
            trackRequest.setCallback(callback);
            trackRequest.setCanBeAborted(false);
            // The cast turns the value returned by execute back into the abortable task type that
            // callers receive.
            result = (AbortableAsyncTask<String>) trackRequest.execute();
        } else {
            onNoConnection(callback);
        }
        return result;
    }
    
    /**
     * Don't abort these requests.
     * 
     * @param url
     *            URL to make a request.
     * @param rentavikViewId
     *            identifier of the view the request is made for.
     * @return Abortable task instance in case if it has been executed and 
     * <code>null</code> in case of no connection.
     */
    public static AbortableAsyncTask<Void> makeTrackEventRequest(String url, String rentavikViewId) {
        AbortableAsyncTask<Void> result = null;
        // A null URL returns null without logging and without a no-connection report.
        if (url == null) {
            // nothing to request
        } else if (isOnline()) {
            AbortableAsyncTask<Void> task = new SingleHostRequest<Void>(url, rentavikViewId);
            task.setCanBeAborted(false);
            result = (AbortableAsyncTask<Void>) task.execute();
        } else {
            // No callback exists for track events, so being offline only produces the warning.
            onNoConnection(null);
        }
        return result;
    }

    /**
     * The callback must be set before execute, otherwise a fast task could finish with no one to
     * notify.
     */
    private static <T> AbortableAsyncTask<T> execute(RentavikRequestTask<T> task, 
            RequestDataObject<T> requestDataTO) {
        task.setCallback(requestDataTO.mCallback);
        task.execute();
        return task;
    }

    /**
     * A null callback is allowed; the warning is logged in every case.
     */
    private static void onNoConnection(IRequestCallback<?> callback) {
        LOG.logWarning(TAG, "No network connection available. Can not call for ads.");
        if (callback != null) {
            callback.onNoConnection();
        }
    }

    /**
     * Safe to call repeatedly: each service and the receiver are created only while their field is
     * still null, so a second call registers nothing new.
     */
    public synchronized static void initRequestManager(Context context) {
        // The application context is used for the service lookups and the registration, and
        // shutdown unregisters through the application context to match it.
        context = context.getApplicationContext();
        if (sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        if (sTelephonyManager == null) {
            sTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (sNetworkStateReceiver == null) {
            sNetworkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Runs for each connectivity broadcast; only views with a positive default
                    // session life are restarted, and a disconnect just logs.
                    if (isOnline()) {
                        LOG.logDebug(TAG, "Network connected. Resuming autorefresh if any...");
                        for (final RentavikView view : VIEWS) {
                            if (view.getDefaultSessionLife() > 0) {
                                view.startDelayedRequest();
                            }
                        }
                    } else {
                        LOG.logDebug(TAG, "Network disconnected.");
                    }
                }
            };
            // Listening for the standard connectivity-change action is what drives the resume
            // logic above.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(sNetworkStateReceiver, filter);
        }
    }

    /**
     * Releases the reference to the connectivity manager along
     * with unregister of {@link #sNetworkStateReceiver} if it's still
     * registered.
     * 
     * @param context
     *            to unregister network state reciever.
     */
    public synchronized static void shutdown(Context context) {
        // Unregistering happens only when a receiver exists, so calling shutdown twice does not
        // unregister again.
        if (sNetworkStateReceiver != null) {
            LOG.logInfo(TAG, "Unregistering network reciever...");
            context.getApplicationContext().unregisterReceiver(sNetworkStateReceiver);
        }
        // Clearing the receiver lets a later initRequestManager register a fresh one.
        sNetworkStateReceiver = null;
        sConnectivityManager = null;
    }

    /**
     * Returns false before initialization, after shutdown, or with no active network; a network
     * that is still connecting already counts as online.
     */
    public static boolean isOnline() {
        return sConnectivityManager != null && sConnectivityManager.getActiveNetworkInfo() != null
                ? sConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting() : false;
    }

    /**
     * Transfer object for passing all needed information about request to 
     * manager to make it.
     *
     * @param <T> a type of the model class considered as a return type of 
     * method.
     */
    public static class RequestDataObject<T> {
        /**
         * These fields are package-private and read directly by the manager when it builds tasks.
         */
        final String mUri;
        final ICookieRequest mObjectToPost;
        final String mRentavikViewId;
        final IRequestCallback<T> mCallback;
        final Class<T> mTargetClass;
        /**
         * Left null by the five-argument constructor; among the request methods here, only
         * makeIpListRequest reads it.
         */
        IHostProvider mHostProvider;

        public RequestDataObject(String uri, ICookieRequest objectToPost,
                String rentavikViewId, IRequestCallback<T> callback, Class<T> targetClass) {
            mUri = uri;
            mObjectToPost = objectToPost;
            mRentavikViewId = rentavikViewId;
            mCallback = callback;
            mTargetClass = targetClass;
        }
        
        public RequestDataObject(String uri, ICookieRequest objectToPost,
                String rentavikViewId, IRequestCallback<T> callback, Class<T> targetClass,
                IHostProvider hostProvider) {
            this(uri, objectToPost, rentavikViewId, callback, targetClass);
            mHostProvider = hostProvider;
        }
    }
    
    /**
     * Starts from an unknown result with an empty type name; only Wi-Fi and mobile networks
     * replace it, so an active network of any other type is still reported as unknown.
     */
    public static ConnectionInfo getConnectionInfo() {
        ConnectionInfo result = new ConnectionInfo("", "unknown", ConnectionInfo.UNKNOWN_TYPE);
        if (sConnectivityManager != null) {
            NetworkInfo info = sConnectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    result = new ConnectionInfo(info.getTypeName(), 
                            info.getSubtypeName(), ConnectionInfo.WIFI_TYPE);
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    result = new ConnectionInfo(info.getTypeName(), 
                            info.getSubtypeName(), ConnectionInfo.MOBILE_TYPE);
                }
            }
        }
        return result;
    }
    
    /**
     * Code is one of the three constants below; type and subtype names come from the active
     * NetworkInfo when known.
     */
    public static class ConnectionInfo {
        public static final int UNKNOWN_TYPE = 0;
        public static final int MOBILE_TYPE = 1;
        public static final int WIFI_TYPE = 2;
        
        private final String mTypeName;
        private final String mSubtypeName;
        private final int mCode;
        
        public ConnectionInfo(String typeName, String subtypeName, int code) {
            mTypeName = typeName;
            mSubtypeName = subtypeName;
            mCode = code;
        }

        public String getTypeName() {
            return mTypeName;
        }

        public String getSubtypeName() {
            return mSubtypeName;
        }

        public int getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return "ConnectionInfo [mCode=" + mCode + ", mSubtypeName=" + mSubtypeName
                    + ", mTypeName=" + mTypeName + "]";
        }
    }
}
