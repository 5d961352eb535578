package com.syvotec.linxgames.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.linxgames.utilities.Logger;

/**
 * The constant is the action string this receiver pairs with. onReceive only logs the call and
 * reads nothing from the intent.
 */
public class ShouldQueryUserProfileReceiver extends BroadcastReceiver {
    private static final String TAG = "ShouldQueryUserProfileReceiver";
    public static final String SHOULD_QUERY_UPROFILE_INTENT_FILTER = "com.syvotec.linxgames.should_query_uprofile_filter";

    public ShouldQueryUserProfileReceiver() {
        //Required for system instantiation
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.d(TAG, "onReceive");
        // This method is called when the BroadcastReceiver is receiving
        // an Intent broadcast.
    }
}
