package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.util.Utils;

import java.util.List;

/**
 * Base class for Ad and Currency host providers.
 */
abstract class AbstractHostProvider implements IHostProvider {

    /**
     * List of level one server hosts.
     */
    private List<String> mLevelOneServers;
    private final IpDownloader mIpDownloader;

    /**
     * Creates new AbstractHostProvider instance.
     *
     * @param context
     *            the application context
     * @param fileName
     *            the name of the ip list cache file
     * @param uri
     *            the uri of the server ip list
     */
    protected AbstractHostProvider(final Context context, final String fileName, final String uri) {
        // This runs from the base constructor before the subclass constructor body, so
        // implementations must not rely on subclass instance fields.
        mLevelOneServers = createLevelOneServers();
        // This is passed while construction is still unfinished. IpDownloader only stores it for
        // later requests.
        mIpDownloader = new IpDownloader(context, fileName, uri, this);
    }

    @Override
    public List<String> getLevelOneHosts() {
        final String primaryHost = getPrimaryHost();
        // The primary host is not in the level-one list. It is handed to the shuffle separately.
        return Utils.shuffle(mLevelOneServers, primaryHost);
    }

    @Override
    public List<String> getLevelTwoHosts() {
        // This may be empty while the cached IP file is stale or not yet downloaded.
        return Utils.shuffle(mIpDownloader.getIpList());
    }

    /**
     * @return list of level one server hosts.
     */
    protected abstract List<String> createLevelOneServers();

    /**
     * @return primary host.
     */
    protected abstract String getPrimaryHost();
}
