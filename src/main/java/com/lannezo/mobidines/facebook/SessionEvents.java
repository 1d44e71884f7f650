/*
 * Holds two process-wide listener lists, one told of sign-in results and one of sign-out steps.
 * The static add and remove methods are the only code here that touches them, so every caller
 * shares the same two lists.
 */
package com.lannezo.mobidines.facebook;

import java.util.LinkedList;

/**
 * Listeners told when the user signs in or out of Facebook.
 *
 */
public class SessionEvents {

	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		// Removes only the first entry equal to the listener, so a listener added twice stays
		// registered once.
		mAuthListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {

		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
