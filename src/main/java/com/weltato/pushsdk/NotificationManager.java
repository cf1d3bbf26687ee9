/*
 * Singleton entry point for a push-notification SDK: init validates the caller's settings, checks
 * Google Play Services, loads any stored registration id and keeps the application context. Every
 * later operation shares the one notificationSettings object. register, unregister,
 * getRegistrationList and changeToken each run the same asynchronous chain. ServerTimeTask fetches
 * the server time, AuthenticationTask uses it to get a token that is written into the settings,
 * and only then does the operation's own task run. A failure at any step goes to the caller's
 * onFailed and ends the chain. init must succeed first, or every other public method throws.
 */
package com.weltato.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Date;
import java.util.List;

public class NotificationManager {

	private static final String TAG = "NotificationManager";

	/**
	 * Request code handed to the Play Services error dialog, so the activity can tell that
	 * dialog's result apart.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Application context rather than the activity, so it outlives the activity passed to init;
	 * RegistrationTask and clearNotificationSettings use it.
	 */
	Context context;

	/**
	 * Null until init succeeds and again after clearNotificationSettings; each public method
	 * checks it to know whether init has run. The chains write the auth token and registration id
	 * into this object.
	 */
	public NotificationSettings notificationSettings;

	/**
	 * Eagerly created shared instance; UnregistrationTask reaches it through getInstance to clear
	 * state after a successful unregistration.
	 */
	private static final NotificationManager instance = new NotificationManager();

	NotificationManager() {

	}

	public static NotificationManager getInstance() {

		return NotificationManager.instance;
	}

	/**
	 * Checks run in order: activity, settings, then app id, secret key and sender id, each of
	 * which must be non-empty. The first failing check throws its message and leaves the manager
	 * unchanged.
	 */
	public void init(Activity activity, NotificationSettings notificationSettings) throws Exception
	{
		CustomLog.printProductInfo();

		if(activity == null)
		{
			throw new Exception("Activity not found");
		}

		if(notificationSettings == null)
		{
			throw new Exception("NotificationSettings instance can not found");
		}

		if(TextUtils.isEmpty(notificationSettings.getApplicationId())) {
			throw new Exception("App id not found. Please set app id");
		}

		if(TextUtils.isEmpty(notificationSettings.getSecretKey())) {
			throw new Exception("Secret key not found. Please set secret key");
		}

		if(TextUtils.isEmpty(notificationSettings.getSenderId())) {
			throw new Exception("Sender id not found. Please set sender id");
		}

		// Assigned before the Play Services check and reset to null if that check fails, so this
		// failure leaves the manager uninitialised even after an earlier successful init.
		this.notificationSettings = notificationSettings;

		if(!checkPlayServices(activity))
		{
			CustomLog.d(TAG, "No valid Google Play Services APK found.");
			this.notificationSettings = null;
			throw new Exception("No valid Google Play Services APK found.");
		}

		// Loads the registration id persisted by an earlier successful registration; register
		// skips server registration when this is non-empty.
		this.notificationSettings.setRegistrationId(SharedPreferencesUtil.getRegistrationId(activity.getBaseContext()));

		this.context = activity.getApplicationContext();
		CustomLog.d(TAG, "NotificationManager init successful");
	}

	/**
	 * Runs only the server-time request and hands its result straight to the caller's callback.
	 */
	public void serverTime(ServerTimeResultCallback serverTimeCallBack) throws Exception 
	{
		if(notificationSettings == null) {
			throw new Exception("NotificationManager.init() must be called before using any metod of NotificationManager");
		}

		ServerTimeTask serverTimeTask = new ServerTimeTask();
		serverTimeTask.executeAsync(notificationSettings, serverTimeCallBack);
	}

	/**
	 * Runs only the authentication step, using a server time the caller already has, for example
	 * from serverTime.
	 */
	public void authenticate(Date serverTime, final AuthenticationResultCallback authenticationResultCallback) throws Exception
	{
		if(notificationSettings == null) {
			throw new Exception("NotificationManager.init() must be called before using any metod of NotificationManager");
		}

		AuthenticationTask authenticationTask = new AuthenticationTask(serverTime);
		authenticationTask.executeAsync(notificationSettings, authenticationResultCallback);
	}

