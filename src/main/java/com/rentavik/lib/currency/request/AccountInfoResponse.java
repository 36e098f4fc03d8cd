/*
 * Holds the result of an account lookup: an array of account entries plus a message and a status
 * code. Only getters are provided, and nothing in this class assigns the fields.
 */
package com.rentavik.lib.currency.request;

import java.util.Arrays;

public class AccountInfoResponse {

	public static class AccountBean {

		private double Balance;
		private String Currency;
		private String ExchangeRate;
		private String Status;

		public double getBalance() {
			return Balance;
		}

		public String getCurrency() {
			return Currency;
		}

		public String getExchangeRate() {
			return ExchangeRate;
		}

		public String getStatus() {
			return Status;
		}
	}

	private AccountBean[] Accounts;
	private String Message;
	private String StatusCode;

	public String getMessage() {
		return Message;
	}

	public String getStatusCode() {
		return StatusCode;
	}

	/**
	 * Returns the internal array itself, not a copy. It is null when no accounts were assigned.
	 */
	public AccountBean[] getAccounts() {
		return Accounts;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a null array. AccountBean has no toString, so its
		// entries print as default object identities.
		return "AccountInfoResponse [Accounts=" + Arrays.toString(Accounts)
				+ ", Message=" + Message + ", StatusCode=" + StatusCode + "]";
	}
}
