// Stand-in for the Facebook SDK's FacebookException (the sign-in service's error).
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message)
    {
        super(message);
    }
}