	/**
	 * Chain: server time, then authentication, then registration. Registration runs only when the
	 * settings hold no registration id. If init loaded an id, or an earlier registration set one,
	 * onAlreadyRegistered is called and nothing is sent.
	 */
	public void register(final List<PushRegistration> registrationParameters, final RegistrationResultCallback registrationResultCallback) throws Exception 
	{
		if(notificationSettings == null) {
			throw new Exception("NotificationManager.init() must be called before using any metod of NotificationManager");
		}				

		ServerTimeTask serverTimeTask = new ServerTimeTask();
		serverTimeTask.executeAsync(notificationSettings, new ResultCallback<ServerTimeResult>() 
		{
			@Override
			public void onSuccess(ServerTimeResult serverTimeResult) 
			{
				AuthenticationTask authenticationTask = new AuthenticationTask(serverTimeResult.serverTime);
				authenticationTask.executeAsync(notificationSettings, new ResultCallback<AuthenticationResult>() {

					@Override
					public void onSuccess(AuthenticationResult authenticationResult) 
					{
						// The token must be in the shared settings before the next task starts,
						// because that task builds its request URL from getAuthToken.
						notificationSettings.setAuthToken(authenticationResult.authToken);

						if (TextUtils.isEmpty(notificationSettings.getRegistrationId())) 
						{
							RegistrationTask registrationTask = new RegistrationTask(context, registrationParameters);                		
							registrationTask.executeAsync(notificationSettings, registrationResultCallback);
						}
						else
						{
							Log.v("REGISTRATION ID ", notificationSettings.getRegistrationId());
							registrationResultCallback.onAlreadyRegistered();
						}
					}

					@Override
					public void onFailed(Boolean connectionError, Exception ex) {
						registrationResultCallback.onFailed(connectionError, ex);
					}

				});
			}

			// A server-time failure ends the chain here, so the caller gets the same onFailed as
			// for a failure at a later step.
			@Override
			public void onFailed(Boolean connectionError, Exception ex) {
				registrationResultCallback.onFailed(connectionError, ex);
			}
		});	
	}

	/**
	 * Same chain as register, ending with UnregistrationTask for the given id. A successful
	 * response makes that task clear the settings, so init is needed again afterwards.
	 */
	public void unregister(final String registrationId, final UnregistrationResultCallback unRegistrationResultCallback) throws Exception 
	{
		if(notificationSettings == null) {
			throw new Exception("NotificationManager.init() must be called before using any metod of NotificationManager");
		}				

		ServerTimeTask serverTimeTask = new ServerTimeTask();
		serverTimeTask.executeAsync(notificationSettings, new ResultCallback<ServerTimeResult>() 
		{
			@Override
			public void onSuccess(ServerTimeResult serverTimeResult) 
			{
				AuthenticationTask authenticationTask = new AuthenticationTask(serverTimeResult.serverTime);
				authenticationTask.executeAsync(notificationSettings, new ResultCallback<AuthenticationResult>() {

					@Override
					public void onSuccess(AuthenticationResult authenticationResult) 
					{
						notificationSettings.setAuthToken(authenticationResult.authToken);

						UnregistrationTask unregistrationTask = new UnregistrationTask(registrationId);
						unregistrationTask.executeAsync(notificationSettings, unRegistrationResultCallback);
					}

					@Override
					public void onFailed(Boolean connectionError, Exception ex) {
						unRegistrationResultCallback.onFailed(connectionError, ex);
					}

				});
			}

			@Override
			public void onFailed(Boolean connectionError, Exception ex) {
				unRegistrationResultCallback.onFailed(connectionError, ex);
			}
		});	
	}

