/*
 * Small helpers for building an HTTP client with a user agent and for tidying and testing response
 * strings.
 */
package com.weltato.pushsdk;

import android.text.TextUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

final class Utilities {

	private static final String UTF8_BOM = "\uFEFF";

	static HttpClient createClient(String userAgent, boolean flag) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}

	static String removeUTF8BOM(String str) {
		// Strips just one leading U+FEFF byte-order mark; null is returned unchanged.
		if (str != null && str.startsWith(UTF8_BOM)) {
			str = str.substring(1);
		}
		return str;
	}

	static boolean isNullOrEmpty(String str) {
		// True for both null and the empty string.
		return TextUtils.isEmpty(str);
	}
}
