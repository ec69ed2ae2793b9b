// Stand-in for the Facebook Audience Network SDK: why a load failed.
package com.facebook.ads;

public class AdError {
	private final String message;

	/**
	 * Unlike Facebook's AdError, this stub carries only a message, with no error code.
	 */
	public AdError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
