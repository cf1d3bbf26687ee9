/*
 * Robolectric tests of NotificationManager.init. Init must keep the given settings and fill in a
 * stored registration id. It must not keep a destroyed activity reachable, and it must reject each
 * bad argument with its own ExceptionMessage. When the Play services package is absent, it must
 * show an error dialog and leave the manager uninitialised.
 */
package com.weltato.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;

import java.lang.ref.WeakReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

	private Activity activity;
	private NotificationManager manager = NotificationManager.getInstance();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Robolectric's package manager starts without this package, and the availability check finds
	 * only an installed com.google.android.gms, so init's check passes only after this call;
	 * PushServerJobsTest reuses it.
	 */
	static void installPlayServices(Activity activity) {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(playServices);
	}

	@Test
	public void initKeepsSettingsAndLoadsStoredRegistrationId() throws Exception {
		installPlayServices(activity);
		// Storing the id before init lets the test see that init copies it into the settings
		// object.
		SharedPreferencesUtil.storeRegistrationId(activity, "stored-id");
		NotificationSettings settings = new NotificationSettings("app", "secret", "sender");

		manager.init(activity, settings);

		assertSame(settings, manager.notificationSettings);
		assertEquals("stored-id", settings.getRegistrationId());
	}

	@Test
	public void initKeepsNoDestroyedActivity() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		installPlayServices(controller.get());
		manager.init(controller.get(), new NotificationSettings("app", "secret", "sender"));
		// The weak reference lets the test see whether anything besides the controller still keeps
		// the activity alive.
		WeakReference<Activity> destroyed = new WeakReference<Activity>(controller.get());
		controller.pause().stop().destroy();
		// Dropping the controller removes the test's own strong path, so only a reference held by
		// init could keep the activity.
		controller = null;
		// This allows up to ten collections 50 ms apart, about half a second, because one
		// System.gc call need not clear the reference.
		for (int i = 0; i < 10 && destroyed.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		assertNull(destroyed.get());
	}

	@Test
	public void eachArgumentCheckThrowsItsOwnMessage() {
		installPlayServices(activity);
		// Each call keeps every other argument valid, so the message names the single check that
		// fired: a null activity, null settings, an empty app id, a null secret or an empty sender
		// id.
		assertInitFails(null, new NotificationSettings("app", "secret", "sender"), ExceptionMessage.ACTIVITY_NOT_FOUND);
		assertInitFails(activity, null, ExceptionMessage.NOTIFICATION_SETTINGS_NULL);
		assertInitFails(activity, new NotificationSettings("", "secret", "sender"), ExceptionMessage.APP_ID_NOT_FOUND);
		assertInitFails(activity, new NotificationSettings("app", null, "sender"), ExceptionMessage.SECRET_KEY_NOT_FOUND);
		assertInitFails(activity, new NotificationSettings("app", "secret", ""), ExceptionMessage.SENDER_ID_NOT_FOUND);
	}

	@Test
	public void withoutPlayServicesShowsDialogAndKeepsNoSettings() {
		// installPlayServices is not called here, so the package manager lacks the Play services
		// package.
		assertInitFails(activity, new NotificationSettings("app", "secret", "sender"), ExceptionMessage.GOOGLE_PLAY_APK_NOT_FOUND);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		// A failed init must leave no settings behind; the INIT_MUST_BE_CALLED message shows that
		// serverTime checks init before it looks at its null callback.
		assertNull(manager.notificationSettings);
		try {
			manager.serverTime(null);
			fail("serverTime ran without init");
		} catch (Exception e) {
			assertEquals(ExceptionMessage.INIT_MUST_BE_CALLED, e.getMessage());
		}
	}

	/**
	 * This passes only if init throws an exception with exactly this message; fail throws an
	 * AssertionError, which is an Error, so it escapes the catch.
	 */
	private void assertInitFails(Activity activity, NotificationSettings settings, String message) {
		try {
			manager.init(activity, settings);
			fail("init accepted " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}
