// Stand-in for the old Facebook Android SDK (com.facebook.android), which cannot be had:
// only the members the app calls. It never signs in.
package com.facebook.android;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}
}
