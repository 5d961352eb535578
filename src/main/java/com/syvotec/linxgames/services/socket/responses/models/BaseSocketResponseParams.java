/*
 * Gives response params a toString that writes the runtime subclass's fields as JSON, using the
 * @SerializedName keys where present.
 */
package com.syvotec.linxgames.services.socket.responses.models;

import com.google.gson.Gson;

/**
 * Class:        BaseSocketResponseParams
 * Package:      com.syvotec.linxgames.services.socket.responses.models
 * Description:  Class for socket response paramaters
 */

  public class BaseSocketResponseParams
{
    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

        @Override
        public String toString() {
        // A new Gson is made on each call; by its defaults, null fields are left out of the text.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
