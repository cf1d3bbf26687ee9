/*
 * Builds the GET request for the server time and parses the reply into ServerTimeResult; every
 * chained NotificationManager call starts with it. The URL needs nothing from the settings, so
 * this works before any token exists.
 */
package com.weltato.pushsdk;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

class ServerTimeTask extends AbstractHttpTask<NotificationSettings, ServerTimeResult> {

    private static final String TAG = "ServerTimeTask";

    @Override
    ServerTimeResult parseResponse(HttpResponse response) throws UnexpectedResponseException {

        ServerTimeResult serverTimeResult = null;

        // Returns null when checkHttpStatusCode rejects the response; any other failure while
        // reading or parsing is wrapped with its cause.
        if (checkHttpStatusCode(response)) {

            try {

                serverTimeResult = new ServerTimeResult(getJsonObjectFromResponse(response));
            } catch (Exception ex) {

                throw new UnexpectedResponseException("Couldn't get contents from response", ex);
            }
        }

        return serverTimeResult;
    }

    @Override
    HttpUriRequest createRequest(NotificationSettings notificationSettings) throws UnexpectedResponseException {

        StringBuffer serverUrl = new StringBuffer("https://pushserver.example/RestService.svc/api/")
                .append("servertime");

        CustomLog.d(TAG, serverUrl.toString());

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
