/*
 * Receives GCM push messages, relays each one inside the app through a local broadcast, and posts
 * a system notification whose tap target depends on whether an app activity is visible.
 * onMessageReceived broadcasts first and then calls sendNotification, which also wakes the screen
 * through a wake lock kept in a field. That lock is created once, acquired for every message and
 * released only in onDestroy, so the screen-on state spans all messages this service instance
 * handles. GcmDataKeys names the extras put on the broadcast and dialog intents.
 */
package com.syvotec.linxgames.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.ui.activities.dialogs.NotificationDialogActivity;

public class GCMListenerService extends GcmListenerService
{
    private static final String TAG = "GCMListenerService";

    /**
     * Action of the local broadcast sent for each message; receivers must register through
     * LocalBroadcastManager, because a global receiver will not see it.
     */
    public static final String GCM_ACTION_NEW_MSG_RECEIVED = "gcm_action_new_msg_received";

    // Lights up the screen for the messages this service handles; released when it is destroyed.
    private PowerManager.WakeLock wakeLock;
    
    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        // Null if the payload has no "message" key; here it is only logged, and it is read again
        // later as the notification text.
        String message = data.getString("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        // id for this notification
        int notificationId = 111;
        
        // broadcast this message
        Intent gcmNewMessageReceived = new Intent(GCM_ACTION_NEW_MSG_RECEIVED);
        // The broadcast carries the same fixed id that the notification is posted with, so a
        // receiver holding it can cancel or replace that notification.
        gcmNewMessageReceived.putExtra(GcmDataKeys.BUNDLE, data);
        gcmNewMessageReceived.putExtra(GcmDataKeys.FROM, from);
        gcmNewMessageReceived.putExtra("notification_id", notificationId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNewMessageReceived);

        // Because the id is always 111, each new message replaces the notification left by the
        // previous one rather than adding a second.
        sendNotification(data, notificationId);
    }

    /**
     * @param bundle - GCM data bundle
     * @param notificationId - id for this notification
     */
    private void sendNotification(Bundle bundle, int notificationId)
    {        
        Intent intent;
        int requestCode = 0;
        
        // create intent to invoke whenever the user clicks on this notification
        if(!CoreApplication.isActivityVisible())
        {
            //start a dialog activity with its intent
            intent = new Intent(this, NotificationDialogActivity.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity; together with CLEAR_TASK it clears any existing task
            // before the dialog starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(GcmDataKeys.BUNDLE, bundle);
            intent.putExtra("notification_id", notificationId);
            
            // The dialog opens at once when no activity is visible, before the notification is
            // posted; the same intent is then reused as the notification's tap target.
            CoreApplication.getContext().startActivity(intent);
                    
        }
        else
        {
            intent = new Intent(this, Main2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("notification_id", notificationId);
        }
        
        // Request code 0 is the same for every message; FLAG_ONE_SHOT lets the pending intent be
        // sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        String message = bundle.getString("message");
        
        // In setLights the times are in milliseconds: 400 on and 650 off for each flash cycle.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                        .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name))
                                        .setContentText(message).setAutoCancel(true)
                                        .setSound(CoreApplication.getNotificationSoundUri())
                                        .setContentIntent(pendingIntent)
                                        .setLights(Color.GREEN, 400, 650); // flash green for 0.4 sec

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());

        // This will light up the screen

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at once; ON_AFTER_RELEASE keeps it on briefly
        // after release. One lock, not reference counted, serves every message until onDestroy.
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                                PowerManager.FULL_WAKE_LOCK |
                                                PowerManager.ON_AFTER_RELEASE,
                                                "MyWakeLock");
            wakeLock.setReferenceCounted(false);
        }
        // Acquired with no timeout, so the lock stays held until onDestroy, however long this
        // service instance lives.
        wakeLock.acquire();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The lock exists only if at least one notification was sent; because it is not reference
        // counted, one release frees it no matter how many times it was acquired.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
    
    
    /**
     * Extra keys shared by the broadcast and the dialog intent; BUNDLE_MESSAGE matches the
     * "message" key read from the GCM data.
     */
    public static class GcmDataKeys
    {
        public static final String FROM = "from";
        public static final String BUNDLE = "gcm_bundle";
        public static final String BUNDLE_MESSAGE = "message";
    }
}
