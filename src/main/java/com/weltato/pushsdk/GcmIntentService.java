/*
 * Handles incoming GCM intents on the IntentService worker thread. Ordinary data messages with
 * extras are rebroadcast with the SDK's push action and the app's package name as category. Only
 * receivers holding the package-scoped permission can receive that broadcast.
 * GcmBroadcastReceiver.completeWakefulIntent is called whether or not a message is forwarded.
 */
package com.weltato.pushsdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    /**
     * Appended to the app's package name to form the permission a receiver must hold.
     */
    private static final String PERMISSION_SUFFIX = ".pushnotification.RECEIVER";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        // Only MESSAGE_TYPE_MESSAGE intents with non-empty extras are forwarded; empty extras and
        // other types are dropped.
        if ((!extras.isEmpty())
                && (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                .equals(messageType))
                && (!GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                .equals(messageType))
                && (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                .equals(messageType)))
            sendNotification(extras);
        // Runs even when nothing was forwarded.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(Bundle extras) {
        Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setAction(CommonUtilities.PUSH_NOTIFICATION_ACTION);
        intent.addCategory(getApplicationContext().getPackageName());
        CustomLog.d("Message Content", extras.toString());
        // The permission limits delivery to receivers holding package name plus the suffix, for
        // example com.app.pushnotification.RECEIVER.
        sendBroadcast(intent, getApplicationContext().getPackageName()
                + PERMISSION_SUFFIX);
    }
}