	/**
	 * Same chain, ending in RegistrationListTask, which queries by the registration id held in the
	 * settings. A null callback is rejected before any request starts.
	 */
	public void getRegistrationList(final RegistrationListResultCallback callback) throws Exception 
	{
		if(notificationSettings == null) {
			throw new Exception("NotificationManager.init() must be called before using any metod of NotificationManager");
		}

		if (callback == null) {
			throw new Exception("Result callback must be set");
		}

		ServerTimeTask serverTimeTask = new ServerTimeTask();
		serverTimeTask.executeAsync(notificationSettings, new ResultCallback<ServerTimeResult>() 
		{
			@Override
			public void onSuccess(ServerTimeResult serverTimeResult) 
			{
				AuthenticationTask authenticationTask = new AuthenticationTask(serverTimeResult.serverTime);
				authenticationTask.executeAsync(notificationSettings, new ResultCallback<AuthenticationResult>() 
				{
					@Override
					public void onSuccess(AuthenticationResult authenticationResult) 
					{
						notificationSettings.setAuthToken(authenticationResult.authToken);

						RegistrationListTask registrationListTask = new RegistrationListTask();
						registrationListTask.executeAsync(notificationSettings, callback);
					}

					@Override
					public void onFailed(Boolean connectionError, Exception ex) { callback.onFailed(connectionError, ex); }
				});
			}
			@Override
			public void onFailed(Boolean connectionError, Exception ex) { callback.onFailed(connectionError, ex); }
		});	
	}

	/**
	 * Same chain, ending in ChangeTokenTask with both tokens. A null callback is rejected before
	 * any request starts.
	 */
	public void changeToken(final String oldToken, final String newToken, final ChangeTokenResultCallback callback) throws Exception 
	{
		if(notificationSettings == null) {
			throw new Exception("NotificationManager.init() must be called before using any metod of NotificationManager");
		}

		if (callback == null) {
			throw new Exception("Result callback must be set");
		}

		ServerTimeTask serverTimeTask = new ServerTimeTask();
		serverTimeTask.executeAsync(notificationSettings, new ResultCallback<ServerTimeResult>() 
		{
			@Override
			public void onSuccess(ServerTimeResult serverTimeResult) 
			{
				AuthenticationTask authenticationTask = new AuthenticationTask(serverTimeResult.serverTime);
				authenticationTask.executeAsync(notificationSettings, new ResultCallback<AuthenticationResult>() 
				{
					@Override
					public void onSuccess(AuthenticationResult authenticationResult) 
					{
						notificationSettings.setAuthToken(authenticationResult.authToken);

						ChangeTokenTask changeTokenTask = new ChangeTokenTask(oldToken, newToken);
						changeTokenTask.executeAsync(notificationSettings, callback);
					}

					@Override
					public void onFailed(Boolean connectionError, Exception ex) { callback.onFailed(connectionError, ex); }
				});
			}
			@Override
			public void onFailed(Boolean connectionError, Exception ex) { callback.onFailed(connectionError, ex); }
		});	
	}

	/**
	 * Returns true only for ConnectionResult.SUCCESS. For a user-recoverable error it also shows
	 * the Play Services error dialog over the activity; for any other error it just logs that the
	 * device is unsupported.
	 */
	private boolean checkPlayServices(Activity activity) {

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		boolean result = false;

		if (resultCode != ConnectionResult.SUCCESS) {

			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} 
			else {                
				CustomLog.d(TAG, "This device is not supported.");
			}

			result = false;
		}
		else {

			result = true;
		}

		return result;
	}

	/**
	 * Called after a successful unregistration. It drops the settings, so public methods throw
	 * until init runs again, and it asks SharedPreferencesUtil to clear the stored registration
	 * id.
	 */
	void clearNotificationSettings()
	{
		notificationSettings = null;
		SharedPreferencesUtil.clearRegistrationId(context);
	}

	public interface ServerTimeResultCallback extends ResultCallback<ServerTimeResult> {}

	public interface AuthenticationResultCallback extends ResultCallback<AuthenticationResult> {}

	/**
	 * Adds onAlreadyRegistered, which register calls when a registration id is already known.
	 */
	public interface RegistrationResultCallback extends ResultCallback<RegistrationResult> {

		void onAlreadyRegistered();
	}

	public interface UnregistrationResultCallback extends ResultCallback<UnregistrationResult> {}

	public interface RegistrationListResultCallback extends ResultCallback<RegistrationListResult> {}

	public interface ChangeTokenResultCallback extends ResultCallback<ChangeTokenResult> {}
}
