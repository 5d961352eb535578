/*
 * Runs one game-server TCP connection on an AsyncTask background thread and turns each line the
 * server sends into either a reply over the socket or a Message for the handler given to the
 * constructor. doInBackground builds the TCPClient with a callback that hands every received
 * string to publishProgress, so parsing happens in onProgressUpdate on the main thread. The public
 * send methods build request objects and send them through that same client, and each does nothing
 * while the client is still null. State shared across calls includes the heartbeat Timer and its
 * acknowledgement flag, the question map filled by RUN, and the "nonce" and
 * "trivia_total_questions_count" prefs values written during AUTH and PLAY and read later. When
 * the client's run loop returns, onPostExecute stops the heartbeat and posts TCP_CLOSE.
 */
package com.syvotec.linxgames.services.socket;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.TriviaGameAnswerChoice;
import com.syvotec.linxgames.models.TriviaGameAnswerResult;
import com.syvotec.linxgames.models.TriviaGameQuestion;
import com.syvotec.linxgames.models.UserGameResultStates;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.services.socket.requests.BaseSocketRequest;
import com.syvotec.linxgames.services.socket.requests.MatchGameServerSocketRequest;
import com.syvotec.linxgames.services.socket.requests.TriviaGameServerSocketRequest;
import com.syvotec.linxgames.services.socket.requests.models.MatchGameServerSocketRequestParams;
import com.syvotec.linxgames.services.socket.requests.models.TriviaGameServerSocketRequestParams;
import com.syvotec.linxgames.services.socket.responses.MatchGameServerSocketResponse;
import com.syvotec.linxgames.services.socket.responses.models.MatchGameServerSocketResponseParams;
import com.syvotec.linxgames.utilities.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background thread to keep connection alive
 */

public class ConnectionTask extends AsyncTask<String, String, TCPClient> {

    private static final String TAG = "TCPClient";
    /**
     * The value is in milliseconds: 300 * 1000 = 300000 ms. It serves as both the first delay and
     * the period, so the first PING goes out five minutes after AUTHOK and then every five
     * minutes.
     */
    private static final int SOCKET_HEARTBEAT_INTERVAL = 300 * 1000;  //300 seconds
    private Handler mHandler;
    private TCPClient tcpClient;
    private int serverPort = -1;
    private String serverAddress = null;
    /**
     * Holds the questions received in RUN, keyed by question id. A repeated id replaces the stored
     * question but keeps its original insertion position in the LinkedHashMap.
     */
    private LinkedHashMap<String, TriviaGameQuestion> tgQuestionList;
    /**
     * Created once in the constructor, scheduled on AUTHOK and cancelled in onPostExecute. A
     * cancelled Timer cannot take new tasks, and that case is caught in
     * startGameServerHeartbeatTimer.
     */
    private Timer pingTimer;
    /**
     * Set to false by each outgoing PING and back to true by a PONG. It is only read to log a
     * warning, so a missing PONG never stops the next PING from being sent.
     */
    private boolean hasAcknowledgedMostCurrentPing;
    private GameConnectionManager.ConnectionModes connectionMode;
    private CountDownTimer reqCountDownTimer;

    /**
     * Only stores the connection settings. No socket work happens until execute() runs
     * doInBackground.
     */
    public ConnectionTask(Handler handler, String serverAdd, int serverPort, GameConnectionManager.ConnectionModes connMode) {
        mHandler = handler;
        serverAddress = serverAdd;
        this.serverPort = serverPort;
        connectionMode = connMode;

        tgQuestionList = new LinkedHashMap<>();
        hasAcknowledgedMostCurrentPing = true;   //set this to true initially to start the heart beat process
        pingTimer = new Timer();
    }

    /**
     * The String arguments are ignored. The task stays in this method until tcpClient.run()
     * returns, and only then does onPostExecute fire. It returns null, so onPostExecute reads the
     * tcpClient field instead of its parameter.
     */
    @Override
    protected TCPClient doInBackground(String... message) {

        //we create a tcpClient object
        try {
            Logger.f(TAG, "new TCPClient");
            // The callback is the only bridge from the socket to the parser. Because
            // publishProgress forwards each message to onProgressUpdate, all handler messages
            // below are posted from the main thread.
            tcpClient = new TCPClient(mHandler, connectionMode, serverAddress, serverPort, new TCPClient.MessageCallback() {
                @Override
                //here the messageReceived method is implemented
                public void callbackMessageReceiver(String message) {
                    //this method calls the onProgressUpdate
                    publishProgress(message);
                }
            });
        } catch (NullPointerException npe) {
            Logger.f(TAG, "Caught null pointer exception");
            npe.printStackTrace();
        }
        // run() is called on this background thread, so however long it runs is how long the
        // connection task lives.
        tcpClient.run();
        return null;
    }

