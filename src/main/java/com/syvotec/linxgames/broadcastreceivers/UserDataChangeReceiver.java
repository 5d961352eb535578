package com.syvotec.linxgames.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.linxgames.utilities.Logger;

/**
 * The constant is the action string this receiver pairs with. onReceive only logs and ignores the
 * intent's contents.
 */
public class UserDataChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "UserDataChangeReceiver";
    public static final String USER_DATA_CHANGE_INTENT_FILTER = "com.syvotec.linxgames.user_data_change_filter";

    public UserDataChangeReceiver() {
        //Required for system instantiation
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.d(TAG, "onReceive");
        // This method is called when the BroadcastReceiver is receiving
        // an Intent broadcast.
    }
}
