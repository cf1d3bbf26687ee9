/*
 * Parses the registration-list response. The "Status" object fills the inherited Status, and the
 * "Data" array becomes PushRegistration objects only when Code is 0. A null response, or JSON
 * missing required fields, becomes UnexpectedResponseException.
 */
package com.weltato.pushsdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationListResult extends ApiResponse {

	public List<PushRegistration> registrations;

	RegistrationListResult(JSONObject jsonObject) throws AbstractHttpTask.UnexpectedResponseException {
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

				// Any non-zero code leaves registrations null, so callers check Status before
				// reading the list.
				if (Status.Code == 0) {

					JSONArray data = jsonObject.getJSONArray("Data");
					registrations = new ArrayList<PushRegistration>();

					for (int i = 0; i < data.length(); i++) {

						registrations.add(new PushRegistration(data.getJSONObject(i)));
					}
				}
			}

		} catch (JSONException jsonException) {
			throw new AbstractHttpTask.UnexpectedResponseException("Exception occured while parsing json");
		}
	}
}
