package com.syvotec.linxgames.services.socket.exceptions;

/**
 * Class:        BaseSocketResponseException.java
 * Package:      com.syvotec.linxgames.services.socket.exceptions
 * Description:  Thrown for more specific exceptions relative to the Socket Responses.
 */

public class BaseSocketResponseException extends Exception
{
    /**
     * The serialVersionUID is fixed so the serialized form stays compatible when this checked
     * exception class changes.
     */
    private static final long serialVersionUID = 1997753363232807010L;

    public BaseSocketResponseException() {}

    public BaseSocketResponseException(String message) {
            super(message);
    }

    public BaseSocketResponseException(Throwable cause) {
            super(cause);
    }

    public BaseSocketResponseException(String message, Throwable cause) {
            super(message, cause);
    }

}
