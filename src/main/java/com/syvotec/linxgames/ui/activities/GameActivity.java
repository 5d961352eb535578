/*
 * Hosts the game's fragment. On first creation it picks a GameFragment by game id, gives it the
 * parsed game settings as arguments and puts it in the flGameContainer frame; on recreation it
 * takes the fragment the fragment manager restored. Back presses, a missing connection on resume
 * and network loss go to that fragment when one is held, so the game can offer surrender, stop its
 * countdown or react to the disconnect.
 */
package com.syvotec.linxgames.ui.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.ui.fragments.GameFragment;
import com.syvotec.linxgames.ui.fragments.TriviaGameFragment;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.Utils;

/**
 * Handles all of specific TriviaGameFragment initialization.
 *
 */
public class GameActivity extends BaseGameActivity {
    private static final String TAG = "GameActivity";

    /**
     * Null when the id matches no game or the intent has no extras; the handlers below then fall
     * back to default behavior.
     */
    private GameFragment gameFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        Logger.f(TAG, "onCreate");
        if(getIntent() != null && getIntent().getExtras() != null) {

            // A fragment is built only on first creation; after recreation the fragment manager
            // already holds one.
            if (savedInstanceState == null && getGameId() > 0) {

                switch (getGameId()) {

                    case GameConstants.GAME_ID_TRIVIA:

                        gameFragment = new TriviaGameFragment();

                        break;
                    default:
                        break;
                }

            }
            Logger.f(TAG, "onCreate (gameFragment != null) ? " + (gameFragment != null));
            if(gameFragment != null) {
                Bundle gameSpecificRequiredInfoBundle = new Bundle();
                // The raw extras are copied first and the resolved values are put on top, so
                // defaults such as round 1 reach the fragment even when the extras lacked them.
                Utils.copyBundleValues(getGameBundle(), gameSpecificRequiredInfoBundle);
                gameSpecificRequiredInfoBundle.putInt("game_id", getGameId());
                gameSpecificRequiredInfoBundle.putString("game_name", getGameName());
                gameSpecificRequiredInfoBundle.putParcelable("game_category", getTriviaGameCategory());
                gameSpecificRequiredInfoBundle.putInt("game_round_number", getGameRoundNumber());

                gameFragment.setArguments(gameSpecificRequiredInfoBundle);

                FrameLayout frame = (FrameLayout) findViewById(R.id.flGameContainer);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // replace removes any fragment already in the container before adding this one.
                ft.replace(frame.getId(), gameFragment).commit();
                Logger.f(TAG, "onCreate gameFragment getTriviaGameCategory?" + (getTriviaGameCategory() != null));
            } else if (savedInstanceState != null) {
                // Recreated: the fragment manager has restored the game fragment, which is kept.
                gameFragment = (GameFragment) getFragmentManager().findFragmentById(R.id.flGameContainer);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // While a game is held, back shows the surrender dialog instead of leaving.
        if (gameFragment != null ) {
           gameFragment.showSurrenderDialog();
        } else {
            super.onBackPressed();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.f(TAG, "onResume");
        // Checked on every resume, so coming back to the activity while offline shows the dialog
        // again.
        if (!isConnected()) {
            DialogUtil.showNoInternetConnectionDialog(activity, new Runnable() {
                @Override
                public void run() {
                    // The isAdded check skips stopping the countdown when the fragment is
                    // detached; the activity finishes in both cases.
                    if (gameFragment != null && gameFragment.isAdded()) {
                        gameFragment.stopCountdown();
                    }
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // BaseActivity's onDestroy unregisters the receivers.
        super.onDestroy();
    }

    /**
     * Reached through BaseActivity's connectivity receiver when the network is lost; only an
     * attached fragment is told, otherwise the loss is logged as an error.
     */
    @Override
    public void onInternetDisconnected() {
        if (gameFragment != null && gameFragment.isAdded()) {
            gameFragment.onGameDisconnected();
        } else {
            Logger.e(TAG, "GameFragment not attached");
        }
    }

    /**
     * Reconnection is only logged; the game fragment is not told.
     */
    @Override
    public void onInternetConnected() {
        Logger.f(TAG, "onInternetConnected");
    }
}
