/*
 * Registers the device with Google Cloud Messaging and then with the push server. createRequest
 * gets a GCM registration id for the sender id and stores it in the settings and as the PushToken
 * of each PushRegistration. It then builds a POST whose body is a JSON array of those
 * registrations. parseResponse persists the id only when the server reports success, and that
 * stored id is what later init calls load.
 */
package com.weltato.pushsdk;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

class RegistrationTask extends AbstractHttpTask<NotificationSettings, RegistrationResult> {

	private static final String TAG = "RegistrationTask";

	private Context context;

	private List<PushRegistration> registrationParameters;

	/**
	 * Set by createRequest and read by parseResponse, so createRequest must run first for the
	 * right id to be persisted.
	 */
	private String registrationId; 


	RegistrationTask(Context context, List<PushRegistration> registrationParameters) {

		this.context= context;
		this.registrationParameters = registrationParameters;
	}

	@Override
	RegistrationResult parseResponse(HttpResponse response) throws UnexpectedResponseException {

		RegistrationResult registrationResponse = null;

		if (checkHttpStatusCode(response)) {

			try {
				registrationResponse = new RegistrationResult(context, getJsonObjectFromResponse(response));
				// Only this success value persists the id; for any other status nothing is stored,
				// although createRequest has already put the id in the settings.
				if (ApiResponse.REGISTRATION_SUCCESS_RESPONSE.equals(registrationResponse.Status.Value)) {
					SharedPreferencesUtil.storeRegistrationId(context, registrationId);
				}
			} catch (Exception ex) {   
				throw new UnexpectedResponseException("Couldn't get contents from response", ex);
			}
		}

		return registrationResponse;
	}

	@Override
	HttpUriRequest createRequest(NotificationSettings notificationSettings) throws UnexpectedResponseException {

		try {

			// gcm.register is a blocking network call; an IOException from it aborts the request
			// as UnexpectedResponseException.
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			registrationId = gcm.register(notificationSettings.getSenderId());
			notificationSettings.setRegistrationId(registrationId);

			CustomLog.d(TAG, "GCM registration successful" + registrationId);

		} catch (IOException ex) {

			CustomLog.d(TAG, "GCM registration error:" + ex.getMessage());
			throw new UnexpectedResponseException("GCM registration error:" + ex.getMessage());
		}

		StringBuffer serverUrl = new StringBuffer("https://pushserver.example/RestService.svc/api/")
		.append("register")
		.append("?").append("token").append("=").append(notificationSettings.getAuthToken());

		// the auth token is masked in the log
		CustomLog.d(TAG, serverUrl.toString().replace("token=" + notificationSettings.getAuthToken(), "token=***"));

		URI url;
		try {
			url = new URI(serverUrl.toString());
		} catch (Exception ex) {
			throw new UnexpectedResponseException(ex.getMessage());
		}

		HttpPost request = new HttpPost(url);

		// With null parameters the POST goes out without a body. Each PushRegistration passed in
		// is changed in place: its PushToken becomes the new GCM id.
		if(registrationParameters != null)
		{
			try {

				JSONArray array = new JSONArray();

				for (PushRegistration push : registrationParameters) {

					push.PushToken = registrationId;
					array.put(push.toJSONObject());
				}

				// If building the body fails, the error is swallowed and the request is sent
				// without a body or content type.
				StringEntity entity = new StringEntity(array.toString(), "UTF8");
				request.setEntity(entity);
				request.setHeader("Content-type", "application/json");
			} catch (Exception ex) {

			}	
		}

		return request;
	}
}
