/*
 * Models a match response as a command name string plus match params, and turns the name into a
 * GameCommands constant only when getCommand is called, so a bad name is found then, not when the
 * object is filled.
 */
package com.syvotec.linxgames.services.socket.responses;

import com.syvotec.linxgames.services.socket.GameCommands;
import com.syvotec.linxgames.services.socket.responses.models.BaseSocketResponseParams;
import com.syvotec.linxgames.services.socket.responses.models.MatchGameServerSocketResponseParams;
import com.syvotec.linxgames.utilities.Logger;

/**
 * Class:        MatchGameServerSocketResponse.java
 * Package:      com.syvotec.linxgames.services.socket.responses
 * Description:  Response object related to Match services
 */

public class MatchGameServerSocketResponse extends BaseSocketResponse
{
    private static final String TAG = "MatchGameServerSocketResponse";

    private String                              command;
    private MatchGameServerSocketResponseParams params;


    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public GameCommands getCommand() {
        GameCommands theCommand = null;
        try {
            // valueOf needs an exact, case-sensitive constant name: an unknown or differently
            // cased name throws IllegalArgumentException, and a null command throws
            // NullPointerException, which the general Exception branch catches; both are logged
            // and leave theCommand null.
            theCommand = GameCommands.valueOf(this.command);
        }
        catch(IllegalArgumentException e) {
            Logger.e(TAG, e);
        } catch(Exception e) {
            Logger.e(TAG, e);
        }
        return theCommand;
    }

    public BaseSocketResponseParams getParams() {
        return this.params;
    }
}
