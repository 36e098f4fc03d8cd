package com.rentavik.lib.service;

import android.content.Context;

/**
 * This class is responsible for providing list of host we are able to request
 * 
 */
public final class HostsProviderManager {

	/**
	 * Tag string for LogCat reports.
	 */
	public static final String TAG = "IP list request";

	/**
	 * Hosts provider for ad requests.
	 */
	private static IHostProvider sAdHostProvider;
	/**
	 * Hosts provider for virtualCurrency requests.
	 */
	private static IHostProvider sCurrencyHostProvider;
	/**
	 * Application context.
	 */
	private static Context sApplicationContext;

	/**
	 * Default private constructor to prevent direct instantiation.
	 */
	private HostsProviderManager() {
	}

	/**
	 * Initializes manager with current context.
	 * 
	 * @param currentContext
	 *            context reference which will be copied using getApplicationContext.
	 */
	public static synchronized void init(final Context currentContext) {
		// Only the first context is kept, and later calls have no effect.
		if (sApplicationContext == null) {
			sApplicationContext = currentContext.getApplicationContext();
		}
	}

	/**
	 * @return Ad provider
	 */
	public static synchronized IHostProvider getAdProvider() {
		if (sAdHostProvider == null) {
			// If init has not been called, the context is null. IpDownloader then never reads,
			// saves or downloads the IP list.
			sAdHostProvider = new AdHostProvider(sApplicationContext);
		}
		return sAdHostProvider;
	}

	/**
	 * @return Currency provider
	 */
	public static synchronized IHostProvider getCurrencyProvider() {
		if (sCurrencyHostProvider == null) {
			// Like the ad provider, this needs init first, or the provider gets a null context.
			sCurrencyHostProvider = new CurrencyHostProvider(sApplicationContext);
		}

		return sCurrencyHostProvider;
	}

}