    /**
     * Called once for every publishProgress call. Only values[0] is read, and a null or empty
     * string is dropped without any message. Every connection mode is parsed with the match-game
     * response type.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        //response received from server
        Gson gson;
        MatchGameServerSocketResponse gssResp;

        if (values.length > 0) {
            String jsonStr = values[0];
            boolean empty = TextUtils.isEmpty(jsonStr);
            try {
                if (!empty) {
                    gson = new Gson();
                    // A null result, which Gson gives for an empty JSON document, makes the whole
                    // message a no-op.
                    gssResp = gson.fromJson(jsonStr, MatchGameServerSocketResponse.class);
                    if (gssResp != null) {
                        GameCommands matchGameCommand = gssResp.getCommand();
                        // The params may be null. Each case below checks for that on its own, and
                        // the cases that ignore params (START, PING, PONG, WAIT, ACK) work without
                        // them.
                        MatchGameServerSocketResponseParams matchGameCommandParams = (MatchGameServerSocketResponseParams) gssResp.getParams();

                        Logger.f(TAG, "Game Command: <" + matchGameCommand + "> Mode: <" + connectionMode.name() + "> Params: <" + matchGameCommandParams + ">");

                        //process the server response.
                        if (matchGameCommand != null) {
                            // Gson maps a command name not in GameCommands to null, so such a
                            // message passes the check above and is skipped silently.
                            switch (matchGameCommand) {
                                case START:
                                    // A START coming from the server triggers nothing. START is
                                    // only sent by startTriviaGame.
                                    break;

                                case AUTH:
                                    // The server's AUTH carries a nonce. The client answers with
                                    // its own AUTH, whose auth string is computed from that nonce.
                                    // A missing or empty nonce gets no reply at all.
                                    if (matchGameCommandParams != null) {
                                        String nonceValue = matchGameCommandParams.getNonce();
                                        if (!TextUtils.isEmpty(nonceValue)) {
                                            //store nonce, used later when starting a game
                                            CoreApplication.putPrefsValue("nonce", nonceValue);

                                            // The nonce is saved to prefs before the reply, so
                                            // startTriviaGame can later read it.
                                            String authStrToSend = RestUtil.getAuthString(nonceValue);
                                            MatchGameServerSocketRequestParams mgssRequestParams = new MatchGameServerSocketRequestParams();
                                            mgssRequestParams.setAuthStr(authStrToSend);
                                            MatchGameServerSocketRequest mgssRequest = new MatchGameServerSocketRequest();
                                            mgssRequest.setCommand(GameCommands.AUTH);
                                            mgssRequest.setParams(mgssRequestParams);
                                            tcpClient.sendMessage(mgssRequest.toString(), true);
                                        }
                                    }
                                    break;

                                case AUTHOK:
                                    //Start sending heartbeat pings
                                    startGameServerHeartbeatTimer();

                                    //authorized.. signal to start game
                                    Message message = new Message();
                                    // AUTHOK and AUTHERR both post TCP_GAME_SERVER_AUTHORIZED: obj is true after
                                    // successful auth and false on AUTHERR. Only AUTHOK starts the
                                    // heartbeat.
                                    message.what = TCPClient.TCP_GAME_SERVER_AUTHORIZED;
                                    message.obj = Boolean.TRUE;
                                    mHandler.sendMessage(message);
                                    break;

                                case AUTHERR:
                                    message = new Message();
                                    message.what = TCPClient.TCP_GAME_SERVER_AUTHORIZED;
                                    message.obj = Boolean.FALSE;
                                    mHandler.sendMessage(message);
                                    break;

                                case PING:
                                    // A server-initiated PING is answered at once with a bare
                                    // PONG, sent through the same three-argument form the client
                                    // uses for its own PING.
                                    MatchGameServerSocketRequest mgssRequest = new MatchGameServerSocketRequest();
                                    mgssRequest.setCommand(GameCommands.PONG);
                                    tcpClient.sendMessage(mgssRequest.toString(), true, false);
                                    break;

                                case PONG:
                                    // A PONG is the server's reply to a PING from
                                    // sendGameServerHeartbeatPing.
                                    acknowledgeHeartbeatPong(connectionMode);
                                    break;

                                case WAIT:
                                    // Each WAIT is acknowledged with a parameterless ACK.
                                    mgssRequest = new MatchGameServerSocketRequest();
                                    mgssRequest.setCommand(GameCommands.ACK);
                                    mgssRequest.setParams(null);
                                    tcpClient.sendMessage(mgssRequest.toString(), true);
                                    break;

                                case ACK:
                                    // The server's ACK only restarts the client's socket timer and
                                    // posts nothing.
                                    tcpClient.restartSocketTimer();
                                    break;

                                case CATEG:
                                    if (matchGameCommandParams != null) {
                                        List<TriviaCategory> triviaCategories = matchGameCommandParams.getTriviaCategoriesList();
                                        // A null or empty list posts nothing, so the receiver gets
                                        // no TCP_LOAD_CATEGORIES message.
                                        if (triviaCategories != null && !triviaCategories.isEmpty()) {
                                            List<TriviaCategory> triviaCategoryList = new ArrayList<>();
                                            for (TriviaCategory triviaCategory : triviaCategories) {
                                                String iconUrl = triviaCategory.getIconUrl();
                                                // The ImageView is never shown. It only serves as a
                                                // Picasso target so the remote icon is fetched ahead
                                                // of use.
                                                ImageView imageView = new ImageView(CoreApplication.getContext());
                                                Picasso.with(CoreApplication.getContext())
                                                        .load(iconUrl)
                                                        .into(imageView);

                                                // Every category gets the launcher icon as its local
                                                // resource, and the remote icon is only prefetched.
                                                int iconResId = R.mipmap.ic_launcher;
                                                // The category's name fills both of the first two
                                                // constructor arguments. The last argument is a
                                                // fresh random value from 0 to 99 for each category.
                                                triviaCategoryList.add(new TriviaCategory(triviaCategory.getName(), triviaCategory.getName(), iconUrl, iconResId, new Random().nextInt(100)));
                                            }
                                            Message message1 = new Message();
                                            message1.what = TCPClient.TCP_LOAD_CATEGORIES;
                                            message1.obj = triviaCategoryList;
                                            mHandler.sendMessage(message1);
                                        }
                                    }
                                    break;

                                //MATCH GAME SPECIFIC COMMANDS
                                case PLAY:
                                    // A PLAY with null params is ignored entirely: nothing is
                                    // cached, posted or restarted.
                                    if (matchGameCommandParams != null) {
                                        //before playing, cache what is needed:
                                        String totalQxns = matchGameCommandParams.getTotalQuestions();
                                        // Only a digits-only string is stored. "10" becomes 10,
                                        // while "" or "1a" leaves the earlier stored value in
                                        // place. A digit string beyond int range makes parseInt
                                        // throw, which the NumberFormatException catch below
                                        // reports with "NFE".
                                        if (!TextUtils.isEmpty(totalQxns) && TextUtils.isDigitsOnly(totalQxns)) {
                                            CoreApplication.putPrefsValue("trivia_total_questions_count", Integer.parseInt(totalQxns));
                                        }

                                        //extract pic urls if any and cache them
                                        if (matchGameCommandParams.getPicUrls() != null) {
                                            for (String picUrl : matchGameCommandParams.getPicUrls()) {
                                                ImageView imageView = new ImageView(CoreApplication.getContext());
                                                Picasso.with(CoreApplication.getContext())
                                                        .load(picUrl)
                                                        .into(imageView);
                                            }
                                        }

                                        // The match details are built from the full params object
                                        // before the handler hears TCP_START_MATCH, and the socket
                                        // timer is restarted only after that post.
                                        MatchDetails matchDetails = new MatchDetails(matchGameCommandParams);

                                        Message message1 = new Message();
                                        message1.obj = matchDetails;
                                        message1.what = TCPClient.TCP_START_MATCH;
                                        mHandler.sendMessage(message1);

                                        tcpClient.restartSocketTimer();
                                    }
                                    break;

                                case RUN:
                                    // A RUN without its answer list is handled as one without params.
                                    if (matchGameCommandParams != null && matchGameCommandParams.getAnswers() != null) {
                                        String gameId = matchGameCommandParams.getGameId();
                                        String questionId = matchGameCommandParams.getQuestionId();
                                        // Both values must be integer strings. A null or
                                        // non-numeric duration or index throws
                                        // NumberFormatException, which ends this message with an
                                        // ERR_UNEXPSERVRESP "NFE" error instead of
                                        // TCP_RUN_QUESTION.
                                        int questionTimer = Integer.parseInt(matchGameCommandParams.getDuration());
                                        int questionIndex = Integer.parseInt(matchGameCommandParams.getQuestionIndex());
                                        String question = matchGameCommandParams.getQuestion();
                                        List<TriviaGameAnswerChoice> choiceList = matchGameCommandParams.getAnswers();
                                        ArrayList<TriviaGameAnswerChoice> triviaGameAnswerChoices = new ArrayList<>();
                                        // Each choice is rebuilt from just its id and label, so
                                        // any other fields the server sent are not carried into
                                        // the posted question.
                                        for (TriviaGameAnswerChoice tgaChoice : choiceList) {
                                            triviaGameAnswerChoices.add(new TriviaGameAnswerChoice(tgaChoice.getChoiceId(), tgaChoice.getChoiceLabel()));
                                        }

                                        String questionPicUrl = matchGameCommandParams.getQuestionPictureUrl();
                                        if (!TextUtils.isEmpty(questionPicUrl)) {
                                            ImageView imageView = new ImageView(CoreApplication.getContext());
                                            Picasso.with(CoreApplication.getContext())
                                                    .load(matchGameCommandParams.getQuestionPictureUrl())
                                                    .into(imageView);
                                        }

                                        TriviaGameQuestion tgQuestion = new TriviaGameQuestion(questionId, gameId, question, questionPicUrl, triviaGameAnswerChoices);
                                        // put returns the question previously stored under the
                                        // same id. The log below therefore shows an id only when a
                                        // question repeats, and "null" for a first-seen question.
                                        TriviaGameQuestion addedQuestion = tgQuestionList.put(questionId, tgQuestion);

                                        // The stored total and questionIndex are only logged here
                                        // and have no effect on what is posted.
                                        int totalQuestionsCount = CoreApplication.getPrefsIntValue("trivia_total_questions_count", 0);
                                        Logger.f(TAG, "QuestionId: " + (addedQuestion != null ? addedQuestion.getQuestionId() : "null"));
                                        Logger.f(TAG, "Total Questions CountPref: " + totalQuestionsCount + " Actual Count: " + tgQuestionList.size() + " QuestionIndex: " + questionIndex);
                                        Logger.f(TAG, "QuestionPicUrl: " + questionPicUrl);
                                        Message message1 = new Message();
                                        message1.what = TCPClient.TCP_RUN_QUESTION;
                                        // arg1 carries the duration exactly as the server sent it,
                                        // after the integer parse.
                                        message1.arg1 = questionTimer;
                                        message1.obj = tgQuestion;
                                        mHandler.sendMessage(message1);
                                    } else {
                                        Logger.e(TAG, "TriviaGameCommandParams IS NULL.. command<" + matchGameCommand.name() + "> mode<" + connectionMode.name() + ">");
                                        broadcastTCPError(new TCPError(TCPError.ERROR_CODE.ERR_UNEXPSERVRESP, ""));
                                    }
                                    break;

                                case RES:
                                    // RES reports the correct choice id and whether the user and
                                    // the opponent each answered correctly, as TCP_VERIFY_ANSWER.
                                    if (matchGameCommandParams != null) {
                                        String questionId = matchGameCommandParams.getQuestionId();
                                        String correctChoiceId = matchGameCommandParams.getCorrectAnswerIndex();
                                        boolean isUserWinner = matchGameCommandParams.isCorrect();
                                        boolean isOpponentWinner = matchGameCommandParams.isOpponentCorrect();
                                        TriviaGameAnswerResult tgAnswerResult = new TriviaGameAnswerResult(questionId, correctChoiceId, isUserWinner, isOpponentWinner);
                                        Message message1 = new Message();
                                        message1.what = TCPClient.TCP_VERIFY_ANSWER;
                                        message1.obj = tgAnswerResult;
                                        mHandler.sendMessage(message1);
                                    } else {
                                        Logger.e(TAG, "TriviaGameCommandParams IS NULL.. command<" + matchGameCommand.name() + "> mode<" + connectionMode.name() + ">");
                                        broadcastTCPError(new TCPError(TCPError.ERROR_CODE.ERR_UNEXPSERVRESP, ""));
                                    }
                                    break;

                                case MRES:
                                    Logger.f(TAG, "TriviaGameScoreEndResult: MRES ? " + (matchGameCommandParams != null));
                                    // Failures while building the final result are only logged
                                    // here, not broadcast, so the handler gets no TCP_END_SCORE_RESULT message
                                    // for them.
                                    if (matchGameCommandParams != null) {
                                        // Unlike RUN, exceptions here are caught locally, so they
                                        // never reach the catch blocks at the end of the method.
                                        try {
                                            UserGameResultStates userGameResult = matchGameCommandParams.getUserResultState();
                                            MatchDetails matchDetails = new MatchDetails(matchGameCommandParams, userGameResult);
                                            Logger.f(TAG, "TriviaGameScoreEndResult: " + matchDetails.toString());
                                            Message message1 = new Message();
                                            message1.what = TCPClient.TCP_END_SCORE_RESULT;
                                            message1.obj = matchDetails;
                                            mHandler.sendMessage(message1);
                                        } catch (NumberFormatException e) {
                                            Logger.e(TAG, "MRES-NumberFormatException: ", e);
                                        } catch (Exception e) {
                                            Logger.e(TAG, "MRES-Exception: ", e);
                                        }
                                    } else {
                                        Logger.e(TAG, "TriviaGameCommandParams IS NULL.. command<" + matchGameCommand.name() + "> mode<" + connectionMode.name() + ">");
                                        broadcastTCPError(new TCPError(TCPError.ERROR_CODE.ERR_UNEXPSERVRESP, ""));
                                    }
                                    break;

                                case ERR:
                                    //store err message coming from server to generate error message thereafter
                                    Message message1 = new Message();
                                    message1.what = TCPClient.TCP_ERROR;

                                    TCPError.ERROR_CODE errCode = TCPError.ERROR_CODE.ERROR;
                                    String errMsg = "";
                                    if (matchGameCommandParams != null) {
                                        // When the server leaves out the message, errMsg becomes
                                        // whatever the getter returns. TextUtils.isEmpty treats a
                                        // null as empty, and that same value is passed into the
                                        // TCPError below.
                                        errMsg = matchGameCommandParams.getErrorMsg();
                                        String err = matchGameCommandParams.getError();
                                        errCode = TCPError.ERROR_CODE.ERR_CUST;
                                        if (!TextUtils.isEmpty(errMsg)) {
                                            if (errMsg.equals("Unauthorized")) {
                                                errCode = TCPError.ERROR_CODE.ERR_UNAUTHORIZED;
                                            } else if (errMsg.equalsIgnoreCase("No lives left")) {
                                                errCode = TCPError.ERROR_CODE.ERR_NO_LIVES;
                                            }
                                            else if (errMsg.equalsIgnoreCase("timeout")) {
                                                errCode = TCPError.ERROR_CODE.ERR_SOCKTOUT;
                                            }
                                        }
                                        else{
                                            //surrender confirmed!
                                            if(!TextUtils.isEmpty(err) && err.equals("surrender")) {
                                                Logger.e(TAG, "TCPError.ERROR_CODE.ERR_DROPPED: " + matchGameCommand.name());
                                                errCode = TCPError.ERROR_CODE.ERR_DROPPED;
                                                // This break leaves the switch, so the send below is
                                                // skipped. A confirmed surrender posts no message,
                                                // and the ERR_DROPPED assignment is only logged.
                                                break;
                                            }
                                        }
                                    }

                                    message1.obj = new TCPError(errCode, errMsg);
                                    mHandler.sendMessage(message1);
                                    break;

                                default:
                                    // Reached by commands that are only ever sent by the client,
                                    // such as READY, ANS, END or DROP, when they arrive from the
                                    // server.
                                    Logger.e(TAG, "No executable command for: " + matchGameCommand.name());
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException jse) {
                // Raised by gson.fromJson when the text is not valid JSON for the response type.
                Logger.e(TAG, jse);
                //report the unexpected server response
                broadcastTCPError(new TCPError(TCPError.ERROR_CODE.ERR_UNEXPSERVRESP, "JSE"));
            } catch (NumberFormatException e) {
                // Catches the integer parses in PLAY and RUN. This catch must come before the
                // IllegalArgumentException one, because NumberFormatException is a subclass of it
                // and Java rejects a catch that can never be reached.
                Logger.e(TAG, e);
                broadcastTCPError(new TCPError(TCPError.ERROR_CODE.ERR_UNEXPSERVRESP, "NFE"));
            } catch (IllegalArgumentException iae) {
                // Catches any other IllegalArgumentException raised while handling the message,
                // reported with the tag "IAE".
                Logger.e(TAG, iae);
                broadcastTCPError(new TCPError(TCPError.ERROR_CODE.ERR_UNEXPSERVRESP, "IAE"));
            }
        }
    }

    /**
     * Posts errors as TCP_ERROR, the same code the ERR command uses.
     */
    private void broadcastTCPError(TCPError tcpError) {
        // Used for server responses that are malformed or arrive without required params. The
        // message text is either empty or a short tag naming the exception kind.
        Message message1 = new Message();
        message1.what = TCPClient.TCP_ERROR;
        message1.obj = tcpError;
        mHandler.sendMessage(message1);
    }

