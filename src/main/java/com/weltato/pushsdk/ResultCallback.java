/*
 * Callback for asynchronous SDK tasks: onSuccess receives the parsed result, and onFailed receives
 * an exception and a flag for connection errors.
 */
package com.weltato.pushsdk;

public interface ResultCallback<O> {

	void onSuccess(O result);

	void onFailed(Boolean connectionError, Exception exception);
}
