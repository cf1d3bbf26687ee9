/*
 * Asks the push server to swap a stored push token for a new one. The old and new tokens given at
 * construction go into the query of a GET request. A 200 reply is parsed into a ChangeTokenResult,
 * while a 204 yields null.
 */
package com.weltato.pushsdk;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

class ChangeTokenTask extends AbstractHttpTask<NotificationSettings, ChangeTokenResult> {

    final private static String TAG = "ChangeTokenTask";
    /**
     * Appended to the query without URL encoding.
     */
    private String oldToken;
    private String newToken;

    ChangeTokenTask(String oldToken,String newToken) {
        this.oldToken=oldToken;
        this.newToken=newToken;
    }

    @Override
    ChangeTokenResult parseResponse(HttpResponse response) throws UnexpectedResponseException {
        ChangeTokenResult changeTokenResult = null;
        // Reading or parsing errors are wrapped, with the cause kept.
        if (checkHttpStatusCode(response)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = getJsonObjectFromResponse(response);
                changeTokenResult = new ChangeTokenResult(jsonObject);
            } catch (Exception e) {
                throw new UnexpectedResponseException("Couldn't get contents from response", e);
            }
        }
        return changeTokenResult;
    }

    @Override
    HttpUriRequest createRequest(NotificationSettings notificationSettings) throws UnexpectedResponseException {
        // Produces base/RestService.svc/api/changetoken?oldToken={old}&newToken={new}.
        StringBuffer uri = new StringBuffer("https://pushserver.vendor.example/" + CommonUtilities.CHANGE_TOKEN_PATH)
                .append(CommonUtilities.SYMBOL_QUESTION_MARK)
                .append(CommonUtilities.PARAMETER_OLD_TOKEN)
                .append(CommonUtilities.SYMBOL_EQUAL)
                .append(oldToken)
                .append(CommonUtilities.SYMBOL_AMPERSAND)
                .append(CommonUtilities.PARAMETER_NEW_TOKEN)
                .append(CommonUtilities.SYMBOL_EQUAL)
                .append(newToken);
        CustomLog.d(TAG,uri.toString());
        URI url;
        // A token with characters URI rejects makes request creation fail with
        // UnexpectedResponseException.
        try {
            url = new URI(uri.toString());
        } catch (Exception e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
        HttpGet request = new HttpGet(url);
        return request;
    }
}
