/*
 * Base for parsed server replies. It holds the Status block, the JSON key names the parsers read,
 * and a table that turns server result codes or messages into readable descriptions. Subclasses
 * fill Status in their own parsing and can use getMessage to describe a code.
 */
package com.weltato.pushsdk;

import android.text.TextUtils;

import java.util.HashMap;

public abstract class ApiResponse {
    /**
     * Set by subclass parsers from the reply's Status object. It stays null if parsing fails
     * before that point.
     */
    public ApiResponseStatus Status;

    static final String REGISTRATION_SUCCESS_RESPONSE = "OK";
    static final String CATEGORY_SUCCESS_RESULT_CODE = "0000";

    /**
     * The reply has a Status object with Code, Description and Value, plus a Data payload such as
     * the token AuthenticationResult reads.
     */
    public static final String CODE_KEY = "Code";
    public static final String DESCRIPTION_KEY = "Description";
    public static final String STATUS_KEY = "Status";
    public static final String VALUE_KEY = "Value";
    public static final String DATA_KEY = "Data";

    /**
     * Static and shared by all responses, filled once by the initializer below. It is keyed both
     * by literal server messages and by four-digit codes.
     */
    static HashMap<String, String> resultCodeDescription;

    static {
        resultCodeDescription = new HashMap<String, String>();
        resultCodeDescription.put("invalid token", "GCM registration id is not valid");
        resultCodeDescription.put("invalid KEY", "Secret key is wrong");
        resultCodeDescription.put("TOKEN EXISTS", "GCM registration id already has been sent to push server");
        resultCodeDescription.put("invalid AppId", "App id is unrecognized by push server");
        resultCodeDescription.put("no registration found!", "No registration found!");

        resultCodeDescription.put("0000", "Operation succeeded");
        resultCodeDescription.put("1001", "System exception (should be retried)");
        resultCodeDescription.put("1002", "Mandatory parameter is null (Message content is incomplete)");
        resultCodeDescription.put("2001", "AppId does not exist");
        resultCodeDescription.put("2002", "Invalid Key");
        resultCodeDescription.put("2003", "No device found. Message is canceled.");
        resultCodeDescription.put("2004", "Scheduled message is successfully defined .");
        resultCodeDescription.put("2005", "No test device found.");
        resultCodeDescription.put("2006", "Message Type is not selected.");
        resultCodeDescription.put("2007", "Parameter \u2018count\u2019 is not numeric.");
        resultCodeDescription.put("2008", "Device or Registration is not found.");
        resultCodeDescription.put("2009", "Category is not found");
        resultCodeDescription.put("2010", "Category is already set for the device.");
    }

    /**
     * Falls back to the code itself when there is no entry; for example, 2009 gives "Category is
     * not found" while 9999 gives back "9999".
     */
    protected String getMessage(String resultCode) {
        String defaultDescription = resultCodeDescription.get(resultCode);
        return TextUtils.isEmpty(defaultDescription) ? resultCode : defaultDescription;
    }
}
