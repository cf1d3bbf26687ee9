/*
 * Sends a GCM message and a deleted-messages notice through GcmBroadcastReceiver and
 * GcmIntentService. Only the message must reach the app's listener, with its title and body extras
 * intact, and the wake lock must be released afterwards.
 */
package com.weltato.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ReceivePushTest {

	private Application application = RuntimeEnvironment.getApplication();

	@Test
	public void gcmMessageReachesTheAppButDeletedMessagesDoNot() {
		final List<Intent> received = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter("com.weltato.pushsdk.RECEIVER");
		filter.addCategory(application.getPackageName());
		// RECEIVER_NOT_EXPORTED limits this listener to broadcasts from inside the app.
		application.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);

		deliver(new Intent().putExtra("title", "Hello").putExtra("body", "World"));
		// GoogleCloudMessaging reads message_type, so this intent reports the deleted-messages
		// type and must not be forwarded; the first intent has no type and counts as a normal
		// message.
		deliver(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));

		assertEquals(1, received.size());
		assertEquals("Hello", received.get(0).getStringExtra("title"));
		assertEquals("World", received.get(0).getStringExtra("body"));
		// The latest wake lock is the one startWakefulService took, and isHeld being false shows
		// the service released it.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private void deliver(Intent message) {
		message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(application.getPackageName());
		// Robolectric delivers the ordered broadcast only when the main looper idles. The
		// receiver's startWakefulService only records the service start, so the test builds
		// GcmIntentService from that intent and runs handleIntent itself.
		application.sendOrderedBroadcast(message, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(application).getNextStartedService();
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
