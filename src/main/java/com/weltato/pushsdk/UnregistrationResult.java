/*
 * Parses the unregistration response's "Status" object into the inherited Status; a null response
 * or a malformed status becomes UnexpectedResponseException. UnregistrationTask reads Status.Value
 * to decide whether to clear local state.
 */
package com.weltato.pushsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class UnregistrationResult extends ApiResponse {

	UnregistrationResult(JSONObject jsonObject) throws AbstractHttpTask.UnexpectedResponseException {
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
