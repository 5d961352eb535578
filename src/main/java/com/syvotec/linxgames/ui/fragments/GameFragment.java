/*
 * Base for a single game screen: it reads the game setup from the fragment arguments, listens for
 * trivia commands sent through LocalBroadcastManager, and runs a per-question countdown. The
 * receiver unpacks each incoming command and passes it to a hook that each game implements:
 * onRunQuestion, onVerifyAnswer, onReceiveGameResult or onReceiveGameError. The countdown reports
 * its life cycle through the LinxGameTimerStates callbacks and remembers the last tick, so it can
 * resume from there after stopCountdown. Fragment lifecycle events map onto the LinxGameStates
 * callbacks, which in turn drive background music through LinxBackgroundMusic. The receiver is
 * registered in onCreate and unregistered in onDestroy, so commands reach the game only between
 * those two calls.
 */
package com.syvotec.linxgames.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.interfaces.LinxBackgroundMusic;
import com.syvotec.linxgames.interfaces.LinxGameStates;
import com.syvotec.linxgames.interfaces.LinxGameTimerStates;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.TriviaGameAnswerResult;
import com.syvotec.linxgames.models.TriviaGameCommand;
import com.syvotec.linxgames.models.TriviaGameQuestion;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.Utils;
import com.syvotec.linxgames.utilities.game.GameCountDownTimer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Base Game class for a game.
 */
public abstract class GameFragment extends BaseFragment implements LinxGameStates, LinxGameTimerStates, LinxBackgroundMusic {

    private static final String TAG = "GameFragment";

    /**
     * Current timer. It stays null until the first start, which is why resetCountDown and
     * stopCountdown check for null; each later start cancels and replaces it.
     */
    private GameCountDownTimer countDownTimer;
    private MatchDetails matchDetails;
    private String opponentUserId;
    private String opponentUserPicUrl;

    /**
     * Questions from the "game_questions" argument, or null when that argument is absent. Their
     * order is whatever order the source HashMap iterated in when it was copied.
     */
    private LinkedHashMap<String, TriviaGameQuestion> gameQuestions;

    /**
     * Copy of every argument value, filled in onCreate and handed to subclasses through
     * getGameBundle; it stays empty when the fragment has no arguments.
     */
    private Bundle gameBundle;

    private int gameId;
    private String gameName;
    private TriviaCategory triviaGameCategory;
    private int gameRoundNumber;

    /**
     * Countdown length in milliseconds (10 s). The "game_time_duration" argument or
     * setDefaultStartTime replaces it.
     */
    private long defaultStartTime = GameConstants.TRIVIA_GAME_DEFAULT_TIMER_START_TIME;
    private final long defaultUpdateInterval = GameConstants.TRIVIA_GAME_DEFAULT_TIMER_UPDATE_INTERVAL;

    /**
     * Remaining milliseconds from the latest tick, and 0 once the countdown has finished. While it
     * is 0, resumeCountdown does nothing.
     */
    private long pausedTime = 0;

    /**
     * Set by onGamePaused and cleared by onGameResumed. onResume checks it, so the first resume
     * after creation does not call onGameResumed.
     */
    private boolean isGamePaused = false;
    /**
     * True once the countdown finishes, and false again when one starts or resumes. stopCountdown
     * leaves it unchanged.
     */
    private boolean isGameCountdownFinished = false;
    private boolean isGamePracticeOnly = false;

    private boolean isTimePausable = false;

