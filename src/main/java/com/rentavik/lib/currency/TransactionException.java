/*
 * Checked exception that keeps its own message string and returns it from getMessage.
 */
package com.rentavik.lib.currency;

class TransactionException extends Exception {

	private static final long serialVersionUID = 6768305246448762090L;
	private final String mMessage;
	
	TransactionException(String message) {
		mMessage = message;
	}
	
	/**
	 * The message is not passed to super, so this override is what makes it visible.
	 */
	@Override
	public String getMessage() {
		return mMessage;
	}


}
