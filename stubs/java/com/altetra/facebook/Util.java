// Stand-in for the Facebook Android SDK 1.x class Util (re-packaged into com.altetra.facebook):
// only parseJson.
package com.altetra.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException {
		// Unlike the SDK, a reply with an error field raises no FacebookError.
		return new JSONObject(response);
	}
}
