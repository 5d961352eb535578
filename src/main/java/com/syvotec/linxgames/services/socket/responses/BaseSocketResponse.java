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
     * The string comes from a Gson round trip through the base params type rather than from the
     * subclass's own fields.
     */
    @Override
    public String toString() {

        Gson gson = new Gson();

        String jsonString = gson.toJson(this);
        BaseSocketResponseParams BaseSocketResponseParams = gson.fromJson(jsonString, BaseSocketResponseParams.class);

        return gson.toJson(BaseSocketResponseParams);
    }
}
