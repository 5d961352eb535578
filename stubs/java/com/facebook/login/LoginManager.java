// Stand-in for the Facebook SDK's LoginManager (the sign-in service). A sign-in signs in the user
// that the setting "facebook.user" names ("<fbId>:<name>:<email>", see FacebookSdk) without asking:
// it sets the current access token "fb-standin:<fbId>:<name>" (expiring in 60 days, with the asked
// read permissions) and profile, then tells the registered callback on the main looper. logOut
// signs out.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Date;

public class LoginManager
{
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager()
    {
    }

    public static synchronized LoginManager getInstance()
    {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Collection<String> permissions)
    {
        final FacebookCallback<LoginResult> loginCallback = callback;
        final String[] user = FacebookSdk.getSettingUser();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (user.length < 2 || TextUtils.isEmpty(user[0]) || TextUtils.isEmpty(user[1])) {
            mainHandler.post(new Runnable()
            {
                @Override public void run()
                {
                    if (loginCallback != null) {
                        loginCallback.onError(new FacebookException("facebook.user is not <fbId>:<name>:<email>"));
                    }
                }
            });
            return;
        }

        final AccessToken accessToken = new AccessToken("fb-standin:" + user[0] + ":" + user[1],
                FacebookSdk.getApplicationId(), user[0], permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(accessToken);
        Profile.setCurrentProfile(new Profile(user[0], user[1]));
        mainHandler.post(new Runnable()
        {
            @Override public void run()
            {
                if (loginCallback != null) {
                    loginCallback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
