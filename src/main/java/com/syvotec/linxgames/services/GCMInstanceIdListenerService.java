/*
 * Starts GCMRegistrationIntentService whenever the instance ID token is refreshed, so a new token
 * is fetched, saved and topics re-subscribed.
 */
package com.syvotec.linxgames.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIdListenerService extends InstanceIDListenerService {
    private static final String TAG = "MyInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
