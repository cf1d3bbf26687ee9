/*
 * Holds the settings for one push setup: the application id, secret key and sender id are fixed at
 * construction, while the registration id and auth token start as null and are filled or replaced
 * later through their setters.
 */
package com.weltato.pushsdk;

public class NotificationSettings {

	private String applicationId;
	private String secretKey;
	private String senderId;
	/**
	 * Stays null until setRegistrationId is called, and any value, including null or empty, is
	 * stored as given.
	 */
	private String registrationId;
	private String authToken;

	public NotificationSettings(String applicationId, String secretKey, String senderId) {
		this.applicationId = applicationId;
		this.secretKey = secretKey;
		this.senderId = senderId;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
