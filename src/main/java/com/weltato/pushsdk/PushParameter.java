/*
 * Holds one integer key / string value pair, converted to and from a JSON object with fields "key"
 * and "value". JSON errors are swallowed, leaving defaults (0, null) or a partly filled object.
 */
package com.weltato.pushsdk;

import org.json.JSONObject;

public class PushParameter {

	public int key;
	public String value;

	public PushParameter() {
		super();
	}

	public PushParameter(JSONObject jsonObject) {

		try {

			key = jsonObject.getInt("key");
			value = jsonObject.getString("value");
		} catch (Exception e) {

		}
	}

	public JSONObject toJSONObject() {

		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("key", key);
			jsonObject.put("value", value);
		} catch (Exception e) {

		}

		return jsonObject;
	}
}