    @Override
    protected void onPostExecute(TCPClient result) {
        // Runs on the main thread after tcpClient.run() returns. The result parameter is always
        // null here, so the field is used instead.
        super.onPostExecute(result);
        Logger.f(TAG, "In on post execute");

        // Cancelling the timer stops any further PINGs after the connection ends. The timer cannot
        // be scheduled again afterwards.
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        if (tcpClient != null) {
            tcpClient.setStatus(TCPClient.TCP_CLOSE);
        }
        Message message = new Message();
        message.what = TCPClient.TCP_CLOSE;
        // The connection mode goes along with TCP_CLOSE so the receiver can tell which connection
        // closed.
        message.obj = connectionMode;
        mHandler.sendMessage(message);
    }

    public TCPClient getTcpClient() {
        // Returns null until doInBackground has built the client, and also when building it
        // failed.
        return tcpClient;
    }

    /**
     * Sends START with the game id and the nonce read from prefs. It depends on an earlier AUTH
     * having stored the nonce for this session.
     */
    public void startTriviaGame(String gameId) {
        if (tcpClient != null) {
            TriviaGameServerSocketRequestParams tgssRequestParams = new TriviaGameServerSocketRequestParams();
            tgssRequestParams.setGameId(gameId);
            tgssRequestParams.setNonce(CoreApplication.getPrefsValue("nonce"));

            TriviaGameServerSocketRequest tgssReq = new TriviaGameServerSocketRequest();
            tgssReq.setCommand(GameCommands.START);
            tgssReq.setParams(tgssRequestParams);

            Logger.f(TAG, "REQUEST: " + tgssReq.toString());
            tcpClient.sendMessage(tgssReq.toString(), true);
        }
    }

