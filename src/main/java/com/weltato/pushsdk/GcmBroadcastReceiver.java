/*
 * Forwards each received broadcast to GcmIntentService under a wake lock, then marks the ordered
 * broadcast as handled.
 */
package com.weltato.pushsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// setComponent retargets this same intent, so the service still gets the message's extras.
		startWakefulService(context, intent.setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}
