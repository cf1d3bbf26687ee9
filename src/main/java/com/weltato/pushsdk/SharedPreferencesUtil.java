/*
 * Keeps a single registration id in an app-private preferences file; reading, storing and clearing
 * each open that same file through getPreferences under one fixed key.
 */
package com.weltato.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

final class SharedPreferencesUtil {

	private static final String PREFERENCES_NAME = "com.weltato.pushsdk";
	private static final String PROPERTY_REGISTRATION_ID = "registration_id";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	static String getRegistrationId(Context context) {
		// Gives an empty string, not null, when nothing is stored, so callers should test for
		// emptiness.
		return getPreferences(context).getString(PROPERTY_REGISTRATION_ID, "");
	}

	static void storeRegistrationId(Context context, String registrationId) {
		// commit writes synchronously and blocks until the value is saved, so a read straight
		// after sees it.
		getPreferences(context).edit().putString(PROPERTY_REGISTRATION_ID, registrationId).commit();
	}

	static void clearRegistrationId(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REGISTRATION_ID).commit();
	}
}
