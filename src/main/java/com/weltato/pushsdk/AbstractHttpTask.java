/*
 * Runs one HTTP request per call off the main thread and hands the parsed result to a callback.
 * Subclasses supply createRequest, which builds the request from the input, and parseResponse,
 * which turns the response into the output. executeAsync wraps both in an AsyncTask Worker: both
 * run on a background thread, and the outcome comes back in onPostExecute. The static helpers read
 * the response body as bytes, text or JSON, and checkHttpStatusCode decides whether a body should
 * be parsed at all. The returned TaskCanceller can abort a running request.
 */
package com.weltato.pushsdk;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractHttpTask<I, O> {
	/**
	 * When null, workers start with plain AsyncTask.execute instead of a custom executor.
	 */
	private Executor executor;
	/**
	 * Created lazily by the first executeAsync call and then shared by every later request from
	 * this task.
	 */
	private HttpClient client;

	Executor getExecutor() {
		return this.executor;
	}

	void setExecutor(Executor executor) {
		this.executor = executor;
	}

	HttpClient getClient() {
		return this.client;
	}

	void setClient(HttpClient client) {
		this.client = client;
	}

	abstract HttpUriRequest createRequest(I input) throws UnexpectedResponseException;

	abstract O parseResponse(HttpResponse response) throws UnexpectedResponseException;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	TaskCanceller executeAsync(I input, ResultCallback<O> callback) {
		if (this.client == null) {
			this.client = Utilities.createClient(
					System.getProperty("http.agent"), false);
		}
		Worker worker = new Worker(input, this.client, callback);
		// executeOnExecutor exists only from Honeycomb on, so older devices ignore a set executor
		// and fall back to execute.
		if (this.executor == null) {
			worker.execute();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			worker.executeOnExecutor(this.executor);
		} else {
			worker.execute();
		}
		return new TaskCanceller(worker);
	}

	/**
	 * Returns null when the response has no entity. The finally block consumes the content and
	 * closes the buffer even if writeTo throws, and errors during that cleanup are ignored.
	 */
	protected static byte[] getByteArrayFromResponse(HttpResponse response) throws IOException {
    	byte[] bytes = null;
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				entity.writeTo(baos);
				bytes = baos.toByteArray();
			} finally {
				try {
					entity.consumeContent();
				} catch (Exception ignored) {
				}
				try {
					baos.close();
				} catch (Exception ignored) {
				}
			}
		}
		return bytes;
	}

	protected static String getStringFromResponse(HttpResponse response)
			throws IOException, UnsupportedEncodingException {
		String str = null;
		byte[] bytes = getByteArrayFromResponse(response);
		if (bytes != null) {
			String encoding = getContentEncodingForResponse(response);
			str = new String(bytes, encoding);
		}
		return str;
	}

	/**
	 * Starts from UTF-8 and uses the entity's Content-Encoding value only when Charset.isSupported
	 * accepts it, so a header such as gzip, which names no charset, leaves UTF-8 in place.
	 */
	protected static String getContentEncodingForResponse(
			HttpResponse response) {
		String result = "UTF-8";
		if (response != null) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				Header contentEncoding = entity.getContentEncoding();
				if (contentEncoding != null) {
					String value = contentEncoding.getValue();
					if (Charset.isSupported(value)) {
						result = value;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The UTF-8 byte order mark is stripped before parsing. Text that Utilities.isNullOrEmpty
	 * accepts yields an empty JSONObject instead of a parse error.
	 */
	protected static JSONObject getJsonObjectFromResponse(HttpResponse response)
			throws IOException, UnsupportedEncodingException, JSONException {
		String str = Utilities.removeUTF8BOM(getStringFromResponse(response));
		JSONObject jsonObject = null;
		if (Utilities.isNullOrEmpty(str)) {
			jsonObject = new JSONObject();
		} else {
			if (str != null) {
				jsonObject = new JSONObject(str);
			}
		}
		return jsonObject;
	}

	/**
	 * Same as the object variant, except that no byte order mark is stripped first.
	 */
	protected static JSONArray getJsonArrayFromResponse(
			HttpResponse response)
			throws UnsupportedEncodingException, IOException, JSONException {
		String str = getStringFromResponse(response);
		JSONArray jsonArray = null;
		if (Utilities.isNullOrEmpty(str)) {
			jsonArray = new JSONArray();
		} else {
			if (str != null) {
				jsonArray = new JSONArray(str);
			}
		}
		return jsonArray;
	}

	/**
	 * A 204 returns false, so callers skip parsing and return null. A 200 with an entity returns
	 * true. A 200 without an entity, or any other code, throws; for example, 201 gives "Unexpected
	 * status code: 201".
	 */
	protected static boolean checkHttpStatusCode(HttpResponse response)
			throws UnexpectedResponseException {
		boolean success = false;
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_NO_CONTENT) {
			success = false;
		} else if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new UnexpectedResponseException("Entity is missing");
			} else {
				success = true;
			}
		} else {
			throw new UnexpectedResponseException("Unexpected status code: "
					+ statusCode);
		}
		return success;
	}

	/**
	 * Created by executeAsync for each request. Its fields are volatile because the background
	 * thread writes them while forceStop and onPostExecute read them from other threads.
	 */
	private class Worker extends AsyncTask<Void, Void, O> {
		final I input;
		final HttpClient client;
		final ResultCallback<O> resultCallback;
		private volatile Exception exception;
		private volatile HttpUriRequest request;
		private volatile boolean connectionCompleted;

		private Worker(I input, HttpClient client,
				ResultCallback<O> resultCallback) {
			this.input = input;
			this.client = client;
			this.resultCallback = resultCallback;
		}

		/**
		 * connectionCompleted turns true only after client.execute returns, so a failure in
		 * createRequest or the network leaves it false. Any exception is stored rather than
		 * thrown. On failure the entity is consumed so the connection is released.
		 */
		protected O doInBackground(Void... params) {
			this.connectionCompleted = false;
			HttpResponse response = null;
			O result = null;
			try {
				this.request = AbstractHttpTask.this.createRequest(this.input);
				response = this.client.execute(this.request);
				this.connectionCompleted = true;
				result = AbstractHttpTask.this.parseResponse(response);
			} catch (Exception e) {
				this.exception = e;
				if (response != null) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						try {
							entity.consumeContent();
						} catch (IOException ignored) {
						}
					}
				}
			}
			return result;
		}

		/**
		 * cancel(true) interrupts the thread, and abort unblocks network I/O. request is still
		 * null if createRequest has not run yet.
		 */
		void forceStop() {
			cancel(true);
			try {
				if (this.request != null)
					this.request.abort();
			} catch (Exception ignored) {
			}
		}

		/**
		 * Runs on the main thread. AsyncTask does not call it after a cancel, so a cancelled
		 * request reaches no callback. onFailed receives true when no response was received.
		 * Exceptions thrown by the callback are logged and not propagated.
		 */
		protected void onPostExecute(O result) {
			if (this.exception == null) {
				if (this.resultCallback != null) {
					try {
						this.resultCallback.onSuccess(result);
					} catch (Exception e) {
						CustomLog.e(
								"An error occurred while processing result",
								e.toString());
					}
				}
			} else if (this.resultCallback == null) {
				this.exception.printStackTrace();
			} else
				try {
					this.resultCallback.onFailed(!this.connectionCompleted,
							this.exception);
				} catch (Exception e) {
					CustomLog.e(
							"An error occurred but no callback found",
							e.toString());
				}
		}
	}

	/**
	 * Holds the worker only weakly, so keeping a canceller does not keep a finished worker or its
	 * callback alive. cancel does nothing once the worker has been collected.
	 */
	static class TaskCanceller {
		private final WeakReference<AbstractHttpTask<?, ?>.Worker> ref;

		private TaskCanceller(AbstractHttpTask<?, ?>.Worker worker) {
			this.ref = new WeakReference<AbstractHttpTask<?, ?>.Worker>(worker);
		}

		void cancel() {
			AbstractHttpTask<?, ?>.Worker worker = this.ref.get();
			if (worker != null)
				worker.forceStop();
		}
	}

	static class UnexpectedResponseException extends Exception {
		private static final long serialVersionUID = 1L;

		UnexpectedResponseException(String description, Throwable cause) {
            super(description, cause);
        }

		UnexpectedResponseException() {
        }

		UnexpectedResponseException(String str) {
			super(str);
		}

		UnexpectedResponseException(Throwable cause) {
			super(cause);
		}
	}
}