    /**
     * Returns what sendMessage reports, or false when no client exists yet. The PLAY request
     * carries no params, unlike sendStartTriviaGameWithCategory.
     */
    public boolean sendPlayToGameServer() {
        boolean sent = false;
        Logger.f(TAG, "(tcpClient != null) ? " + (tcpClient != null));
        if (tcpClient != null) {
            BaseSocketRequest bssRequest = new TriviaGameServerSocketRequest();
            bssRequest.setCommand(GameCommands.PLAY);
            sent = tcpClient.sendMessage(bssRequest.toString(), true);
        }
        return sent;
    }

    /**
     * Sends a parameterless READY request.
     */
    public void sendReadyToAnswerQuestions() {
        if (tcpClient != null) {
            BaseSocketRequest bssRequest = new TriviaGameServerSocketRequest();
            bssRequest.setCommand(GameCommands.READY);
            tcpClient.sendMessage(bssRequest.toString(), true);
        }
    }

    /**
     * userAnswerId must be an integer string: "2" is sent as index 2. A non-numeric id throws
     * NumberFormatException to the caller, because nothing here catches it.
     */
    public void sendAnswerToQuestion(String questionId, String userAnswerId) {
        if (tcpClient != null) {
            TriviaGameServerSocketRequestParams tgssRequestParams = new TriviaGameServerSocketRequestParams();
            tgssRequestParams.setQuestionId(questionId);
            tgssRequestParams.setUserSelectedAnswerIndex(Integer.parseInt(userAnswerId));
            BaseSocketRequest bssRequest = new TriviaGameServerSocketRequest();
            bssRequest.setCommand(GameCommands.ANS);
            bssRequest.setParams(tgssRequestParams);
            tcpClient.sendMessage(bssRequest.toString(), true);
        }
    }

