/*
 * Connects the app to a trivia game server over TCP and turns what the connection reports into
 * local broadcasts for the screens. One shared instance, built through getInstance, owns a single
 * ConnectionTask for the game server. createNewConnection stops and cancels any earlier task
 * before starting a new one, and the send methods pass game commands to the current task or do
 * nothing when there is none. The task posts TCP state codes and payloads to a static main-thread
 * Handler. That handler wraps questions, categories, match details and answer results in
 * "com.syvotec.linxgames.trivia_game_command" intents, and it also broadcasts the raw state code
 * under "game_connection_state". The user and opponent profiles are kept here so every screen
 * reads the same ones.
 */
package com.syvotec.linxgames.services.socket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.ProfileData;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.TriviaGameAnswerResult;
import com.syvotec.linxgames.models.TriviaGameCommand;
import com.syvotec.linxgames.models.TriviaGameQuestion;
import com.syvotec.linxgames.rest.api.Profile;
import com.syvotec.linxgames.utilities.AsyncTaskExecutionHelper;
import com.syvotec.linxgames.utilities.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class GameConnectionManager {

    private static final String TAG = "GameConnectionManager";

    public enum ConnectionModes {
        GAME_SERVER;
    }

    /**
     * Read from the "linx.game.host" system property, falling back to the default name when the
     * property is unset.
     */
    public final static String GAME_SERVER_ADDRESS = System.getProperty("linx.game.host", "gs.triviaserver.example");

    /**
     * Integer.getInteger reads the "linx.game.port" system property as a decimal number and
     * returns 12082 when it is missing or cannot be parsed, so a value such as "abc" still yields
     * 12082.
     */
    public final static int GAME_SERVER_PORT = Integer.getInteger("linx.game.port", 12082);

    /**
     * Created only inside getInstance, which sets mHandler first, so any instance method can rely
     * on the handler existing.
     */
    private static GameConnectionManager instance;
    private static Handler mHandler;

    /**
     * The only task this class creates. createNewConnection replaces it, closeConnection sets it
     * to null, and every send method checks it for null before forwarding.
     */
    private ConnectionTask gameServerTask;

    private ConnectionTask triviaBotServerTask;

    private String gameId;

    /**
     * While this is null, the profile getters return null and the profile setters drop their
     * argument, so setProfileData has to run before either is useful.
     */
    private ProfileData profileData;

    public void setProfileData(ProfileData profileData) {
        this.profileData = profileData;
    }

    public ProfileData getProfileData() {
        return profileData;
    }

    /**
     * Returns null when no ProfileData has been set, and otherwise whatever user profile that
     * object holds, which may itself be null.
     */
    public Profile getUserProfile() {
        Profile userProfile = null;
        if (profileData != null) {
            userProfile = profileData.getUserProfile();
        }
        return userProfile;
    }

    public Profile getOpponentProfile() {
        Profile userProfile = null;
        if (profileData != null) {
            userProfile = profileData.getOpponentProfile();
        }
        return userProfile;
    }

    /**
     * Changes the shared ProfileData object in place. Before setProfileData has been called the
     * opponent profile is discarded without notice.
     */
    public void setOpponentProfile(Profile opponentProfile) {
        if (profileData != null) {
            profileData.setOpponentProfile(opponentProfile);
        }
    }

    public void setUserProfile(Profile userProfile) {
        if (profileData != null) {
            profileData.setUserProfile(userProfile);
        }
    }

    private GameConnectionManager() {
    }

    private GameConnectionManager(final Activity activity) {
        // The handler is bound to the main looper, so connection tasks can post state codes from
        // their own thread, while every broadcast and closeConnection call below runs on the main
        // thread. The field is static and is replaced each time this constructor runs. It keeps
        // the application's context, not the activity, which may finish while the app runs on.
        final Context context = activity.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Stays empty for any code the switch does not list, and that suppresses the state
                // broadcast after the switch.
                String status = "";
                // msg.what carries the TCP connection state code posted by the connection task
                switch (msg.what) {
                    case TCPClient.TCP_CONNECTING:
                        status = "TCP_CONNECTING";
                        break;
                    case TCPClient.TCP_SENDING:
                        status = "TCP_SENDING";
                        break;
                    case TCPClient.TCP_SENT:
                        status = "TCP_SENT";
                        break;
                    case TCPClient.TCP_ERROR:
                        status = "TCP_ERROR";
                        // All command intents share one action and are told apart by the
                        // "trivia_game_command" extra. Receivers must check that extra before
                        // reading any payload key.
                        Intent tcpErrorIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        tcpErrorIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.ERROR);
                        // Without a TCPError payload, no error command is broadcast, and only the
                        // generic state broadcast below reports TCP_ERROR.
                        if (msg.obj != null && msg.obj instanceof TCPError) {
                            TCPError tcpError = (TCPError) msg.obj;
                            tcpErrorIntent.putExtra("intent_key_tcp_error", tcpError);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(tcpErrorIntent);
                        }
                        break;
                    case TCPClient.TCP_AUTH:
                        status = "TCP_AUTH";
                        break;
                    case TCPClient.TCP_CLOSE:
                        status = "TCP_CLOSE";
                        // A close request names the connection mode in msg.obj. Because it runs
                        // here on the main thread, stopping the client and clearing gameServerTask
                        // never overlaps with a send call made from the UI.
                        if (msg.obj != null && msg.obj instanceof ConnectionModes) {
                            ConnectionModes connectionMode = (ConnectionModes) msg.obj;
                            GameConnectionManager.this.closeConnection(connectionMode);
                        }
                        break;
                    case TCPClient.TCP_RECV_MSG:
                        status = "TCP_RECV_MSG";
                        break;
                    case TCPClient.TCP_START_MATCH:
                        status = "TCP_START_MATCH";
                        Intent startMatchIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        startMatchIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.START_MATCH_GAME);
                        // The start-match command is broadcast only with a MatchDetails payload,
                        // and without one only the state code below goes out.
                        if (msg.obj != null && msg.obj instanceof MatchDetails) {
                            MatchDetails matchDetails = (MatchDetails) msg.obj;
                            startMatchIntent.putExtra("start_match_details", matchDetails);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(startMatchIntent);
                        }
                        break;
                    case TCPClient.TCP_START_GAME_READY:
                        status = "TCP_START_GAME_READY";
                        break;
                    case TCPClient.TCP_CONNECTED:
                        status = "TCP_CONNECTED";
                        break;
                    case TCPClient.TCP_DISCONNECTED:
                        status = "TCP_DISCONNECTED";
                        break;
                    case TCPClient.TCP_LOAD_QUESTIONS:
                        status = "TCP_LOAD_QUESTIONS";
                        Intent loadQuestionIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        loadQuestionIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.START_LOAD_QUESTIONS);
                        // Only a LinkedHashMap payload is forwarded. The cast is unchecked, so its
                        // values are taken to be TriviaGameQuestion keyed by a string, and a map
                        // of another class is not broadcast.
                        if (msg.obj != null && msg.obj instanceof LinkedHashMap) {
                            LinkedHashMap<String, TriviaGameQuestion> tgQuestions = (LinkedHashMap<String, TriviaGameQuestion>) msg.obj;
                            Logger.f(TAG, "Total Questions Count: " + tgQuestions.size());
                            loadQuestionIntent.putExtra("trivia_game_question", tgQuestions);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(loadQuestionIntent);
                        }
                        break;
                    case TCPClient.TCP_RUN_QUESTION:
                        status = "TCP_RUN_QUESTION";
                        Intent runQuestionIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        runQuestionIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.START_RUN_QUESTION);
                        // The payload is cast to TriviaGameQuestion without a type check. msg.arg1
                        // carries the timer value posted with the question and is passed on
                        // unchanged as "question_timer".
                        if (msg.obj != null) {
                            TriviaGameQuestion question = (TriviaGameQuestion) msg.obj;
                            int questionTimer = msg.arg1;
                            runQuestionIntent.putExtra("question", question);
                            runQuestionIntent.putExtra("question_timer", questionTimer);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(runQuestionIntent);
                        }
                        break;
                    case TCPClient.TCP_VERIFY_ANSWER:
                        status = "TCP_VERIFY_ANSWER";
                        Intent answerResultIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        answerResultIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.START_VERIFY_ANSWER);
                        if (msg.obj != null && msg.obj instanceof TriviaGameAnswerResult) {
                            TriviaGameAnswerResult tgAnswerResult = (TriviaGameAnswerResult) msg.obj;
                            answerResultIntent.putExtra("trivia_game_answer_result", tgAnswerResult);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(answerResultIntent);
                        }
                        break;
                    case TCPClient.TCP_END_SCORE_RESULT:
                        status = "TCP_END_SCORE_RESULT";
                        Intent endScoreResultIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        endScoreResultIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.SHOW_END_GAME_RESULT);
                        // The end result reuses the "start_match_details" key used at match start,
                        // so receivers tell the two apart only by the command extra.
                        if (msg.obj != null && msg.obj instanceof MatchDetails) {
                            MatchDetails tgScoreEndResult = (MatchDetails) msg.obj;
                            Logger.f(TAG, "TriviaGameScoreEndResult :" + tgScoreEndResult);
                            endScoreResultIntent.putExtra("start_match_details", tgScoreEndResult);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(endScoreResultIntent);
                        }
                        break;
                    case TCPClient.TCP_LOAD_CATEGORIES:
                        status = "TCP_LOAD_CATEGORIES";
                        Intent displayTriviaCategoriesIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        displayTriviaCategoriesIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.START_LOAD_TRIVIA_CATEGORIES);
                        if (msg.obj != null) {
                            if (msg.obj instanceof List) {
                                // Any List is copied into a new ArrayList because
                                // putParcelableArrayListExtra accepts only ArrayList. An empty
                                // list sends no category broadcast.
                                ArrayList<TriviaCategory> triviaCategoryList = new ArrayList<>((List<TriviaCategory>) msg.obj);
                                if (triviaCategoryList != null && !triviaCategoryList.isEmpty()) {
                                    displayTriviaCategoriesIntent.putParcelableArrayListExtra("load_trivia_categories", triviaCategoryList);
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(displayTriviaCategoriesIntent);
                                }
                            }
                        }
                        break;
                    case TCPClient.TCP_BROADCAST_FINAL_SELECTED_CATEGORY:
                        status = "TCP_BROADCAST_FINAL_SELECTED_CATEGORY";

                        Intent broadcastFinalSelectedCategoryIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        broadcastFinalSelectedCategoryIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.BROADCAST_FINAL_SELECTED_CATEGORY);
                        if (msg.obj != null) {
                            // The chosen category arrives as a plain string, and a payload of any
                            // other type sends no command broadcast.
                            if (msg.obj instanceof String) {
                                String finalSelectedCategory = (String) msg.obj;

                                broadcastFinalSelectedCategoryIntent.putExtra("final_selected_category", finalSelectedCategory);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastFinalSelectedCategoryIntent);
                            }
                        }
                        break;
                    case TCPClient.TCP_GAME_SERVER_AUTHORIZED:
                        status = "TCP_GAME_SERVER_AUTHORIZED";

                        Intent gameServerAuthorizedIntent = new Intent("com.syvotec.linxgames.trivia_game_command");
                        gameServerAuthorizedIntent.putExtra("trivia_game_command", TriviaGameCommand.COMMANDS.ON_GAMESERVER_AUTHORIZED);
                        // Unlike the other commands, this one is broadcast even without a Boolean
                        // payload. In that case the intent has no "authorized" extra, and a
                        // receiver calling getBooleanExtra("authorized", false) reads false.
                        if (msg.obj != null) {
                            if (msg.obj instanceof Boolean) {
                                boolean isAuthorized = (Boolean) msg.obj;

                                gameServerAuthorizedIntent.putExtra("authorized", isAuthorized);
                            }
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(gameServerAuthorizedIntent);

                        break;
                }
                // Every listed code reaches this point, including an error or close that carried
                // no payload. The raw state code is sent after any command broadcast from the same
                // message.
                Logger.f(TAG, "<STATUS> " + status);
                if (!TextUtils.isEmpty(status)) {
                    Intent gameConn = new Intent("game_connection_state");
                    gameConn.putExtra("game_connection_state", msg.what);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(gameConn);
                }
            }
        };
    }

    /**
     * Creates the single instance on first use. The handler keeps only the application context of
     * the activity passed on that first call, and the activity given on any later call is ignored.
     */
    public static GameConnectionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new GameConnectionManager(activity);
        }
        return instance;
    }

    /**
     * Although the mode is passed to the task, the new task always goes into gameServerTask. A
     * null mode throws at name() before anything is stopped.
     */
    public void createNewConnection(String host, int port, ConnectionModes connectionMode) {
        Logger.f(TAG, "Creating New TCP<" + host + ":" + port + "> Mode<" + connectionMode.name() + ">");

        // The old task is stopped before its reference is overwritten. Without this it would keep
        // its socket open with nothing left to close it.
        cleanupTask(gameServerTask);

        gameServerTask = new ConnectionTask(mHandler, host, port, connectionMode);
        // From here the task reports its progress only through mHandler, whose codes drive the
        // switch in the constructor.
        AsyncTaskExecutionHelper.executeParallel(gameServerTask, null);
    }

    /**
     * Stops the client only if it is running, yet cancels a non-null task in every case. It leaves
     * the field alone because createNewConnection assigns a new task straight after.
     */
    private void cleanupTask(ConnectionTask cTask) {
        if (cTask != null) {
            TCPClient tcpClient = cTask.getTcpClient();
            if (tcpClient != null) {
                if (tcpClient.isRunning()) {
                    Logger.e(TAG, "cleanupTask");
                    tcpClient.stopClient();
                } else {
                    Logger.e(TAG, "TCPClient is Not Running");
                }
            } else {
                Logger.e(TAG, "TCPClient is NULL");
            }
            cTask.cancel(true);
        } else {
            Logger.f(TAG, "New Instance of ConnectionTask");
        }
    }

    /**
     * gameServerTask is set to null whether or not a task existed, so later send calls become
     * no-ops until createNewConnection runs again. A second call finds no task and only logs.
     */
    public void closeConnection(ConnectionModes connectionMode) {
        Logger.f(TAG, "<connectionMode> " + connectionMode);
        switch (connectionMode) {
            case GAME_SERVER:
                if (gameServerTask != null) {
                    TCPClient tcpClient = gameServerTask.getTcpClient();
                    // A client that has already stopped is not stopped again, but the task is
                    // still cancelled below.
                    if (tcpClient != null && tcpClient.isRunning()) {
                        Logger.f(TAG, "Game Server stopped");
                        tcpClient.stopClient();
                    }
                    gameServerTask.cancel(true);
                } else {
                    Logger.f(TAG, "Game Server is NOT running");
                }
                gameServerTask = null;
                break;
        }
    }

    /**
     * Returns false when no connection exists. Otherwise it returns the task's own result, so true
     * means only that the task reported the play as sent.
     */
    public boolean sendPlayToGameServer() {
        boolean sentPlay = false;
        Logger.f(TAG, "(gameServerTask != null) ? " + (gameServerTask != null));
        if (gameServerTask != null) {
            sentPlay = gameServerTask.sendPlayToGameServer();
        }
        return sentPlay;
    }

    /**
     * Like the other send methods below, this forwards to the current task and is dropped silently
     * when no connection has been created or after closeConnection.
     */
    public void sendReadyToStartActualGame() {
        if (gameServerTask != null) {
            gameServerTask.sendReadyToAnswerQuestions();
        }
    }

    /**
     * Both ids are passed on as given, with no check for null or empty values.
     */
    public void sendAnswerToQuestion(String questionId, String userAnswerId) {
        if (gameServerTask != null) {
            gameServerTask.sendAnswerToQuestion(questionId, userAnswerId);
        }
    }

    /**
     * Asks the server to end the game over the current connection. Closing the socket is left to
     * closeConnection or a TCP_CLOSE message.
     */
    public void sendEndToFinishGame() {
        if (gameServerTask != null) {
            gameServerTask.sendEndToFinishGame();
        }
    }


    /**
     * stopTimer is passed to the task unchanged.
     */
    public void sendDropToSurrenderGame(boolean stopTimer) {
        if (gameServerTask != null) {
            gameServerTask.sendDropToSurrenderGame(stopTimer);
        }
    }

    /**
     * The category string goes to the task's start-game call, which starts the trivia game with
     * that category.
     */
    public void sendStartToServerWithCategory(String category) {
        if (gameServerTask != null) {
            gameServerTask.sendStartTriviaGameWithCategory(category);
        }
    }

    /**
     * The answer arrives later as a TCP_LOAD_CATEGORIES message, and it is broadcast only when the
     * returned list is not empty.
     */
    public void sendCategoriesListQuery() {
        if (gameServerTask != null) {
            gameServerTask.categoriesListQuery();
        }
    }
}
