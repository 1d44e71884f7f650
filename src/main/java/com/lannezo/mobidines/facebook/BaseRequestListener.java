package com.lannezo.mobidines.facebook;

/**
 * Told when a Facebook request gets its answer.
 *
 */
public abstract class BaseRequestListener {

	public abstract void onComplete(String response, Object state);
}