    /**
     * END goes through the three-argument sendMessage with false, the same form used for PING and
     * PONG.
     */
    public void sendEndToFinishGame() {
        if (tcpClient != null) {
            BaseSocketRequest bssRequest = new TriviaGameServerSocketRequest();
            bssRequest.setCommand(GameCommands.END);
            tcpClient.sendMessage(bssRequest.toString(), true, false);
        }
    }

    /**
     * With stopTimer true the DROP goes through the three-argument send with false; otherwise it
     * uses the two-argument send. The server's surrender confirmation arrives as ERR and is
     * dropped there without a message.
     */
    public void sendDropToSurrenderGame(boolean stopTimer) {
        if (tcpClient != null) {
            BaseSocketRequest bssRequest = new TriviaGameServerSocketRequest();
            bssRequest.setCommand(GameCommands.DROP);
            if(stopTimer)
                tcpClient.sendMessage(bssRequest.toString(), true, false);
            else
                tcpClient.sendMessage(bssRequest.toString(), true);
        }
    }

    /**
     * Sends PLAY with the chosen category as its only param. The reply is handled by the PLAY case
     * in onProgressUpdate.
     */
    public void sendStartTriviaGameWithCategory(String triviaCategory) {
        if (tcpClient != null) {
            TriviaGameServerSocketRequestParams tgssRequestParams = new TriviaGameServerSocketRequestParams();
            tgssRequestParams.setCategory(triviaCategory);

            TriviaGameServerSocketRequest tgssReq = new TriviaGameServerSocketRequest();
            tgssReq.setCommand(GameCommands.PLAY);
            tgssReq.setParams(tgssRequestParams);

            Logger.f(TAG, "REQUEST: " + tgssReq.toString());
            tcpClient.sendMessage(tgssReq.toString(), true);
        }
    }

