/*
 * Parses the server-time response. The "Status" object fills the inherited Status, and the "Data"
 * string becomes serverTime when Code is 0. Non-zero codes leave serverTime null, and a null or
 * malformed response becomes UnexpectedResponseException.
 */
package com.weltato.pushsdk;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTimeResult extends ApiResponse {

    public Date serverTime;

    ServerTimeResult(JSONObject jsonObject) throws AbstractHttpTask.UnexpectedResponseException {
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

                if (Status.Code == 0) {

                    String data = jsonObject.getString("Data");

                    // "/Date(millis+offset)/" -> millis, offset
                    data = data.replace("/Date(", "").replace(")/", "");

                    // Splitting on '+' gives [millis, offset]; "1400000000000+0200" yields
                    // 1400000000000 and zone GMT+0200. The zone does not shift the instant,
                    // because getTime returns that same millisecond value. Data without a '+'
                    // makes args[1] throw ArrayIndexOutOfBoundsException, which this catch does
                    // not handle.
                    String[] args = data.split("\\+");

                    TimeZone tz = TimeZone.getTimeZone("GMT+" + args[1]);
                    Calendar c = Calendar.getInstance(tz);
                    c.setTimeInMillis(Long.parseLong(args[0]));

                    serverTime = c.getTime();
                }
            }

        } catch (JSONException jsonException) {
            throw new AbstractHttpTask.UnexpectedResponseException("Exception occured while parsing json");
        }
    }
}
