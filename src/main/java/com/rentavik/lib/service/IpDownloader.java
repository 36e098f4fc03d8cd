package com.rentavik.lib.service;

import android.content.Context;
import android.util.Log;

import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads IP of the servers.
 */
final class IpDownloader {
    private static final String TAG = "IpDownloader";
    private static final List<String> EMPTY_ARRAY_LIST = new ArrayList<String>();
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final Gson GSON = new Gson();
    private static final Type LIST_TYPE = new TypeToken<ArrayList<String>>() {
    }.getType();

    /**
     * Lifetime of the cached ip list file.
     */
    private static final long MILLISEC_IN_DAY = 1000L * 60L * 60L * 24L;
    final String mFileName;
    final String mUri;

    private final IHostProvider mHostProvider;

    /**
     * Instance of file cache.
     */
    private File mCacheFile;
    /**
     * List of IPs from file cache.
     */
    private final List<String> mIpList;
    /**
     * This is set on the calling thread and cleared from a background callback. It keeps a second
     * download from starting while one is pending.
     */
    volatile boolean mInProgress;
    private Context mContext;

    /**
     * Creates ip list downloader.
     *
     * @param context
     *            the application context
     * @param fileName
     *            the name of the ip list cache file
     * @param uri
     *            the uri of the server ip list
     */
    IpDownloader(final Context context, final String fileName, final String uri, final IHostProvider hostProvider) {
        this.mFileName = fileName;
        this.mUri = uri;
        mHostProvider = hostProvider;
        mIpList = new ArrayList<String>();
        if (context != null) {
            // With a null context, no file is read or saved and loadIpsIfNeed never starts a
            // download.
            mContext = context.getApplicationContext();
        } else {
            LOG.logInfo(TAG, "Can't run server list update with null context.");
        }
    }

    /**
     * Saves a downloaded list of servers to the private cache file.
     *
     * @param listOfServers
     *            a list of servers
     */
    void saveIPsToFile(final String listOfServers) {
        try {
            // An empty body or empty JSON array is not written, so the previous file survives.
            if (!listOfServers.isEmpty() && !listOfServers.equals("[]")) {
                if (mContext != null) {
                    final FileOutputStream fOut = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
                    final OutputStreamWriter osw = new OutputStreamWriter(fOut);
                    osw.write(listOfServers);
                    osw.flush();
                    osw.close();
                    // The file is refreshed so that expiry counts from this write.
                    mCacheFile = mContext.getFileStreamPath(mFileName);
                } else {
                    LOG.logInfo(TAG, "Can't save ip addresses with null context passed. Call updateList first!");
                }
            } else {
                LOG.logInfo(TAG, "Can't save ip addresses because of the servers list is empty!");
            }
        } catch (IOException e) {
            LOG.logThrowable(TAG, e);
        }
        // This is cleared on every path, including IO errors, so a later call can start a new
        // download.
        mInProgress = false;
    }

    /**
     * @return cached IP list.
     */
    private List<String> readCachedList() {
        final List<String> list = readList();
        if (!list.isEmpty()) {
            LOG.logDebug(TAG, "Retrieved {0} from cache ip file.", list);
            mIpList.addAll(list);
        } else {
            // An empty or unreadable cache triggers the staleness check and possibly a download,
            // and the still-empty list is returned for now.
            loadIpsIfNeed();
            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", EMPTY_ARRAY_LIST);
        }
        return mIpList;
    }

    /**
     * Reads a list of IPs from a file.
     *
     * @return list of IPs
     */
    private List<String> readList() {
        List<String> response;
        try {
            if (mContext != null) {
                final FileInputStream fIn = mContext.openFileInput(mFileName);
                final InputStreamReader isr = new InputStreamReader(fIn);
                // The whole file is read, 1024 chars at a time, and the reader is closed after.
                final StringBuilder text = new StringBuilder();
                final char[] inputBuffer = new char[1024];
                try {
                    int count;
                    while ((count = isr.read(inputBuffer)) != -1) {
                        text.append(inputBuffer, 0, count);
                    }
                } finally {
                    Utils.closeStream(isr);
                }
                response = parseList(text.toString());
            } else {
                LOG.logInfo(TAG, "Can't read list of addresses with null context passed. Call updateList first!");
                response = EMPTY_ARRAY_LIST;
            }
        } catch (final IOException e) {
            LOG.logDebug(TAG, "IP cache file not found. It might has not "
                    + "been created yet. It will be automatically created with new reuqest to Rentavik server.");
            response = EMPTY_ARRAY_LIST;
        }
        return response;
    }

