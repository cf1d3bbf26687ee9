package com.weltato.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weltato.pushserver.PushServer;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServerJobsTest {

	private PushServer server;
	private Activity activity;
	private NotificationManager manager = NotificationManager.getInstance();

	@Before
	public void setUp() throws Exception {
		// The map gives the server its one known app, matching the app id and secret passed to
		// init in setUp.
		server = new PushServer(Collections.singletonMap("app", "secret"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		InitTest.installPlayServices(activity);
		manager.init(activity, new NotificationSettings("app", "secret", "sender"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void serverTimeIsTheServersClock() throws Exception {
		ServerTime callback = new ServerTime();
		manager.serverTime(callback);

		// Both clocks run on one machine, so the parsed server time should fall within five
		// seconds of the local time; a larger gap points to a misread date or offset.
		long difference = await(callback).serverTime.getTime() - System.currentTimeMillis();
		assertTrue("off by " + difference + " ms", Math.abs(difference) < 5000);
	}

	@Test
	public void authenticateGivesATokenOnlyForTheRightSecretKey() throws Exception {
		Authentication callback = new Authentication();
		manager.authenticate(new Date(), callback);
		assertNotNull(await(callback).authToken);

		// The server checks the hash against its own secret for "app", so a hash built with
		// "wrong" fails. The server then answers "invalid KEY" with no token.
		manager.init(activity, new NotificationSettings("app", "wrong", "sender"));
		callback = new Authentication();
		manager.authenticate(new Date(), callback);
		AuthenticationResult result = await(callback);
		assertEquals("invalid KEY", result.Status.Value);
		assertNull(result.authToken);
	}

	@Test
	public void registerSendsRegistrationsAndRemembersOnlyAnAcceptedOne() throws Exception {
		String registrationId = register();

		List<JSONObject> held = server.registrations(registrationId);
		assertEquals(1, held.size());
		assertEquals("news", held.get(0).getJSONArray("Parameters").getJSONObject(0).getString("value"));

		// Init again reloads the id stored by the first register, and register is then expected to
		// end in onAlreadyRegistered.
		manager.init(activity, new NotificationSettings("app", "secret", "sender"));
		Registration again = new Registration();
		manager.register(Collections.singletonList(new PushRegistration()), again);
		await(again);
		assertTrue(again.alreadyRegistered);

		// With the stored id cleared, register reaches the server again. The server already holds
		// this push token and answers "TOKEN EXISTS", and a rejected register must leave the
		// preference empty.
		SharedPreferencesUtil.clearRegistrationId(activity);
		manager.init(activity, new NotificationSettings("app", "secret", "sender"));
		Registration rejected = new Registration();
		manager.register(Collections.singletonList(new PushRegistration()), rejected);
		assertEquals("TOKEN EXISTS", await(rejected).Status.Value);
		assertEquals("", SharedPreferencesUtil.getRegistrationId(activity));
	}

	@Test
	public void unregisterRemovesTheRegistrationAndTheStoredIdOnlyWhenAccepted() throws Exception {
		String registrationId = register();

		// An id the server doesn't hold gets "no registration found!" and must leave the stored id
		// untouched.
		Unregistration unknown = new Unregistration();
		manager.unregister("unknown", unknown);
		assertEquals("no registration found!", await(unknown).Status.Value);
		assertEquals(registrationId, SharedPreferencesUtil.getRegistrationId(activity));

		Unregistration callback = new Unregistration();
		manager.unregister(registrationId, callback);
		assertEquals("OK", await(callback).Status.Value);

		// An accepted unregister empties the server's list and the stored id. It also leaves the
		// manager's settings null, so init is expected before the next job.
		assertTrue(server.registrations(registrationId).isEmpty());
		assertEquals("", SharedPreferencesUtil.getRegistrationId(activity));
		assertNull(manager.notificationSettings);
	}

	@Test
	public void getRegistrationListGivesRegistrationsWithParameters() throws Exception {
		register();

		RegistrationList callback = new RegistrationList();
		manager.getRegistrationList(callback);
		List<PushRegistration> registrations = await(callback).registrations;
		assertEquals(1, registrations.size());
		// Key 7 and value "news" come from register(), showing that Parameters survive the round
		// trip through the server's JSON.
		assertEquals(7, registrations.get(0).Parameters.get(0).key);
		assertEquals("news", registrations.get(0).Parameters.get(0).value);

		try {
			// A null callback is refused by a thrown exception, not reported through onFailed.
			manager.getRegistrationList(null);
			fail("a null callback was accepted");
		} catch (Exception e) {
			assertEquals(ExceptionMessage.CALLBACK_NOT_FOUND, e.getMessage());
		}
	}

	@Test
	public void changeTokenMovesTheRegistrationToTheNewToken() throws Exception {
		String registrationId = register();

		ChangeToken callback = new ChangeToken();
		manager.changeToken(registrationId, "new-token", callback);
		assertEquals("OK", await(callback).Status.Value);

		// The server moves the list to the new token and rewrites each entry's PushToken, so
		// nothing stays under the old token.
		assertTrue(server.registrations(registrationId).isEmpty());
		assertEquals("new-token", server.registrations("new-token").get(0).getString("PushToken"));
	}

	@Test
	public void aFailedServerTimeOrAuthenticationReachesTheCallback() throws Exception {
		// first the server goes down once it has sent the server time, so authentication fails; then it is down from the start
		for (boolean downFromTheStart : new boolean[] { false, true }) {
			Registration registration = new Registration();
			manager.register(Collections.singletonList(new PushRegistration()), registration);
			assertFailure(registration, downFromTheStart);
			Unregistration unregistration = new Unregistration();
			manager.unregister("id", unregistration);
			assertFailure(unregistration, downFromTheStart);
			RegistrationList registrationList = new RegistrationList();
			manager.getRegistrationList(registrationList);
			assertFailure(registrationList, downFromTheStart);
			ChangeToken changeToken = new ChangeToken();
			manager.changeToken("old-token", "new-token", changeToken);
			assertFailure(changeToken, downFromTheStart);
			server.stop();
		}
	}

	/**
	 * In the mid-job case it polls up to 1000 times, 10 ms apart, until the main looper has a
	 * queued task. The test takes that task as the server time having arrived, then stops the
	 * server. Either way the callback must receive a HttpHostConnectException through onFailed;
	 * any other exception propagates and fails the test.
	 */
	private void assertFailure(Outcome<?> outcome, boolean downFromTheStart) throws Exception {
		if (!downFromTheStart) {
			for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(10);
			}
			server.stop();
		}
		try {
			await(outcome);
			fail("the failure was not reported");
		} catch (HttpHostConnectException expected) {
		}
		if (!downFromTheStart) {
			// A restarted server starts empty, with no tokens or registrations from before.
			server = new PushServer(Collections.singletonMap("app", "secret"));
		}
	}

	/**
	 * Registers one entry whose parameter has key 7 and value "news", then returns the id the
	 * manager stored; the tests use that id as the server's push token.
	 */
	private String register() throws Exception {
		PushParameter parameter = new PushParameter();
		parameter.key = 7;
		parameter.value = "news";
		PushRegistration registration = new PushRegistration();
		registration.AppId = "app";
		registration.DeviceType = 1;
		registration.Parameters = Collections.singletonList(parameter);

		Registration callback = new Registration();
		manager.register(Collections.singletonList(registration), callback);
		assertEquals("OK", await(callback).Status.Value);
		return SharedPreferencesUtil.getRegistrationId(activity);
	}

	/**
	 * Polls for up to 10 s. Each round it idles the main looper so any callback work posted there
	 * runs. A reported failure is rethrown, so callers see the original exception.
	 */
	private static <O> O await(Outcome<O> outcome) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!outcome.done) {
			if (System.currentTimeMillis() > deadline) {
				fail("no answer");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (outcome.failure != null) {
			throw outcome.failure;
		}
		return outcome.result;
	}

	/**
	 * Records whichever callback fires. done is volatile and written after result or failure, so
	 * once another thread reads done as true, those fields are visible too.
	 */
	static class Outcome<O> implements ResultCallback<O> {
		volatile boolean done;
		O result;
		Exception failure;

		@Override
		public void onSuccess(O result) {
			this.result = result;
			done = true;
		}

		@Override
		public void onFailed(Boolean connectionError, Exception exception) {
			failure = exception;
			done = true;
		}
	}

	/**
	 * These empty subclasses only bind Outcome to each job's callback interface, so a single await
	 * serves them all.
	 */
	static class ServerTime extends Outcome<ServerTimeResult> implements NotificationManager.ServerTimeResultCallback {}

	static class Authentication extends Outcome<AuthenticationResult> implements NotificationManager.AuthenticationResultCallback {}

	static class Unregistration extends Outcome<UnregistrationResult> implements NotificationManager.UnregistrationResultCallback {}

	static class RegistrationList extends Outcome<RegistrationListResult> implements NotificationManager.RegistrationListResultCallback {}

	static class ChangeToken extends Outcome<ChangeTokenResult> implements NotificationManager.ChangeTokenResultCallback {}

	/**
	 * onAlreadyRegistered also ends the wait but brings no result, so await returns null for this
	 * case.
	 */
	static class Registration extends Outcome<RegistrationResult> implements NotificationManager.RegistrationResultCallback {
		boolean alreadyRegistered;

		@Override
		public void onAlreadyRegistered() {
			alreadyRegistered = true;
			done = true;
		}
	}
}
