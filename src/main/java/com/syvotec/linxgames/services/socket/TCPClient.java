package com.syvotec.linxgames.services.socket;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.utilities.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Wraps one socket connection. run() blocks while it reads, so it has to be called on a worker
 * thread. Every state change and error is posted to mHandler as a Message whose what is one of the
 * TCP_* codes.
 */
public class TCPClient {

    public static final String TAG = "TCPClient";
    public static final String INTENT_KEY_TCP_ERROR = "intent_key_tcp_error";

    /**
     * These are the Message.what codes posted to mHandler, and status holds one of them at any
     * time.
     */
    public static final int TCP_CONNECTING = 0;
    public static final int TCP_SENDING = 1;
    public static final int TCP_SENT = 2;
    public static final int TCP_ERROR = 3;
    public static final int TCP_AUTH = 4;
    public static final int TCP_CLOSE = 5;
    public static final int TCP_RECV_MSG = 6;
    public static final int TCP_START_MATCH = 7;
    public static final int TCP_START_GAME_READY = 8;
    public static final int TCP_CONNECTED = 9;
    public static final int TCP_DISCONNECTED = 10;
    public static final int TCP_LOAD_QUESTIONS = 11;
    public static final int TCP_RUN_QUESTION = 12;
    public static final int TCP_VERIFY_ANSWER = 13;
    public static final int TCP_END_SCORE_RESULT = 14;
    public static final int TCP_LOAD_CATEGORIES = 15;
    public static final int TCP_BROADCAST_FINAL_SELECTED_CATEGORY = 16;
    public static final int TCP_GAME_SERVER_AUTHORIZED = 17;
    /**
     * Milliseconds. After 45 s of countdown without a completed frame, the client is stopped and
     * ERR_SOCKTOUT is posted.
     */
    private static final int SOCKET_TIMEOUT = 45000;
    private CountDownTimer timer;
    private int status = TCPClient.TCP_CLOSE;

    private GameConnectionManager.ConnectionModes connectionMode;
    private MessageCallback listener = null;
    private String ipNumber;
    private int ipPort;

    private volatile boolean mRun = false;

    PrintWriter out;
    ByteArrayOutputStream byteArrayOutputStream;

    private final Handler mHandler;

