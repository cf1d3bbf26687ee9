/*
 * Builds an authentication result from the reply JSON. It fills Status from the Status object and
 * reads the token from Data only when the code is zero.
 */
package com.weltato.pushsdk;

import com.weltato.pushsdk.AbstractHttpTask.UnexpectedResponseException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class AuthenticationResult extends ApiResponse {
	/**
	 * Stays null unless Status.Code is 0.
	 */
	public String authToken;

	AuthenticationResult(JSONObject jsonObject) throws UnexpectedResponseException {
        parseResult(jsonObject);
	}

    private void parseResult(JSONObject jsonObject) throws UnexpectedResponseException {
        // A null object is rejected at once. A missing key or wrong type throws JSONException,
        // which becomes a parse error exception.
        if (jsonObject == null)
            throw new UnexpectedResponseException(ExceptionMessage.EMPTY_RESPONSE);

        try {
            JSONObject statusObject=jsonObject.getJSONObject(ApiResponse.STATUS_KEY);
            if (statusObject!=null){
                Status=new ApiResponseStatus();
                Status.Code=statusObject.getInt(ApiResponse.CODE_KEY);
                Status.Description=statusObject.getString(ApiResponse.DESCRIPTION_KEY);
                Status.Value=statusObject.getString(ApiResponse.VALUE_KEY);

                if(Status.Code == 0) {
                    authToken = jsonObject.getString(ApiResponse.DATA_KEY);
                }
            }
        } catch (JSONException e) {
            throw new UnexpectedResponseException(ExceptionMessage.JSON_PARSE_ERROR);
        }
    }

}
