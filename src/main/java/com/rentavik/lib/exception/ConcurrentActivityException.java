/*
 * Checked exception whose message is kept in its own field and returned by getMessage, instead of
 * being passed to the Exception constructor.
 */
package com.rentavik.lib.exception;

public class ConcurrentActivityException extends Exception{

	private static final long serialVersionUID = 8767157263418775229L;
	private final String mMessage;
	
	public ConcurrentActivityException(String message) {
		mMessage = message;
	}

	@Override
	public String getMessage() {
		return mMessage;
	}
}
