/*
 * Holds a match request as a command name plus match params, for the inherited toString to write
 * as JSON, for example {"command":"NAME","params":{"authstr":"abc"}}, where the field names become
 * the keys.
 */
package com.syvotec.linxgames.services.socket.requests;

import com.syvotec.linxgames.services.socket.GameCommands;
import com.syvotec.linxgames.services.socket.exceptions.BaseSocketRequestException;
import com.syvotec.linxgames.services.socket.requests.models.BaseSocketRequestParams;
import com.syvotec.linxgames.services.socket.requests.models.MatchGameServerSocketRequestParams;

/**
 * Class:        MatchGameServerSocketRequest.java
 * Package:      com.syvotec.linxgames.services.socket.requests
 * Description:  sub class of BaseSocketRequest. Defines all request objects related to Match service.
 */

public class MatchGameServerSocketRequest extends BaseSocketRequest
{
    /**
     * Keeps the enum constant's name, not the constant, so the JSON value is plain text.
     */
    private String									command;
    private MatchGameServerSocketRequestParams 		params;

    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public void setCommand(GameCommands command) {
        // command must not be null, since name() on null throws NullPointerException.
        this.command = command.name();
    }

    public void setParams(BaseSocketRequestParams socketRequestParams) {
        // Params of another subclass, or null (instanceof is false for null), leave params
        // unchanged; the exception below is thrown and caught at once, so the caller gets no
        // error, only a printed stack trace.
        if(socketRequestParams instanceof MatchGameServerSocketRequestParams) {
            this.params = (MatchGameServerSocketRequestParams) socketRequestParams;
        } else {
            try {
                throw new BaseSocketRequestException("Invalid SocketRequestParams");
            } catch (BaseSocketRequestException e) {
                e.printStackTrace();
            }
        }
    }

}
