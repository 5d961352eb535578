package com.syvotec.linxgames.services.socket.exceptions;

/**
 * Class:        BaseSocketRequestException.java
 * Package:      com.syvotec.linxgames.services.socket.exceptions
 * Description:  Thrown for more specific exceptions relative to the Socket Requests.
 */

public class BaseSocketRequestException extends Exception
{
    /**
     * The serialVersionUID is fixed so the serialized form stays compatible when this checked
     * exception class changes.
     */
    private static final long serialVersionUID = 1997753363232807009L;

    public BaseSocketRequestException() {}

    public BaseSocketRequestException(String message) {
            super(message);
    }

    public BaseSocketRequestException(Throwable cause) {
            super(cause);
    }

    public BaseSocketRequestException(String message, Throwable cause) {
            super(message, cause);
    }

}
