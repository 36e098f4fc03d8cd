package com.rentavik.lib.currency.secured;

import java.util.UUID;

/**
 * The builder holds one request object and every build call returns that same instance, so
 * building twice yields one object with the later command and key.
 */
public class SecuredRequestBuilder {

	private static final String UPDATE_BALANCE_ACTION = "UpdateAccountBalance";
	private static final String FIND_ACCOUNT_ACTION = "FindAccount";

	private final SecuredServiceRequest mRequest = new SecuredServiceRequest();

	/**
	 * Initialize request with data
	 * 
	 * @param data
	 *            Data to initialize the request
	 */
	public SecuredRequestBuilder setData(Object data) {
		mRequest.setData(data);
		return this;
	}

	/**
	 * Sets the raw response flag to 1; without this call it stays 0.
	 */
	public SecuredRequestBuilder setRawResponse() {
		mRequest.setRawResponse(1);
		return this;
	}

	/**
	 * Method used to generate request to FindAccount virtual currency action
	 * 
	 * @return Request to FindAccount action
	 */
	public SecuredServiceRequest buildFindAccountRequest() {
		mRequest.setCommand(FIND_ACCOUNT_ACTION);
		// Each build stores a fresh random UUID string as the key, replacing any earlier one.
		mRequest.setSecurityKey(UUID.randomUUID().toString());
		return mRequest;
	}

	/**
	 * Method used to generate request to UpdateAccountBalance virtual currency
	 * action
	 * 
	 * @return Request to UpdateAccountBalance action
	 */
	public SecuredServiceRequest buildUpdateAccountRequest() {
		mRequest.setCommand(UPDATE_BALANCE_ACTION);
		mRequest.setSecurityKey(UUID.randomUUID().toString());
		return mRequest;
	}
}
