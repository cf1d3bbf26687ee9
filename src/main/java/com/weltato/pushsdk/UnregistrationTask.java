/*
 * Sends a DELETE for one registration id with the auth token. When the server reports success, it
 * clears the NotificationManager singleton's settings and stored registration id. The id comes
 * from the caller, not from the settings.
 */
package com.weltato.pushsdk;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

class UnregistrationTask extends AbstractHttpTask<NotificationSettings, UnregistrationResult> {

	private static final String TAG = "UnregistrationTask";

	private String registrationId;

	UnregistrationTask(String registrationId) {
		this.registrationId = registrationId;
	}

	@Override
	UnregistrationResult parseResponse(HttpResponse response) throws UnexpectedResponseException {

		UnregistrationResult unregistrationResult = null;

		// Returns null when checkHttpStatusCode rejects the response.
		if (checkHttpStatusCode(response)) {

			try {

				unregistrationResult = new UnregistrationResult(getJsonObjectFromResponse(response));
				// Success is tested against the same REGISTRATION_SUCCESS_RESPONSE value used for
				// registration. Once cleared, every NotificationManager method throws until init
				// runs again, whichever id was removed.
				if (ApiResponse.REGISTRATION_SUCCESS_RESPONSE.equals(unregistrationResult.Status.Value)) {
					NotificationManager.getInstance().clearNotificationSettings();
				}

			} catch (Exception ex) {

				throw new UnexpectedResponseException("Couldn't get contents from response", ex);
			}
		}

		return unregistrationResult;
	}

	@Override
	HttpUriRequest createRequest(NotificationSettings notificationSettings) throws UnexpectedResponseException {

		// The id goes into the path as given and the token into the query. A value that is not
		// legal in a URI makes new URI below throw UnexpectedResponseException.
		StringBuffer serverUrl = new StringBuffer("https://pushserver.example/RestService.svc/api/")
		.append("unregister")
		.append("/").append(registrationId)
		.append("?").append("token").append("=").append(notificationSettings.getAuthToken());

		URI url;
		try {
			url = new URI(serverUrl.toString());
		} catch (URISyntaxException urise) {

			throw new UnexpectedResponseException(urise.getMessage());
		}

		// the auth token is masked in the log
		CustomLog.d(TAG, serverUrl.toString().replace("token=" + notificationSettings.getAuthToken(), "token=***"));

		HttpDelete request = new HttpDelete(url);
		return request;
	}
}
