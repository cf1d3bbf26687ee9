/*
 * Authenticates the application with the push server. It sends a GET to the authenticate path that
 * carries the app id and a hash from createKey, built from the app id, secret key and the given
 * server time. A 200 reply is parsed into an AuthenticationResult, while a 204 yields null.
 */
package com.weltato.pushsdk;

import java.net.URI;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

class AuthenticationTask extends AbstractHttpTask<NotificationSettings, AuthenticationResult> {

    final private static String TAG = "AuthenticationTask";
    /**
     * Goes into createKey, where it is formatted to the minute, so the hash depends on this time.
     */
    private Date serverTime;

    AuthenticationTask(Date serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    AuthenticationResult parseResponse(HttpResponse response) throws UnexpectedResponseException {
        AuthenticationResult authenticationResult = null;
        // Any failure while reading or parsing is wrapped, with the original exception kept as its
        // cause.
        if (checkHttpStatusCode(response)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = getJsonObjectFromResponse(response);
                authenticationResult = new AuthenticationResult(jsonObject);
            } catch (Exception e) {
                throw new UnexpectedResponseException("Couldn't get contents from response", e);
            }
        }
        return authenticationResult;
    }

    @Override
    HttpUriRequest createRequest(NotificationSettings notificationSettings) throws UnexpectedResponseException {
        String hash = CommonUtilities.createKey(notificationSettings.getApplicationId(), notificationSettings.getSecretKey(), serverTime);
        // Builds base/RestService.svc/api/authenticate/{appId}?hash={hash}. The app id is appended
        // as it stands, without encoding.
        StringBuffer uri = new StringBuffer("https://pushserver.vendor.example/" + CommonUtilities.AUTHENTICATION_PATH)
                .append(CommonUtilities.SYMBOL_SLASH)
                .append(notificationSettings.getApplicationId())
                .append(CommonUtilities.SYMBOL_QUESTION_MARK)
                .append(CommonUtilities.PARAMETER_HASH)
                .append(CommonUtilities.SYMBOL_EQUAL)
                .append(hash);
        CustomLog.d(TAG,uri.toString());
        URI url;
        // URI throws on illegal characters, and that is reported as UnexpectedResponseException
        // with the same message.
        try {
            url = new URI(uri.toString());
        } catch (Exception e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
        HttpGet request = new HttpGet(url);
        return request;
    }
}
