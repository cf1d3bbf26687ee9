/*
 * Parses the registration response's "Status" object into the inherited Status; a null response or
 * a malformed status becomes UnexpectedResponseException. RegistrationTask then reads Status.Value
 * to decide whether to persist the new id.
 */
package com.weltato.pushsdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationResult extends ApiResponse {

	private Context context;

	RegistrationResult(Context context, JSONObject jsonObject) throws AbstractHttpTask.UnexpectedResponseException {
		this.context = context;
		parseResult(jsonObject);
	}

	private void parseResult(JSONObject jsonObject) throws AbstractHttpTask.UnexpectedResponseException {

		if (jsonObject == null) {
			throw new AbstractHttpTask.UnexpectedResponseException("Response is empty");
		}

		try {

			JSONObject status = jsonObject.getJSONObject("Status");

			if (status != null) {

				Status = new ApiResponseStatus();
				Status.Code = status.getInt("Code");
				Status.Description = status.getString("Description");
				Status.Value = status.getString("Value");
			}

		} catch (JSONException jExc) {
			throw new AbstractHttpTask.UnexpectedResponseException("Exception occured while parsing json");
		}
	}
}