    /**
     * Requests the category list. The answer comes back as CATEG and is posted as
     * TCP_LOAD_CATEGORIES when it is non-empty.
     */
    public void categoriesListQuery() {
        if (tcpClient != null) {
            BaseSocketRequest bssRequest = new TriviaGameServerSocketRequest();
            bssRequest.setCommand(GameCommands.CATEG);
            tcpClient.sendMessage(bssRequest.toString(), true);
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so each PING is sent off the main thread. The
     * IllegalStateException catch covers scheduling on a timer that onPostExecute has already
     * cancelled.
     */
    private void startGameServerHeartbeatTimer() {
        Logger.f(TAG, "Sending PING to <" + connectionMode.name() + "> every within " + (SOCKET_HEARTBEAT_INTERVAL / 1000) + "seconds interval");
        if (pingTimer != null) {
            try {
                pingTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        sendGameServerHeartbeatPing();
                    }
                }, SOCKET_HEARTBEAT_INTERVAL, SOCKET_HEARTBEAT_INTERVAL);
            } catch (IllegalStateException ise) {
                Logger.e(TAG, ise);
            } catch (IllegalArgumentException iae) {
                Logger.e(TAG, iae);
            }
        }
    }

    /**
     * Sends a PING even when the previous one got no PONG, and only logs that case. The flag is
     * cleared before sending so that a PONG arriving afterwards sets it back to true.
     */
    private void sendGameServerHeartbeatPing() {
        if (tcpClient != null) {
            if (!hasAcknowledgedMostCurrentPing) {
                Logger.e(TAG, "Previous PING has not yet been ACKNOWLEDGED.. Retrying...");
            }
            Logger.f(TAG, "Initiating Ping to <" + connectionMode.name() + ">");

            hasAcknowledgedMostCurrentPing = false;

            BaseSocketRequest bssRequest = new MatchGameServerSocketRequest();
            bssRequest.setCommand(GameCommands.PING);
            tcpClient.sendMessage(bssRequest.toString(), true, false);
        }
    }

    /**
     * The parameter shadows the field of the same name. The only caller passes the field itself,
     * so both hold the same mode.
     */
    private void acknowledgeHeartbeatPong(GameConnectionManager.ConnectionModes connectionMode) {
        Logger.f(TAG, "Pong Acknowledged for <" + connectionMode.name() + ">");
        hasAcknowledgedMostCurrentPing = true;
    }
}
