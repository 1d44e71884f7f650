// Stand-in for the old Facebook Android SDK (com.facebook.android), which cannot be had:
// only the members the app calls. It never signs in.
package com.facebook.android;

import android.content.Intent;

public class Facebook {

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** The answer of the sign-in screen; this stand-in never starts one, so there is nothing to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
