package com.rentavik.lib.currency.secured;

/**
 * Envelope for a secured call: Command names the action, Data carries the payload object and
 * SecurityKey holds the per-build key.
 */
public class SecuredServiceRequest {

	private String Command;
	private Object Data;
	private String SecurityKey;
	/**
	 * Stays 0 unless setRawResponse is called; the builder only ever sets 1.
	 */
	private int RawResponse = 0;

	/**
	 * Get secured command which should be handled by secured service
	 * 
	 * @return secured command name
	 */
	public String getCommand() {
		return Command;
	}

	/**
	 * Set secured command which should be handled by secured service
	 * 
	 * @param command
	 *            secured command name
	 */
	public void setCommand(String command) {
		Command = command;
	}

	/**
	 * Get security key of the request
	 * 
	 * @return security key
	 */
	public String getSecurityKey() {
		return SecurityKey;
	}

	/**
	 * Set security key of the request
	 * 
	 * @param securityKey
	 *            security key
	 */
	public void setSecurityKey(String securityKey) {
		SecurityKey = securityKey;
	}

	/**
	 * Get secured request data object
	 * 
	 * @return Request data object
	 */
	public Object getData() {
		return Data;
	}

	/**
	 * Set secured request data object
	 * 
	 * @param data
	 *            Request data object
	 */
	public void setData(Object data) {
		Data = data;
	}

	public int getRawResponse() {
		return RawResponse;
	}

	public void setRawResponse(int rawResponse) {
		RawResponse = rawResponse;
	}

}
