package com.syvotec.linxgames.services.socket.requests.models;

/**
 * Class:        BaseSocketRequestParams
 * Package:      com.syvotec.linxgames.services.socket.requests.models
 * Description:  Base class for all request parameter classes
 */

public class BaseSocketRequestParams {

    /*==================================================================================================================
                                                    CONSTRUCTORS
    ==================================================================================================================*/

    public BaseSocketRequestParams() {}

}
