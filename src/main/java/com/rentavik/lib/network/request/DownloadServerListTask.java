/*
 * Reuses the whole post-and-convert path of RentavikRequestTask and overrides only the lookup of
 * level two hosts.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.service.IHostProvider;

import java.util.Collections;
import java.util.List;

/**
 * Downloads a server list from the level one hosts only, since the level two hosts come from
 * that list.
 */
public class DownloadServerListTask<T> extends RentavikRequestTask<T> {

    public DownloadServerListTask(ICookieRequest objectToPost, String uri, Class<T> targetClass,
            String rentavikViewId) {
        super(objectToPost, uri, targetClass, rentavikViewId);
    }

    @Override
    protected List<String> getLevelTwoHosts(IHostProvider provider) {
        // The empty list keeps makeRequest from asking the provider for level two hosts, and the
        // second tryHosts pass then loops over nothing and returns null.
        return Collections.emptyList();
    }
}
