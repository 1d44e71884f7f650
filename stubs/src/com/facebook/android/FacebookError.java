// Stand-in for the old Facebook Android SDK (com.facebook.android), which cannot be had:
// only the members the app calls. It never signs in.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
