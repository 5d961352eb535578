/*
 * Carries the one parameter of a match request, an auth string, which Gson writes under the key
 * authstr when the enclosing request is turned into JSON.
 */
package com.syvotec.linxgames.services.socket.requests.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class:        MatchGameServerSocketRequestParams
 * Package:      com.syvotec.linxgames.services.socket.requests.models
 * Description:  Defines params for match socket requests.
 */

public class MatchGameServerSocketRequestParams extends BaseSocketRequestParams
{

    /*==================================================================================================================
                                                    VARIABLES
    ==================================================================================================================*/


    @SerializedName("authstr")
    private String          authStr;


    /*==================================================================================================================
                                                    PUBLIC METHODS
    ==================================================================================================================*/

    public void setAuthStr(String authStr) {
        // If this is never called, authStr stays null and Gson by default leaves it out, so the
        // params become an empty object {}.
        this.authStr = authStr;
    }
}
