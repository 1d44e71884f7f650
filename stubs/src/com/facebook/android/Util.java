// Stand-in for the old Facebook Android SDK (com.facebook.android), which cannot be had:
// only the members the app calls. It never signs in.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/** Parses a server answer; one that carries an "error" object becomes a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Here a bare true or false throws JSONException and error_code is ignored; the SDK
		// handles both.
		JSONObject json = new JSONObject(response);
		if (json.has("error"))
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		return json;
	}
}
