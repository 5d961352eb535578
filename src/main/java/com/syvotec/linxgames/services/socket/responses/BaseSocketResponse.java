package com.syvotec.linxgames.services.socket.responses;

import com.google.gson.Gson;
import com.syvotec.linxgames.services.socket.GameCommands;
import com.syvotec.linxgames.services.socket.responses.models.BaseSocketResponseParams;

/**
 * Class:        BaseSocketResponse
 * Package:      com.syvotec.linxgames.services.socket.responses;
 * Description:  class for incoming socket responses.
 */

public abstract class BaseSocketResponse
{
    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public abstract GameCommands getCommand();
    /**
     * Subclasses return their own params type, which is null when the response JSON had no params.
     */
    public abstract BaseSocketResponseParams getParams();


    /**
     * The string is the JSON of the subclass's own fields, its command and params.
     */
    @Override
    public String toString() {

        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
