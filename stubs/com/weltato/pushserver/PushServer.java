// Stand-in for the Weltato push server, which can't be had here: a small working replacement of its
// REST API (just the requests the SDK's tasks send), holding its state in memory. It answers on
// 127.0.0.1 over https (port 443, with the key store that javax.net.ssl.trustStore names).
package com.weltato.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushServer implements HttpHandler {

	private static final String API_PATH = "/RestService.svc/api/";

	private final Map<String, String> secretKeys;
	private final Map<String, String> tokenApps = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> registrations = new HashMap<String, List<JSONObject>>();
	private int lastId;
	private HttpsServer https;

	/** Starts the server knowing the given apps (app id to secret key). */
	public PushServer(Map<String, String> secretKeys) throws Exception {
		this.secretKeys = secretKeys;
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext(API_PATH, this);
		https.start();
	}

	public void stop() {
		https.stop(0);
	}

	/** The registrations the server holds for a push token. */
	public synchronized List<JSONObject> registrations(String pushToken) {
		List<JSONObject> list = registrations.get(pushToken);
		return list == null ? new ArrayList<JSONObject>() : list;
	}

	private void hold(String pushToken, List<JSONObject> added) {
		List<JSONObject> held = registrations(pushToken);
		held.addAll(added);
		registrations.put(pushToken, held);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) {
		try {
			String[] path = exchange.getRequestURI().getPath().substring(API_PATH.length()).split("/");
			Map<String, String> query = new HashMap<String, String>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			JSONObject answer = answer(exchange.getRequestMethod(), path[0], path.length > 1 ? path[1] : null, query, body);
			byte[] bytes = answer.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String method, String action, String argument, Map<String, String> query, String body) throws Exception {
		if (action.equals("servertime") && method.equals("GET")) {
			Date now = new Date();
			return ok("/Date(" + now.getTime() + new SimpleDateFormat("Z").format(now) + ")/");
		}
		if (action.equals("authenticate") && method.equals("GET")) {
			return authenticate(argument, query.get("hash"));
		}
		if (action.equals("changetoken") && method.equals("GET")) {
			List<JSONObject> moved = registrations.remove(query.get("oldToken"));
			if (moved == null) {
				return error(2008, "no registration found!");
			}
			for (JSONObject registration : moved) {
				registration.put("PushToken", query.get("newToken"));
			}
			hold(query.get("newToken"), moved);
			return ok(null);
		}
		String appId = tokenApps.get(query.get("token"));
		if (appId == null) {
			return error(1002, "invalid token");
		}
		if (action.equals("register") && method.equals("POST")) {
			JSONArray received = new JSONArray(body);
			for (int i = 0; i < received.length(); i++) {
				if (registrations.containsKey(received.getJSONObject(i).getString("PushToken"))) {
					return error(2010, "TOKEN EXISTS");
				}
			}
			for (int i = 0; i < received.length(); i++) {
				JSONObject registration = received.getJSONObject(i);
				registration.put("Id", ++lastId);
				registration.put("AppId", appId);
				hold(registration.getString("PushToken"), Collections.singletonList(registration));
			}
			return ok(received);
		}
		if (action.equals("unregister") && method.equals("DELETE")) {
			return registrations.remove(argument) == null ? error(2008, "no registration found!") : ok(null);
		}
		if (action.equals("registrations") && method.equals("GET")) {
			return ok(new JSONArray(registrations(query.get("pushToken"))));
		}
		return error(1002, "unknown request");
	}

	private JSONObject authenticate(String appId, String hash) throws Exception {
		String secretKey = secretKeys.get(appId);
		if (secretKey == null) {
			return error(2001, "invalid AppId");
		}
		SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
		long now = System.currentTimeMillis();
		for (long time : new long[] { now, now - 60000 }) {
			if (sha1(appId + secretKey + minute.format(new Date(time))).equals(hash)) {
				String token = UUID.randomUUID().toString();
				tokenApps.put(token, appId);
				return ok(token);
			}
		}
		return error(2002, "invalid KEY");
	}

	private static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static JSONObject ok(Object data) throws Exception {
		return answer(0, "Operation succeeded", "OK", data);
	}

	private static JSONObject error(int code, String value) throws Exception {
		return answer(code, value, value, null);
	}

	private static JSONObject answer(int code, String description, String value, Object data) throws Exception {
		JSONObject status = new JSONObject().put("Code", code).put("Description", description).put("Value", value);
		return new JSONObject().put("Status", status).put("Data", data == null ? JSONObject.NULL : data);
	}
}
