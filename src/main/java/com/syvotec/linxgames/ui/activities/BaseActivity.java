/*
 * Gives every activity that extends it one shared set of broadcast receivers and overridable hook
 * methods. onCreate registers six receivers, five on the app-local LocalBroadcastManager and the
 * connectivity receiver on the system context, and onDestroy unregisters the same six, so
 * listening covers the activity's whole created life, including while it is paused or stopped.
 * Each receiver checks the intent action, reads typed values from the extras and passes them to a
 * protected hook that by default only logs or does nothing. Connectivity changes are turned into
 * calls to the LinxNetworkStateListener methods onInternetConnected or onInternetDisconnected,
 * which subclasses supply.
 */
package com.syvotec.linxgames.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.ads.AdManager;
import com.syvotec.linxgames.broadcastreceivers.ShouldQueryUserProfileReceiver;
import com.syvotec.linxgames.broadcastreceivers.UserDataChangeReceiver;
import com.syvotec.linxgames.interfaces.LinxNetworkStateListener;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.TriviaGameCommand;
import com.syvotec.linxgames.models.TriviaGameQuestion;
import com.syvotec.linxgames.models.UserData;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.utilities.ConnectivityUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Basic functions all activities share.
 */
public abstract class BaseActivity extends AppCompatActivity implements LinxNetworkStateListener {

    private static final String TAG = "BaseActivity";

    /**
     * Always refers to this activity; isConnected passes it to ConnectivityUtil.
     */
    protected final Context context = this;
    /**
     * Set again to this in onCreate; subclasses use it where an Activity reference is needed, such
     * as when showing dialogs.
     */
    protected Activity activity = this;

    /**
     * Null until onCreate; the user-data receiver writes through it, which holds because onCreate
     * assigns it before registering that receiver.
     */
    private UserManager userManager;
    /**
     * Filled by canShowInterstitialAds each time it is called.
     */
    private AdManager adManager;


    /**
     *-------------------------------------------------------
     *                  BROADCAST RECEIVERS
     * -------------------------------------------------------
     */
    protected void shouldQueryProfile() {

    }

