/*
 * Extends the account info response with the amount by which a balance changed.
 */
package com.rentavik.lib.currency.request;

public class AccountBalanceChangeResponse extends AccountInfoResponse {
	
	private double BalanceChangeAmount;

	public double getBalanceChangeAmount() {
		return BalanceChangeAmount;
	}

	@Override
	public String toString() {
		String result = super.toString();
		// The parent's account list, message and status code are nested inside this string after
		// the amount.
		return "AccountBalanceChangeResponse [BalanceChangeAmount="
				+ BalanceChangeAmount + ", " + result + "]";
	}
}
