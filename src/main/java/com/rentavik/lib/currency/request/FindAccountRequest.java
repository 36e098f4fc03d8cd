/*
 * Request for looking up an account. The device id is taken as user id at construction, the
 * currency is fixed to "points", and only active accounts are searched (flag 1). Only the
 * publisher can be changed afterwards.
 */
package com.rentavik.lib.currency.request;

import com.rentavik.lib.util.Utils;

public final class FindAccountRequest {

	private final String UserUid;
	private final String Currency;
	private String Publisher;
	private final int SearchActiveOnly;

	/**
	 * Publisher stays null until setPublisher is called.
	 */
	public FindAccountRequest() {
		UserUid = Utils.getDeviceId();
		Currency = "points";
		SearchActiveOnly = 1;
	}

	public void setPublisher(String publisherId) {
		Publisher = publisherId;
	}

	public String getPublisher() {
		return Publisher;
	}

	@Override
	public String toString() {
		return "FindAccountRequest [Currency=" + Currency + ", Publisher="
				+ Publisher + ", SearchActiveOnly=" + SearchActiveOnly
				+ ", UserUid=" + UserUid + "]";
	}

}