    /**
     * Profile query request Receiver
     */
    private final ShouldQueryUserProfileReceiver shouldQueryProfileReceiver = new ShouldQueryUserProfileReceiver() {
        // Handles broadcasts on the profile-query filter, including the one sent by finish(true)
        // from any BaseActivity, by calling the shouldQueryProfile hook, which is empty unless a
        // subclass overrides it.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // The registered filter admits only this one action, so the default branch logs an
                // error instead of throwing if another action ever arrives.
                switch (action){
                    case "com.syvotec.linxgames.should_query_uprofile_filter":
                        shouldQueryProfile();
                        break;
                    default:
                        Logger.e(TAG, "Unknown Action Specified<" + action + ">");
                        break;
                }

            }

        }
    };

    /**
     * Profile update Receiver
     */
    private final UserDataChangeReceiver userDataChangeReceiver = new UserDataChangeReceiver() {
        // Takes the UserData parcel stored under "userData", saves it in the shared UserManager
        // and then notifies the hook; broadcasts with no extras or no such parcel change nothing
        // after the superclass handling.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The superclass handling runs before anything is read from the extras, whatever the
            // payload.
            super.onReceive(context, intent);
            if (intent != null) {
                String action = intent.getAction();

                switch (action){
                    case "com.syvotec.linxgames.user_data_change_filter":
                        Bundle data = intent.getExtras();

                        if (data != null) {
                            UserData updatedUserData = data.getParcelable("userData");

                            if (updatedUserData != null) {

                                userManager.setUserData(updatedUserData);
                                // The hook receives the value read back from the manager, not the
                                // parcel, so it sees whatever setUserData stored.
                                onUserDataChanged(userManager.getUserData());
                            }
                        }

                        break;
                    default:
                        Logger.e(TAG, "Unknown Action Specified<" + action + ">");
                        break;
                }

            }

        }
    };

    /**
     * Called on the main thread, since LocalBroadcastManager delivers there, after the new data is
     * already in UserManager; empty by default.
     */
    protected void onUserDataChanged(UserData userData) {

    }

    /**
     * Network changed state
     */
    protected final BroadcastReceiver networkStateChangeReceiver = new BroadcastReceiver() {

        // Registered with the system rather than locally; it ignores the intent's contents and
        // reads the current state again through isConnected.
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.f(TAG,"Network State Changed" );
            onNetworkStateChanged();
        }
    };

    /**
     * Responds when new gcm is received
     */
    protected final BroadcastReceiver gcmBroadcastReceiver = new BroadcastReceiver() {
        // Passes the extras of a local "gcm_action_new_msg_received" broadcast to
        // onGcmNewMessageReceived; intents without extras are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {


                Bundle bundle = intent.getExtras();

                if (bundle != null) {
                    onGcmNewMessageReceived(bundle);
                }

            }
        }
    };

    /**
     * Broadcast receiver for different trivia-game events like
     * <ul>
     *     <li>Start match</li>
     *     <li>Load Category</li>
     *     <li>LoadQuestion</li>
     *     <li>Game result</li>
     * </ul>
     */
    protected final BroadcastReceiver triviaCommandBroadcastReceiver = new BroadcastReceiver() {
        // Handles one trivia-game command per broadcast: the extra "trivia_game_command" holds a
        // TriviaGameCommand.COMMANDS value, and the other extras carry that command's payload
        // under a key specific to the command, which is read and passed to the matching hook.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String intentAction = intent.getAction();
                Logger.f(TAG,"Intent Action: " + intentAction);
                if (!TextUtils.isEmpty(intentAction)) {
                    switch (intentAction) {
                        case "com.syvotec.linxgames.trivia_game_command":
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                Serializable tgCmd = bundle.getSerializable("trivia_game_command");

                                // instanceof is false for null, so a broadcast with no command, or
                                // with a value of another type, is ignored instead of failing the
                                // cast.
                                if (tgCmd instanceof TriviaGameCommand.COMMANDS) {
                                    TriviaGameCommand.COMMANDS triviaCommand =  (TriviaGameCommand.COMMANDS) bundle.getSerializable("trivia_game_command");

                                    switch (triviaCommand) {
                                        case START_MATCH_GAME:

                                            Logger.f(TAG,"StartMatch Received!");
                                            MatchDetails matchDetails =  bundle.getParcelable("start_match_details");
                                            onStartMatchReceived(matchDetails);

                                            break;
                                        case ON_GAMESERVER_AUTHORIZED:
                                            // getBoolean returns false when the key is absent, so
                                            // a missing flag reads as not authorized.
                                            boolean isAuthorized = bundle.getBoolean("authorized");

                                            onGameServerAuthorized(isAuthorized);
                                            break;
                                        case START_LOAD_TRIVIA_CATEGORIES:
                                            Logger.f(TAG,"Start Load Trivia Categories Received!");

                                            ArrayList<TriviaCategory> triviaCategoryList = bundle.getParcelableArrayList("load_trivia_categories");

                                            // A null or empty category list never reaches the
                                            // hook.
                                            if (triviaCategoryList != null && !triviaCategoryList.isEmpty()) {
                                                onLoadTriviaCategoriesList(triviaCategoryList);
                                            }

                                            break;
                                        case ON_TRIVIABOT_CONNECTED:

                                            Logger.f(TAG,"OnTriviaBot Connected");

                                            onTriviaBotConnected();

                                            break;
                                        case BROADCAST_FINAL_SELECTED_CATEGORY:

                                            Logger.f(TAG,"Final Selected Category Received");

                                            String finalTriviaCategory = bundle.getString("final_selected_category", null);

                                            // An absent or empty category name is dropped.
                                            if (!TextUtils.isEmpty(finalTriviaCategory)) {

                                                onFinalTriviaCategoryReceived(finalTriviaCategory);
                                            }

                                            break;
                                        case START_LOAD_QUESTIONS:

                                            Logger.f(TAG,"Load Question Received!");

                                            // Unchecked cast with no null check, so
                                            // onLoadQuestions receives null when the extra is
                                            // missing.
                                            LinkedHashMap<String, TriviaGameQuestion> triviaGameQuestionList = (LinkedHashMap<String, TriviaGameQuestion>) bundle.getSerializable("trivia_game_question");


                                            onLoadQuestions(triviaGameQuestionList);

                                            break;
                                        case SHOW_END_GAME_RESULT:

                                            // The end result is read under the same key as the
                                            // start-match details.
                                            MatchDetails tgScoreEndResult =  bundle.getParcelable("start_match_details");

                                            Logger.f(TAG,"TriviaGameScoreEndResult :" + tgScoreEndResult);

                                            onReceiveGameResult(tgScoreEndResult);

                                            break;
                                        case ERROR:

                                            Logger.f(TAG,"On Error Received! <triviaCommand> " + triviaCommand.name());

                                            TCPError error = bundle.getParcelable("intent_key_tcp_error");

                                            // Only a non-null error reaches onTcpServerError.
                                            if (error != null)
                                                onTcpServerError(error);

                                            break;
                                        // Command values not listed above are accepted but reach
                                        // no hook.
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };


    /**
     * Responds when the connection state changes
     */
    final BroadcastReceiver gameConnectionBroadcastReceiver = new BroadcastReceiver() {
        // Forwards the int stored under "game_connection_state", the same string as the action, to
        // onGameConnectionChanged; getInt returns 0 when the extra is missing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                String intentAction = intent.getAction();
                Logger.f(TAG,"Intent Action: " + intentAction);
                if (!TextUtils.isEmpty(intentAction)) {
                    switch (intentAction) {
                        case "game_connection_state":
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {

                                int gameStateConn = bundle.getInt("game_connection_state");

                                Logger.f(TAG,"<gameStateConn> " + gameStateConn);
                                onGameConnectionChanged(gameStateConn);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };



    /**
     *-------------------------------------------------------
     *                  ACTIVITY LIFECYCLES
     * -------------------------------------------------------
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Receivers are registered here once per instance and removed in onDestroy, so hooks can
        // fire while the activity is paused or stopped.
        super.onCreate(savedInstanceState);

        // Makes every subclass run full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        // Must come before the receivers below are registered, because the user-data receiver
        // writes through userManager.
        userManager = UserManager.getInstance(this);

        IntentFilter gcmIntentFilter = new IntentFilter("gcm_action_new_msg_received");
        LocalBroadcastManager.getInstance(this).registerReceiver(gcmBroadcastReceiver,
                gcmIntentFilter);

        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Connectivity changes come from the system, so this receiver is registered on the
        // context, not on the local manager.
        registerReceiver(networkStateChangeReceiver, connectivityFilter);

        IntentFilter triviaGameCommandFilter = new IntentFilter("com.syvotec.linxgames.trivia_game_command");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                triviaCommandBroadcastReceiver, triviaGameCommandFilter);

        LocalBroadcastManager.getInstance(this).registerReceiver(userDataChangeReceiver,
                new IntentFilter("com.syvotec.linxgames.user_data_change_filter"));

        LocalBroadcastManager.getInstance(this).registerReceiver(shouldQueryProfileReceiver,
                new IntentFilter("com.syvotec.linxgames.should_query_uprofile_filter"));



        IntentFilter gameConnectionFilter = new IntentFilter("game_connection_state");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                gameConnectionBroadcastReceiver, gameConnectionFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.f(TAG,"onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each receiver is removed through the same manager it was registered with in onCreate,
        // and the six removals match the six registrations.
        super.onDestroy();
        Logger.f(TAG,"onDestroy");

        if (gcmBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmBroadcastReceiver);



        // The context's unregisterReceiver matches the system registration made in onCreate.
        if (networkStateChangeReceiver != null)
            unregisterReceiver(networkStateChangeReceiver);

        if (triviaCommandBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(triviaCommandBroadcastReceiver);
        }

        if (userDataChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userDataChangeReceiver);
        }

        if (shouldQueryProfileReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(shouldQueryProfileReceiver);
        }



        if (gameConnectionBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gameConnectionBroadcastReceiver);


    }

    /**

     *-------------------------------------------------------
     *                  GAME COMUNICATION EVENTS
     *-------------------------------------------------------
     */

    /**
     * Called when network has changed state
     */
    private void onNetworkStateChanged() {
        Logger.f(TAG, "IsConnected: " + isConnected());

        // Exactly one listener method runs for each change, chosen by the state when the broadcast
        // is handled.
        if (isConnected()) {
            onInternetConnected();
        } else {
            onInternetDisconnected();
        }
    }

    /**
     * This hook and the ones below only log their name; subclasses override the ones they need,
     * and the receivers above are their only callers here.
     */
    protected void onGcmNewMessageReceived(Bundle bundle) {
        Logger.f(TAG,"onGcmNewMessageReceived");
    }

    protected void onGameServerAuthorized(boolean authorized) {
        Logger.f(TAG,"onGameServerAuthorized");
    }

    protected void onStartMatchReceived(MatchDetails matchDetails) {
        Logger.f(TAG,"onStartMatchReceived");
    }

    protected void onLoadTriviaCategoriesList(List<TriviaCategory> triviaCategoryList) {
        Logger.f(TAG,"onLoadTriviaCategoriesList");
    }

    protected void onReceiveGameResult(MatchDetails triviaGameScoreEndResult) {
        Logger.f(TAG,"onReceiveGameResult") ;
    }

    protected void onTriviaBotConnected() {
        Logger.f(TAG,"onTriviaBotConnected");
    }

    protected void onFinalTriviaCategoryReceived(String finalTriviaCategory) {
        Logger.f(TAG,"onFinalTriviaCategoryReceived");
    }

    protected void onLoadQuestions(LinkedHashMap<String, TriviaGameQuestion> triviaGameQuestionList) {
        Logger.f(TAG,"onLoadQuestions");
    }

    protected void onTcpServerError(TCPError error) {
        Logger.f(TAG,"onTcpServerError");
    }

    /**
     * state is the raw int from the broadcast, or 0 when the extra was missing.
     */
    protected void onGameConnectionChanged(int state) {
        Logger.f(TAG,"onGameConnectionChanged");
    }



    // Convenient methods
    public boolean isConnected() {
        return ConnectivityUtil.isConnected(context);
    }

    protected boolean canShowInterstitialAds(AdManager.AdTypes type) {
        // Fetches the AdManager instance again on every call and keeps it in adManager.
        adManager = AdManager.getInstance(this);
        return adManager.canShowInterstitialAds(type);
    }

    protected void showInterstitialAds(AdManager.AdTypes type) {
    }

    protected void finish(boolean updateUserProfile) {
        // When asked, broadcasts on the profile-query filter through the application context, so
        // every BaseActivity still registered runs shouldQueryProfile; the activity finishes in
        // both cases.
        if (updateUserProfile) {
            Intent intent = new Intent("com.syvotec.linxgames.should_query_uprofile_filter");
            LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(intent);
        }
        finish();
    }
}
