// Stand-in for the Facebook SDK's CallbackManager (the sign-in service). The stand-in signs in without
// a login activity, so no activity result belongs to it; LoginButton delivers the result itself.
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager()
            {
                @Override public boolean onActivityResult(int requestCode, int resultCode, Intent data)
                {
                    return false;
                }
            };
        }
    }
}
