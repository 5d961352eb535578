/*
 * Gives every socket request one shape: a subclass takes a game command and a params object
 * through the two setters, and toString turns its fields into the JSON text of the request.
 */
package com.syvotec.linxgames.services.socket.requests;

import com.google.gson.Gson;
import com.syvotec.linxgames.services.socket.GameCommands;
import com.syvotec.linxgames.services.socket.requests.models.BaseSocketRequestParams;

/**
 * Class:        BaseSocketRequest.java
 * Package:      com.syvotec.linxgames.services.socket.requests
 * Description:  Defines base class for all socket requests.
 */
public abstract class BaseSocketRequest
{
    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public abstract void setCommand(GameCommands command);
    public abstract void setParams(BaseSocketRequestParams socketRequestParams);

    /**
     * Gson reads the runtime class, so the JSON holds the subclass's command and params fields,
     * and with Gson's defaults any field still null is left out.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