    /**
     * Constructor of the class. The listener receives the messages sent by the server
     */
    public TCPClient(Handler mHandler, GameConnectionManager.ConnectionModes connectionMode, String ipNumber, int ipPort, MessageCallback listener) {
        this.connectionMode = connectionMode;
        this.listener = listener;
        this.ipNumber = ipNumber;
        this.ipPort = ipPort;

        this.mHandler = mHandler;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean sendMessage(String message, boolean frame) {
        return this.sendMessage(message, frame, true);
    }

    /**
     * Sends the message entered by client to the server
     *
     * @param message text entered by client
     */
    public boolean sendMessage(String message, boolean frame, boolean restartTimer) {
        boolean sent = false;
        // PrintWriter hides IOExceptions, so checkError() is the only way to see a failed earlier
        // write. It also flushes.
        if (out != null && !out.checkError()) {

            if (frame) {
                // Framing example: "auth" becomes "4:auth,". The prefix is String.length(), so it
                // counts UTF-16 chars, not bytes.
                message = message.length() + ":" + message + ",";
            }
            out.print(message);
            out.flush();

            mHandler.sendEmptyMessage(TCP_SENDING);
            Logger.f(TAG, "Sent Message: " + message);
            //restart timer when sending messages
            if (restartTimer) {
                restartSocketTimer();
            } else {
                stopSocketTimer();
            }
            sent = true;
        } else {
            Logger.f(TAG, "Sent Message: <out != null> " + (out != null) + " <!out.checkError()> " + (out != null && !out.checkError()) + " <status> " + status);
            Logger.e(TAG, "CONNECTING / DISCONNECTED ? Unable to send <message> " + message + " isRunning ? " + isRunning());
            // The error is posted only while run() is still looping. After stopClient() a failed
            // send is just logged.
            if (isRunning()) {
                String errorMsg = "Failed to load game. Please try again.";
                if (CoreApplication.DEBUGGABLE) {
                    errorMsg += " Unable to send command";
                }
                sendErrorToHandler(new TCPError(TCPError.ERROR_CODE.ERR_SOCKTOUT, errorMsg));
                stopSocketTimer();
            }
        }

        return sent;
    }

    /**
     * Close the connection and release the members
     */
    public void stopClient() {

        Logger.f(TAG, "Mode: <" + connectionMode.name() + "> Client stopped!");

        // Clearing mRun ends the read loop within about one 10 ms read wait and one 10 ms sleep,
        // and the socket is then closed in run()'s finally block.
        mRun = false;

        if (timer != null) {
            timer.cancel();
        }
        status = TCP_DISCONNECTED;
        mHandler.sendEmptyMessage(TCP_DISCONNECTED);
    }

    /**
     * Returns only after stopClient() clears mRun, the server closes the connection or an exception
     * ends it, and every exit is reported through the Handler (a close by the server as the
     * TCP_CLOSE that ConnectionTask posts). Only GAME_SERVER connections start the connect
     * timeout.
     */
    public void run() {
        mRun = true;

        if (connectionMode == GameConnectionManager.ConnectionModes.GAME_SERVER) {
            //connecting to game server, start timer to timeout connection
            startSocketTimer();
        }

        try {
            InetAddress serverAddr = InetAddress.getByName(ipNumber);

            Logger.f(TAG, "Connecting to <" + ipNumber + "> Port<" + ipPort + ">");

            Socket socket = null;
            BufferedWriter bw;
            status = TCP_CONNECTING;

            Message msg = new Message();
            msg.what = TCP_CONNECTING;
            msg.obj = connectionMode;
            mHandler.sendMessage(msg);

            try {
                //create a socket to make the connection with the server
                socket = new Socket(serverAddr, ipPort);
                socket.setKeepAlive(true);
                // A read waits at most 10 ms for data, so the loop below still sees mRun turn false.
                socket.setSoTimeout(10);
                //sends the message to the server
                bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                out = new PrintWriter(bw, true);

                Logger.f(TAG, "Created socket successfully");

                //receives the message which the server sends back
                byte[] buffer = new byte[1024];
                InputStream instream = socket.getInputStream();
                String response;
                // Holds the bytes read but not parsed yet: the start of a frame, or of a character,
                // that a later read completes.
                byteArrayOutputStream = new ByteArrayOutputStream(1024);

                status = TCP_CONNECTED;
                msg = new Message();
                msg.what = TCP_CONNECTED;
                msg.obj = connectionMode;
                mHandler.sendMessage(msg);
                //in this while the client listens for the messages sent by the server
                while (mRun) {
                    // Each read returns at most 1024 bytes, or -1 once the server has closed the
                    // connection. With nothing to read it times out, and the loop sleeps and reads
                    // again.
                    do {
                        int bytesRead;
                        try {
                            bytesRead = instream.read(buffer);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        if (bytesRead == -1) {
                            //end of socket stream: the loop ends and the socket is closed below
                            mRun = false;
                            break;
                        }

                        byteArrayOutputStream.write(buffer, 0, bytesRead);

                        // The bytes kept from earlier reads are decoded together with this chunk,
                        // so a frame or a character split between reads arrives whole.
                        response = byteArrayOutputStream.toString("UTF-8");
                        String received = response;

                        Logger.f(TAG, "socket <response> " + response);

                        if (response != null && listener != null) {
                            //split the response into frames of the form <length>:<payload>,
                            while (response.length() > 0) {
                                // Removes whitespace between frames and before a length prefix.
                                response = response.trim();
                                int firstColon = response.indexOf(":");
                                if (firstColon == -1) {
                                    // nothing but whitespace, or a length whose ":" comes later
                                    break;
                                }
                                String commandLength = response.substring(0, firstColon);

                                int cLen = 0;
                                try {
                                    // A non-numeric prefix leaves cLen at 0, so an empty command
                                    // is delivered.
                                    cLen = Integer.parseInt(commandLength);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (response.length() < firstColon + 1 + cLen + 1) {
                                    // the frame and its "," end in a later read
                                    break;
                                }
                                String command = response.substring(firstColon + 1, firstColon + 1 + cLen);
                                listener.callbackMessageReceiver(command);
                                //we got and processed 1 complete command, stop socket timer
                                stopSocketTimer();
                                response = response.substring(firstColon + 1 + cLen + 1, response.length());
                            }
                            // Only the bytes of what was not parsed stay for the next read.
                            int parsed = received.substring(0, received.lastIndexOf(response)).getBytes("UTF-8").length;
                            byte[] bytes = byteArrayOutputStream.toByteArray();
                            byteArrayOutputStream.reset();
                            byteArrayOutputStream.write(bytes, parsed, bytes.length - parsed);
                        }

                    } while (instream.available() > 0);
                    //sleep thread for other tasks
                    try {
                        // The 10 ms pause keeps the polling loop from spinning a CPU core.
                        Thread.sleep(10);
                    } catch (Exception exception) {
                    }
                }
            } catch (UnknownHostException e) {
                sendErrorToHandler(new TCPError(TCPError.ERROR_CODE.ERR_UHE, ""));
                Logger.e(TAG, "Mode:<" + connectionMode.name() + ".." + TCPError.ERROR_CODE.ERR_UHE + "> Error: " + e.getMessage());
            } catch (SocketTimeoutException e) {
                sendErrorToHandler(new TCPError(TCPError.ERROR_CODE.ERR_SOCKTOUT, ""));
                Logger.e(TAG, "Mode:<" + connectionMode.name() + ".." + TCPError.ERROR_CODE.ERR_SOCKTOUT + "> Error: " + e.getMessage());
            } catch (SocketException e) {
                sendErrorToHandler(new TCPError(TCPError.ERROR_CODE.ERR_SOCK, ""));
                Logger.e(TAG, "Mode:<" + connectionMode.name() + ".." + TCPError.ERROR_CODE.ERR_SOCK + "> Error: " + e.getMessage());
            } catch (IOException e) {
                sendErrorToHandler(new TCPError(TCPError.ERROR_CODE.ERR_IO, ""));
                Logger.e(TAG, "Mode:<" + connectionMode.name() + ".." + TCPError.ERROR_CODE.ERR_IO + "> Error: " + e.getMessage());
            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                // after it is closed, which means a new socket instance has to be created.
                stopSocketTimer();
                Logger.f(TAG, "Closing Socket... Mode:<" + connectionMode.name() + ">");
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Unable to close socket... Error: " + e.getMessage());
                    }
                }

            }

        } catch (Exception e) {
            // An unresolvable host from getByName lands here and is reported as ERROR, not
            // ERR_UHE.
            Logger.e(TAG, "Mode:<" + connectionMode.name() + "> Exception: ", e);
            sendErrorToHandler(new TCPError(TCPError.ERROR_CODE.ERROR, ""));
        }
    }

    /**
     * Sets status to TCP_ERROR and passes the error along as msg.obj.
     */
    private void sendErrorToHandler(TCPError error) {
        status = TCP_ERROR;
        Logger.f(TAG, "Sending Error to Handler");
        Message msg = new Message();
        msg.what = TCP_ERROR;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }

    public boolean isRunning() {
        return mRun;
    }

    //Receives every complete message sent by the server
    public interface MessageCallback {
        public void callbackMessageReceiver(String message);
    }

    /**
     * The CountDownTimer is created and started on the Handler's thread. It is created only once
     * and reused by every later start and restart.
     */
    private void startSocketTimer() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int tick = 500;
                if (timer == null) {
                    timer = new CountDownTimer(SOCKET_TIMEOUT, tick) {
                        @Override
                        public void onTick(long l) {
                            Logger.f(TAG + "1", "Seconds before socket timeout: " + l / 1000);
                        }

                        @Override
                        public void onFinish() {
                            Logger.f(TAG, "Should fire socket timeout");
                            //stop the client if it is still running
                            if (isRunning()) {
                                Logger.f(TAG, "socket timed out, stopping client");
                                stopClient();
                            }
                            status = TCP_ERROR;
                            Message msg = new Message();
                            msg.what = TCP_ERROR;
                            msg.obj = new TCPError(TCPError.ERROR_CODE.ERR_SOCKTOUT, "Socket Timed Out");
                            mHandler.sendMessage(msg);
                        }
                    };
                }
                timer.start();
            }
        });
    }

    public void stopSocketTimer() {
        Logger.f(TAG, "stopping timer...");
        // Posting keeps stops and restarts in order with startSocketTimer() on the Handler's
        // thread. A stop that runs before the timer exists does nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    Logger.f(TAG, "stop timer");
                    timer.cancel();
                }
            }
        });
    }

    public void restartSocketTimer() {
        Logger.f(TAG, "restarting timer...");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing until startSocketTimer() has created the timer, so connections
                // other than GAME_SERVER never time out.
                if (timer != null) {
                    Logger.f(TAG, "restart timer");
                    timer.cancel();
                    timer.start();
                }
            }
        });
    }
}
