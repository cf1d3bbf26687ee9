/*
 * Fixed message texts placed into SDK exceptions. In the result parsers, EMPTY_RESPONSE is thrown
 * for null JSON. JSON_PARSE_ERROR is thrown when a reply lacks an expected key or has a value of
 * the wrong type.
 */
package com.weltato.pushsdk;

class ExceptionMessage {
    static final String INIT_MUST_BE_CALLED = "NotificationManager.init() must be called before using any metod of NotificationManager";
    static final String SECRET_KEY_NOT_FOUND = "Secret key not found. Please set secret key";
    static final String APP_ID_NOT_FOUND = "App id not found. Please set app id";
    static final String SENDER_ID_NOT_FOUND = "Sender id not found. Please set sender id";
    static final String CALLBACK_NOT_FOUND = "Result callback must be set";
    static final String UNKNOWN_ERROR = "Unknown error";
    static final String NOTIFICATION_SETTINGS_NULL = "NotificationSettings instance can not found";
    static final String ACTIVITY_NOT_FOUND = "Activity not found";
    static final String EMPTY_RESPONSE = "Response is empty";
    static final String JSON_PARSE_ERROR = "Exception occured while parsing json";
    static final String CATEGORY_EMPTY = "Category is empty";
    static final String GOOGLE_PLAY_APK_NOT_FOUND = "No valid Google Play Services APK found.";
    static final String NUMBER_INVALID = "Number must be greater than zero";
}
