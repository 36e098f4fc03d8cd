package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates Currency host provider implementation.
 * 
 */
final class CurrencyHostProvider extends AbstractHostProvider {

	/**
	 * File which contains array of ips to use in case primary ones are broken.
	 */
	private static final String FILE_NAME = "CurrencyServerIPsList";

	/**
	 * Creates currency host provider implementation.
	 * 
	 * @param context
	 *            the application context
	 */
	CurrencyHostProvider(final Context context) {
		// A file name distinct from the ad provider's keeps the two cached IP lists from
		// overwriting each other.
		super(context, FILE_NAME, Constants.CURRENCY_SERVER_LIST);
	}

	@Override
	protected List<String> createLevelOneServers() {
		// It holds the three secondary hosts. The primary host is kept out of the list and
		// supplied through getPrimaryHost.
		final List<String> levelOneServers = new ArrayList<String>(4);
		levelOneServers.add(Constants.CURRENCY_SECONDARY_HOST1);
		levelOneServers.add(Constants.CURRENCY_SECONDARY_HOST2);
		levelOneServers.add(Constants.CURRENCY_SECONDARY_HOST3);
		return levelOneServers;
	}

	@Override
	protected String getPrimaryHost() {
		return Constants.CURRENCY_PRIMARY_HOST;
	}
}
