/*
 * Reads the game setup passed in the launching intent's extras into fields with defaults, so
 * subclasses get the resolved values through protected getters. onCreate runs BaseActivity's
 * receiver setup first, then sets the game layout, parses the extras and finally obtains the
 * GameConnectionManager instance. That instance is fetched even when the intent carries no extras.
 * Values missing from the extras keep their field defaults, and the raw extras bundle stays
 * available through getGameBundle.
 */
package com.syvotec.linxgames.ui.activities;

import android.os.Bundle;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.TriviaGameQuestion;
import com.syvotec.linxgames.models.UserGameResultStates;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.ui.fragments.TriviaGameFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Activity for the games.
 */
public abstract class BaseGameActivity extends BaseActivity {

    private static final String TAG = "BaseGameActivity";
    private GameConnectionManager gameConnectionManager;
    
    /**
     * Start-match details from the extras, or null when they are absent.
     */
    private MatchDetails matchDetails;
    /**
     * Questions in a fixed iteration order; null unless the extras carried a question map.
     */
    private LinkedHashMap<String, TriviaGameQuestion> gameQuestions;
    private String opponentUserPicUrl;



    /**
     * Stays null when the intent has no extras.
     */
    private Bundle gameBundle = null;
    private boolean isGamePracticeOnly = false;
    private String gameName = "Unknown Game";
    private TriviaCategory triviaGameCategory = null;
    private int gameId = 0;
    private int gameRoundNumber = 1;
    /**
     * Defaults to 10 * 1000 = 10000 unless the extras give "game_time_duration".
     */
    private long gameTimeDuration = 10 * 1000;
    private UserGameResultStates userGameResultState = UserGameResultStates.DRAW;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_game);

        // Without extras, every field keeps its default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            gameBundle = getIntent().getExtras();

            // Returns the default "Unknown Game" when the key is missing or holds null.
            gameName = gameBundle.getString("game_name", gameName);

            triviaGameCategory = gameBundle.getParcelable("game_category");

            // A missing id reads as 0, which the > 0 checks treat as no game.
            gameId = gameBundle.getInt("game_id", 0);

            gameRoundNumber = gameBundle.getInt("game_round_number", 1);

            gameTimeDuration = gameBundle.getLong("game_time_duration",gameTimeDuration);

            matchDetails = gameBundle.getParcelable("game_start_match_details");

            // Read as a HashMap through an unchecked cast; the copy into a LinkedHashMap fixes the
            // iteration order seen at copy time for all later reads.
            HashMap<String, TriviaGameQuestion> gQuestionsMap = (HashMap<String, TriviaGameQuestion>) gameBundle.getSerializable("game_questions");

            if (gQuestionsMap != null) {
                gameQuestions = new LinkedHashMap<>(gQuestionsMap);
            }


            if (getGameId() > 0) {

                switch (getGameId()) {

                    case GameConstants.GAME_ID_TRIVIA:
                        new TriviaGameFragment();

                        break;
                    default:
                        break;
                }

            }


        }

        // Fetched after the extras are parsed, whether or not there were any.
        gameConnectionManager = GameConnectionManager.getInstance(this);
    }

    /**
     * Returns null when the activity was started without extras.
     */
    protected Bundle getGameBundle() {
        return gameBundle;
    }

    protected LinkedHashMap<String, TriviaGameQuestion> getGameQuestions() {
        return gameQuestions;
    }

    protected boolean isGamePracticeOnly() {
        return isGamePracticeOnly;
    }

    protected String getGameName() {
        return gameName;
    }

    protected TriviaCategory getTriviaGameCategory() {
        return triviaGameCategory;
    }

    protected int getGameId() {
        return gameId;
    }

    protected int getGameRoundNumber() { return gameRoundNumber; }

    protected GameConnectionManager getGameConnectionManager() {
        return gameConnectionManager;
    }

    /*********************************************************************************************
     *                                     COMMAND LISTENERS
     *********************************************************************************************/
    @Override
    protected void onStartMatchReceived(MatchDetails matchDetails) {
        // Only passes the call to BaseActivity, which logs it.
        super.onStartMatchReceived(matchDetails);
    }


}