    /**
     * @param string
     *            a json string
     * @return a list of IP's extracted from a given json string
     */
    private static List<String> parseList(final String string) {
        List<String> ips;
        try {
            ips = GSON.fromJson(string.trim(), LIST_TYPE);
        } catch (Exception e) {
            LOG.logInfo(TAG, "Error while deserealizing list of server ip's {0}: {1}", string,
                    Log.getStackTraceString(e));
            ips = EMPTY_ARRAY_LIST;
        }

        return ips;
    }

    /**
     * If cache ip file is actual it has no point to make request.
     *
     * @return true if cache is actual, false otherwise
     */
    private boolean loadIpsIfNeed() {
        boolean result = false;
        if (mContext != null) {
            result = true;
            readCacheFile(mContext);
            // Without a cache file the start time is 0, so expiry is 86,400,000 ms after the
            // epoch. That is always past, which forces a download.
            final long creationDate = mCacheFile != null ? mCacheFile.lastModified() : 0L;
            final long expirationDate = creationDate + MILLISEC_IN_DAY;
            if (System.currentTimeMillis() > expirationDate) {
                result = false;
                // At most one download runs at a time. Callers meanwhile get the empty list.
                if (!mInProgress) {
                    LOG.logInfo(TAG, "Ip cache file is stale. Downloading actual...");
                    mInProgress = true;
                    RequestManager.makeIpListRequest(createRequestTO());
                } else {
                    LOG.logDebug(TAG, "Request of default Rentavik servers is in progress...");
                }
            } else {
                LOG.logInfo(TAG, "Ip cache file is actual. Expiration date is: {0}", new Date(expirationDate));
            }
        }
        return result;
    }

    /**
     * @return an instance of requestTO for ServerIP request
     */
    private RequestManager.RequestDataObject<String> createRequestTO() {
        return new RequestManager.RequestDataObject<String>(mUri,
                null, HostsProviderManager.TAG, new IpListCallback(this), String.class, mHostProvider);
    }

    /**
     * @return a list of available server IPs
     */
    List<String> getIpList() {
        LOG.logDebug(TAG, "Retrieving Rentavik servers...");
        List<String> ips;
        // The first call fills the list from the file regardless of its age. Later calls check
        // freshness, and a stale file empties the memory list until the next download is saved.
        if (mIpList.isEmpty()) {
            ips = readCachedList();
        } else if (!loadIpsIfNeed()) {
            mIpList.clear();
            ips = EMPTY_ARRAY_LIST;
            LOG.logDebug(TAG, "Retrieved {0} because of stale ip file.", ips);
        } else {
            LOG.logDebug(TAG, "Retrieved {0} from ip file cache.", mIpList);
            // A copy is returned so callers cannot change the cached list.
            ips = new ArrayList<String>(mIpList);
        }
        return ips;
    }

    /**
     * Reads file with cached server ip's.
     *
     * @param ctxt
     *            reference to context
     */
    private void readCacheFile(final Context ctxt) {
        final File cache = ctxt.getFileStreamPath(mFileName);
        // mCacheFile is only ever set here or after a save. It is not cleared if the file later
        // disappears.
        if (cache.exists()) {
            mCacheFile = cache;
        }
    }

    /**
     * Callback which saves the downloaded list of server ip addresses.
     */
    private static class IpListCallback extends DefaultRequestCallback<String> {
        /**
         * Reference to cache.
         */
        private final IpDownloader mIpService;

        IpListCallback(final IpDownloader ipService) {
            this.mIpService = ipService;
        }

        @Override
        public void onFailInBackground(final String processResult) {
            LOG.logWarning(TAG, "Could not download server ip list. Using default.");
            // Clearing the flag lets the next getIpList retry the download.
            mIpService.mInProgress = false;
        }

        @Override
        public void onSuccessInBackground(final String processResult) {
            // saveIPsToFile clears mInProgress itself on every path.
            mIpService.saveIPsToFile(processResult);
        }
    }
}
