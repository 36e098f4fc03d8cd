/*
 * Request to change an account balance by Amount, keyed on the device id and the "points"
 * currency, with CreateIfNew and SearchActiveOnly both set to 1. Publisher and amount are set
 * after construction through their setters. The transaction id is set through the ITransactional
 * methods.
 */
package com.rentavik.lib.currency.request;

import com.rentavik.lib.currency.ITransactional;
import com.rentavik.lib.util.Utils;

public final class UpdateAccountBalanceRequest implements ITransactional {

	private static final long serialVersionUID = 4369695671467165384L;
	/**
	 * Amount stays 0.0, and Publisher and TransactionId stay null, until their setters are called.
	 */
	private double Amount;
	private int CreateIfNew;
	private String Currency;
	private String Publisher;
	private int SearchActiveOnly;
	private String TransactionId;
	private String UserUid;

	public UpdateAccountBalanceRequest() {
		// The user id is fixed when the request is created, so a request object always targets the
		// device it was built on.
		UserUid = Utils.getDeviceId();
		Currency = "points";
		SearchActiveOnly = 1;
		CreateIfNew = 1;
	}

	public void setPublisher(String publisherId) {
		Publisher = publisherId;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public double getAmount() {
		return Amount;
	}

	public String getPublisher() {
		return Publisher;
	}

	@Override
	public void setTransactioId(String transactionId) {
		TransactionId = transactionId;
	}

	@Override
	public String getTransactioId() {
		return TransactionId;
	}

	@Override
	public String toString() {
		return "UpdateAccountBalanceRequest [Amount=" + Amount
				+ ", CreateIfNew=" + CreateIfNew + ", Currency=" + Currency
				+ ", Publisher=" + Publisher + ", SearchActiveOnly="
				+ SearchActiveOnly + ", TransactionId=" + TransactionId
				+ ", UserUid=" + UserUid + "]";
	}

}
