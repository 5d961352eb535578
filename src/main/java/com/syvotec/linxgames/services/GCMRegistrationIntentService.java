package com.syvotec.linxgames.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.utilities.Logger;

import java.io.IOException;

/**
 * Requires a Sender ID created in the Google Developers console as
 * well as a server with which to use the topic messaging API.
 * <p/>
 * The sender ID goes in the Strings resource file (gcm_defaultSenderId) and in the server.
 */
public class GCMRegistrationIntentService extends IntentService
{
    private static final String TAG = "GCMRegistrationIntentService";

    public static final String SENT_TOKEN_TO_SERVER = "gcm_sent_token_to_server";
    public static final String REGISTRATION_COMPLETE = "registration_complete";
    public static final String DEVICE_REGISTRATION_TOKEN = "gcm_device_registration_token";

    // We'll be listening to all the topics defined in this array.
    private static final String[] TOPICS = {
            "com.syvotec.linxgames.all"
    };


    public GCMRegistrationIntentService()
    {
        // The name is used for the IntentService worker thread.
        super(TAG);
    }

    /**
     * Runs on the worker thread, so the blocking token and subscribe calls are allowed here.
     * Intents are handled one at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        Logger.d(TAG, "OnHandleIntent");
        
        // Make a call to Instance API
        InstanceID instanceID;
        String token;

        try {
        	instanceID = InstanceID.getInstance(this);
        	// Blocks on the network and throws on failure; the sender ID must match the one the
        	// server sends with.
        	token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            
            // Log
            Logger.i(TAG, "GCM Registration Token received");

            // Save device registration token in shared prefs
            CoreApplication.putPrefsValue(DEVICE_REGISTRATION_TOKEN, token);

            // send this token to server, so server can register this device and use the token for notifications.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // You should store a boolean that indicates whether the gcmToken has been sent to your server, so you do not need to resend it.
            CoreApplication.putPrefsValue(SENT_TOKEN_TO_SERVER, true);
        } catch (Exception e) {
            Logger.d(TAG, "Failed to complete token refresh: " + e.getMessage());
            // If an exception happens while fetching the new token or updating our registration data,
    	    // on a server-side, you can schedule a task to retry the whole operation at a later time.
            CoreApplication.putPrefsValue(SENT_TOKEN_TO_SERVER, false);            
        }
        
        // Notify UI that registration has completed, and so, activities can process (if any) registration-based operation.
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        // Sent on success and on failure alike; receivers tell the two apart by reading
        // SENT_TOKEN_TO_SERVER.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


    private void sendRegistrationToServer(String token)
    {
        //  TODO: Implement this method to send any registration to your app's servers.
    }


    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     */

    private void subscribeTopics(String token) throws IOException
    {
        // Each topic becomes "/topics/<name>"; the first failing subscribe throws and skips the
        // remaining topics.
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
