/*
 * Holds a trivia request as a command name plus trivia params, written as JSON by the inherited
 * toString under the keys command and params.
 */
package com.syvotec.linxgames.services.socket.requests;

import com.syvotec.linxgames.services.socket.GameCommands;
import com.syvotec.linxgames.services.socket.exceptions.BaseSocketRequestException;
import com.syvotec.linxgames.services.socket.requests.models.BaseSocketRequestParams;
import com.syvotec.linxgames.services.socket.requests.models.TriviaGameServerSocketRequestParams;

/**
 * Class:        TriviaGameServerSocketRequest.java
 * Package:      com.syvotec.linxgames.services.socket.requests
 * Description:  sub class of BaseSocketRequest. Defines all request objects related to trivia service.
 */

public class TriviaGameServerSocketRequest extends BaseSocketRequest
{
    /**
     * Keeps the enum constant's name, not the constant, so the JSON value is plain text.
     */
    private String									command;
    private TriviaGameServerSocketRequestParams 	params;

    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public void setCommand(GameCommands gameCommand) {
        // gameCommand must not be null, since name() on null throws NullPointerException.
        this.command = gameCommand.name();
    }

    public void setParams(BaseSocketRequestParams socketRequestParams) {
        // Params of another subclass, or null (instanceof is false for null), leave params
        // unchanged; the exception below is thrown and caught here, so the caller sees no error,
        // only a printed stack trace.
        if(socketRequestParams instanceof TriviaGameServerSocketRequestParams) {
            this.params = (TriviaGameServerSocketRequestParams) socketRequestParams;
        } else {
            try {
                throw new BaseSocketRequestException("Invalid SocketRequestParams");
            } catch (BaseSocketRequestException e) {
                e.printStackTrace();
            }
        }
    }

}
