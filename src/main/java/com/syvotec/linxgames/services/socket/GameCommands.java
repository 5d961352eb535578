package com.syvotec.linxgames.services.socket;

/**
 * Server commands are read into these constants by name through Gson.
 */
public enum
GameCommands {
    START,
    PLAY,
    WAIT,   // Response sent while waiting for other users
    ACK,    // Command indicating to server that wait is acknowledged
    AUTH,
    READY,
    RUN,
    ANS,
    RES,
    MRES,
    END,
    AUTHOK,  //from server
    AUTHERR,  //from server
    ERR,
    DROP,
    CATEG,
    PING,
    PONG
}
