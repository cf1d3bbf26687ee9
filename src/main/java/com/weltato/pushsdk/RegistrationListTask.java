/*
 * Builds the GET request that lists registrations for the current registration id and parses the
 * reply into RegistrationListResult. It reads both the id and the auth token from the shared
 * settings, so it runs after authentication has stored a token.
 */
package com.weltato.pushsdk;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class RegistrationListTask extends AbstractHttpTask<NotificationSettings, RegistrationListResult> {

	private static final String TAG = "RegistrationListTask";

	@Override
	RegistrationListResult parseResponse(HttpResponse response) throws UnexpectedResponseException {

		RegistrationListResult registrationListResult = null;

		// Returns null when checkHttpStatusCode rejects the response; parse failures are wrapped
		// with the original exception as cause.
		if (checkHttpStatusCode(response)) {

			try {

				registrationListResult = new RegistrationListResult(getJsonObjectFromResponse(response));
			} catch (Exception ex) {

				throw new UnexpectedResponseException("Couldn't get contents from response", ex);
			}
		}

		return registrationListResult;
	}

	@Override
	HttpUriRequest createRequest(NotificationSettings notificationSettings) throws UnexpectedResponseException {

		// The query carries pushToken (the stored registration id) and token (the auth token),
		// both appended as they are. A character that is not legal in a URI makes new URI below
		// throw UnexpectedResponseException.
		StringBuffer serverUrl = new StringBuffer("https://pushserver.example/RestService.svc/api/")
		.append("registrations")
		.append("?").append("pushToken").append("=").append(notificationSettings.getRegistrationId())
		.append("&").append("token").append("=").append(notificationSettings.getAuthToken());

		// the auth token is masked in the log
		CustomLog.d(TAG, serverUrl.toString().replace("token=" + notificationSettings.getAuthToken(), "token=***"));

		URI url;
		try {
			url = new URI(serverUrl.toString());
		} catch (Exception ex) {
			throw new UnexpectedResponseException(ex.getMessage());
		}

		HttpGet request = new HttpGet(url);
		return request;
	}
}
