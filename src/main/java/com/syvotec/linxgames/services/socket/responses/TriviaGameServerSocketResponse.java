package com.syvotec.linxgames.services.socket.responses;

import com.syvotec.linxgames.services.socket.GameCommands;
import com.syvotec.linxgames.services.socket.responses.models.BaseSocketResponseParams;
import com.syvotec.linxgames.services.socket.responses.models.TriviaGameServerSocketResponseParams;
import com.syvotec.linxgames.utilities.Logger;

/**
 * Class:        TriviaGameServerSocketResponse.java
 * Package:      com.syvotec.linxgames.services.socket.responses
 * Description:  Response object related to trivia services
 */

public class TriviaGameServerSocketResponse extends BaseSocketResponse
{
    private static final String TAG = "TriviaGameServerSocketResponse";

    private String                              command;
    private TriviaGameServerSocketResponseParams params;


    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public GameCommands getCommand() {
        GameCommands theCommand = null;
        try {
            // An unknown or missing command name is logged and gives null, so callers must check
            // for null.
            theCommand = GameCommands.valueOf(this.command);
        }
        catch(IllegalArgumentException | NullPointerException e) {
            Logger.e(TAG, e);
        }
        return theCommand;
    }

    /**
     * This is null when the response carried no params.
     */
    public BaseSocketResponseParams getParams() {
        return this.params;
    }
}