    /**
     * Receives the trivia command action registered in onCreate. It ignores intents without
     * extras, intents whose "trivia_game_command" is not a COMMANDS value, and any command other
     * than the four handled cases.
     */
    protected final BroadcastReceiver triviaCommandBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    // The instanceof test also rejects null, so the switch below never sees a null
                    // enum.
                    Serializable serializable = bundle.getSerializable("trivia_game_command");
                    if(serializable instanceof TriviaGameCommand.COMMANDS) {
                        TriviaGameCommand.COMMANDS triviaCommand = (TriviaGameCommand.COMMANDS) bundle.getSerializable("trivia_game_command");
                        Logger.f(TAG, "<triviaCommand> " + triviaCommand);
                        switch (triviaCommand) {
                            case ERROR:
                                // The error is forwarded only if the intent carries one; a missing
                                // TCPError is only logged.
                                TCPError tcpError = bundle.getParcelable("intent_key_tcp_error");
                                Logger.f(TAG, "Show TCP Trivia Bot Error Received! " + tcpError);
                                if(tcpError != null) {
                                    onReceiveGameError(tcpError);
                                }
                                break;
                            case START_RUN_QUESTION:
                                Logger.f(TAG, "Start Run Question Received!");
                                TriviaGameQuestion tgQuestion = bundle.getParcelable("question");
                                // getInt yields 0 when "question_timer" is absent, and the
                                // question itself may be null. Both are passed on unchanged for
                                // the subclass to handle.
                                int questionTimer = bundle.getInt("question_timer");
                                onRunQuestion(tgQuestion, questionTimer);
                                break;
                            case SHOW_END_GAME_RESULT:
                                Logger.f(TAG, "Show End Game Result Received!");
                                if (intent != null && intent.getExtras() != null) {
                                    // The result is null if the key is missing, and
                                    // onReceiveGameResult receives it as is.
                                    MatchDetails tgScoreEndResult = bundle.getParcelable("start_match_details");
                                    Logger.f(TAG, "TriviaGameScoreEndResult :" + tgScoreEndResult);
                                    onReceiveGameResult(tgScoreEndResult);
                                }
                                break;
                            case START_VERIFY_ANSWER:
                                Logger.f(TAG, "Verify Answer Received!");
                                if (intent != null && intent.getExtras() != null) {
                                    TriviaGameAnswerResult triviaAnswerResult = bundle.getParcelable("trivia_game_answer_result");
                                    onVerifyAnswer(triviaAnswerResult);
                                }
                                break;
                        }
                    }
                }
            }
        }
    };

    protected boolean isTimePausable() {
        return isTimePausable;
    }

    protected void setTimePausable(boolean isTimePausable) {
        this.isTimePausable = isTimePausable;
    }

    protected boolean isGameCountdownFinished() {
        return isGameCountdownFinished;
    }

    protected boolean isGamePracticeOnly() {
        return isGamePracticeOnly;
    }

    protected int getGameId() {
        return gameId;
    }

    protected String getGameName() {
        return gameName;
    }

    protected TriviaCategory getTriviaGameCategory() {
        return triviaGameCategory;
    }

    protected int getGameRoundNumber() {
        return gameRoundNumber;
    }

    protected long getDefaultStartTime() {
        return defaultStartTime;
    }

    protected void setDefaultStartTime(long defaultStartTime) {
        this.defaultStartTime = defaultStartTime;
    }

    protected Bundle getGameBundle() {
        return gameBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.f(TAG, "onCreate");

        // A fresh Bundle is made even when there are no arguments, so getGameBundle never returns
        // null after onCreate.
        gameBundle = new Bundle();
        Bundle bundle = getArguments();
        if (bundle != null) {
            Utils.copyBundleValues(bundle, gameBundle);
            this.gameId = bundle.getInt("game_id", 0);
            // Missing values fall back to defaults: game id and round number 0, the unknown-game
            // string, and the current defaultStartTime for the duration.
            this.gameName = bundle.getString("game_name", getString(R.string.unknown_game));
            this.triviaGameCategory = bundle.getParcelable("game_category");
            this.gameRoundNumber = bundle.getInt("game_round_number", 0);
            this.defaultStartTime = bundle.getLong("game_time_duration", defaultStartTime);
            // Read from the copy rather than the arguments. opponentUserId stays null when no
            // match details were passed.
            this.matchDetails = gameBundle.getParcelable("game_start_match_details");
            if(matchDetails != null) {
                this.opponentUserId = matchDetails.getOpponentUserId();
            }

            // The value under this key must be a HashMap of questions keyed by string; any other
            // Serializable type fails this cast.
            HashMap<String, TriviaGameQuestion> gQuestionsMap = (HashMap<String, TriviaGameQuestion>) bundle.getSerializable("game_questions");
            if(gQuestionsMap != null) {
                this.gameQuestions = new LinkedHashMap<>();
                this.gameQuestions.putAll(gQuestionsMap);
            }
            if(gameQuestions != null) {
                for(String key : gameQuestions.keySet()) {
                    Logger.f(TAG, "QUESTIONS: "+gameQuestions.get(key));
                }
            }
        }

        // Registered with the activity's LocalBroadcastManager, so only in-process broadcasts with
        // this action reach the receiver, until onDestroy unregisters it.
        IntentFilter triviaCommandIntentFilter = new IntentFilter("com.syvotec.linxgames.trivia_game_command");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(triviaCommandBroadcastReceiver, triviaCommandIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown goes on while the screen is stopped, and ends here with the fragment.
        stopCountdown();
        if(triviaCommandBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(triviaCommandBroadcastReceiver);
        }
    }

    /**
     * Show surrender dialog. Shows confirmation if option is selected.
     */
    public void showSurrenderDialog() {
        // Does nothing when the fragment is not attached, because getString and getActivity need a
        // host.
        if(isAdded()) {
            ArrayList<DialogUtil.DialogAction> dialogActions = new ArrayList<>();
            dialogActions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.POSITIVE, getString(R.string.yes), new Runnable() {
                @Override
                public void run() {
                    // Surrender counts as an explicit finish, so a subclass overriding
                    // onGameFinished receives true here.
                    onGameFinished(true);
                }
            }));
            dialogActions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEGATIVE, getString(R.string.no), new Runnable() {
                @Override
                public void run() {
                    DialogUtil.dismissDialog();
                }
            }));
            DialogUtil.showDialogWithOptions(getActivity(), R.mipmap.ic_launcher, gameName, getString(R.string.confirm_surrender), dialogActions);
        }
    }

    /**
     * Shows score results. To be implemented for each game.
     *
     * @param isMatchChallenge if challenge or not
     * @param matchDetails matchDetails details
     */
    protected abstract void showScoreResults(boolean isMatchChallenge, MatchDetails matchDetails);

    protected abstract void onReceiveGameError(TCPError tcpError);

    /**
     * Explicit version to start the match.
     * This will setup resources and perform loading functions if need be.
     */
    protected void startGame() {
        Logger.f(TAG, "startgame -  CoreApplication.isActivityVisible() ? "+CoreApplication.isActivityVisible());
        // When no activity is visible, the game is neither loaded nor started, and this method
        // does not retry; the caller has to call startGame again later.
        if(CoreApplication.isActivityVisible()) {
            onGameLoading();
            onGameStarted();
        }
    }

    /**
     * Resets countdown. Checks for null Timer.
     */
    protected void resetCountDown() {
        // Without an existing timer, nothing is cancelled and onGameCountDownReset is not called.
        // The reset callback always gets defaultStartTime, even when a resume is about to start
        // from a shorter time.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            onGameCountDownReset(defaultStartTime);
        }
    }

    protected void startCountdown() {
        startCountdown(defaultStartTime, false);
    }

    private void startCountdown(long defaultTime, boolean isResumed) {
        Logger.f(TAG, "startCountdown ");
        // Cancelling first keeps a single timer from this class ticking. Otherwise a replaced
        // timer would keep calling onTick and overwrite pausedTime.
        resetCountDown();
        countDownTimer = new GameCountDownTimer(defaultTime, defaultUpdateInterval){
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.f(TAG, "CountDown: "+millisUntilFinished);
                onGameCountDownTick(millisUntilFinished);
                // Recording after the callback means pausedTime holds the last value the subclass
                // was shown. Example: a countdown starts at 10000 ms, its last tick is at 6000 ms,
                // then stopCountdown runs; resumeCountdown then starts a new 6000 ms timer and
                // calls onGameCountDownResumed(6000).
                pausedTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                Logger.f(TAG, "CountDown Finished");
                // Reset to 0 so that resumeCountdown cannot restart a countdown that already ran
                // out. The final tick of 0 reaches subclasses before onGameCountDownFinished.
                pausedTime = 0;
                onGameCountDownTick(0);
                onGameCountDownFinished();
            }
        };
        countDownTimer.start();
        // These callbacks fire after start(), so the timer is already running when subclasses
        // react.
        if(isResumed) {
            onGameCountDownResumed(defaultTime);
        }
        else {
            onGameCountDownStarted(defaultTime);
        }
    }

    protected void resumeCountdown() {
        // Nothing happens before the first tick or after the timer has finished, since pausedTime
        // is 0 in both cases.
        if(pausedTime > 0){
            Logger.f(TAG, "resumeCountdown: "+pausedTime);
            startCountdown(pausedTime, true);
        }
    }

    /**
     * Cancels without clearing pausedTime and without calling any timer callback, so
     * resumeCountdown can continue from the last tick.
     */
    public void stopCountdown() {
        Logger.f(TAG, "stopping countdown");
        if(countDownTimer != null) {
            Logger.f(TAG, "countDownTimer stopped");
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only forwards to onGameStopped; the countdown is not stopped here.
        onGameStopped();
        Logger.f(TAG, "onStop ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause marks the game paused and pauses the music, whatever state the game is in.
        onGamePaused();
        Logger.f(TAG, "onPause -- isGamePaused: "+isGamePaused);

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.f(TAG, "onResume -- isGamePaused: "+isGamePaused);
        // Resumes only after a pause has been recorded, so the resume that follows onCreate does
        // not resume music that never started.
        if(isGamePaused) {
            onGameResumed();
        }
    }

    //region GAME STATES
    @Override
    public void onGameLoading() {};

    @Override
    public void onGameFinished(boolean isExplicit) {
        // The base handling only stops the music; ending the match and leaving the screen are up
        // to subclasses.
        shouldStopBgMusic();
    };

    @Override
    public void onGameStarted() {
        shouldStartBgMusic();
    }

    @Override
    public void onGameStopped() {
    }

    @Override
    public void onGamePaused() {
        isGamePaused = true;
        shouldPauseBgMusic();
    }

    @Override
    public void onGameResumed() {
        isGamePaused = false;
        shouldResumeBgMusic();
    }

    @Override
    public void onGameDisconnected() {
        Logger.f(TAG, "internet disconnected");
        stopCountdown();

        // The countdown is stopped before the dialog appears, so no finish callback fires while it
        // is shown. The dialog's action closes the whole activity.
        DialogUtil.showGameDisconnectedDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });
    };
    //endregion

    //region TIMER STATES
    @Override
    public void onGameCountDownFinished() {
        isGameCountdownFinished = true;
    }

    /**
     * Starting and resuming both clear the finished flag, but a reset does not, so a cancelled
     * timer keeps the previous value.
     */
    @Override
    public void onGameCountDownStarted(long defaultTime) {
        isGameCountdownFinished = false;
    }

    @Override
    public void onGameCountDownResumed(long defaultTime) {
        isGameCountdownFinished = false;
    }

    @Override
    public void onGameCountDownReset(long defaultTime) {
    }
    //endregion

    protected LinkedHashMap<String, TriviaGameQuestion> getGameQuestionsList() {
        return gameQuestions;
    }

    protected String getOpponentUserId() {
        return opponentUserId;
    }

    protected String getOpponentUserPicUrl() {
        return opponentUserPicUrl;
    }

    /**
     * Redeclared abstract so that every game must handle the end result, which BaseFragment left
     * as an empty hook.
     */
    @Override
    protected abstract void onReceiveGameResult(MatchDetails score);

    protected abstract void onRunQuestion(TriviaGameQuestion tgQuestion, int questionDuration);

    /**
     * Trivia Bot callback. To be triggered upon result of a question.
     * @param triviaGameAnswerResult trivia answer result
     */
    protected abstract void onVerifyAnswer(TriviaGameAnswerResult triviaGameAnswerResult);
}
