/*
 * Shared constants for the SDK: the library name and version, REST paths relative to the server
 * base URL, the broadcast action, and the URL symbols and parameter names that tasks join into
 * request URLs. createKey builds the authentication hash.
 */
package com.weltato.pushsdk;

import com.weltato.pushsdk.AbstractHttpTask.UnexpectedResponseException;

import java.text.SimpleDateFormat;
import java.util.Date;

final class CommonUtilities {

	final static String LIBRARY_NAME = "WeltatoPushSDK";
	final static String VERSION = "1.0";

	/**
	 * Relative paths; tasks prefix them with the server base URL.
	 */
	final static String AUTHENTICATION_PATH = "RestService.svc/api/authenticate";
	final static String REGISTRATION_PATH = "RestService.svc/api/register";
	final static String CHANGE_TOKEN_PATH = "RestService.svc/api/changetoken";
    final static String UNREGISTRATION_PATH = "RestService.svc/api/unregister";
    final static String REGISTRATION_LIST_PATH = "RestService.svc/api/registrations";
    final static String SERVERTIME_PATH = "RestService.svc/api/servertime";

    final static String PUSH_NOTIFICATION_ACTION = "com.weltato.pushsdk.RECEIVER";
	final static String URL_ENCODER_CHARSET_NAME = "UTF-8";

	final static String SYMBOL_DOT = ".";
	final static String SYMBOL_SLASH = "/";
	final static String SYMBOL_QUESTION_MARK = "?";
	final static String SYMBOL_AMPERSAND = "&";
	final static String SYMBOL_EQUAL = "=";

	final static String PARAMETER_HASH = "hash";
    final static String PARAMETER_TOKEN = "token";
    final static String DELIMETER_SYMBOL_COMMA = ",";
    final static String DELIMETER_SYMBOL_COLON = ":";
    final static String PARAMETER_PUSH_TOKEN = "pushToken";
    final static String PARAMETER_OLD_TOKEN = "oldToken";
    final static String PARAMETER_NEW_TOKEN = "newToken";


	/**
	 * Joins the app id, secret key and server time formatted as yyyyMMddHHmm, then hashes the
	 * result with Sha1Hash.getHash. Within one minute the same inputs give the same hash.
	 * SimpleDateFormat uses the device's default time zone. Any exception, including a null
	 * serverTime, is rethrown as UnexpectedResponseException.
	 */
	protected static String createKey(String applicationId,
			String secretKey, Date serverTime)
			throws UnexpectedResponseException {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			String hashValue = new StringBuilder().append(applicationId).append(
					secretKey).append(format.format(serverTime)).toString();
			String hash = Sha1Hash.getHash(hashValue);
			return hash;
		} catch (Exception e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
	}
}
