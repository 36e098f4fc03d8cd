package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates Ad host provider implementation.
 */
final class AdHostProvider extends AbstractHostProvider {

    /**
     * File which contains array of ips to use in case primary ones are broken.
     */
    private static final String FILE_NAME = "ServerIPsList";

    /**
     * Creates ad host provider implementation.
     *
     * @param context
     *            the application context
     */
    AdHostProvider(final Context context) {
        // The IP list is cached in "ServerIPsList" and downloaded from AD_SERVER_URI.
        super(context, FILE_NAME, Constants.AD_SERVER_URI);
    }

    @Override
    protected List<String> createLevelOneServers() {
        // It holds the three secondary hosts. The primary host is kept out of the list and
        // supplied through getPrimaryHost.
        final List<String> levelOneServers = new ArrayList<String>(4);
        levelOneServers.add(Constants.SECONDARY_HOST1);
        levelOneServers.add(Constants.SECONDARY_HOST2);
        levelOneServers.add(Constants.SECONDARY_HOST3);
        return levelOneServers;
    }

    @Override
    protected String getPrimaryHost() {
        return Constants.PRIMARY_HOST;
    }
}
