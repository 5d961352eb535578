// Stand-in for the Facebook SDK's LoginButton (the sign-in service's button). A plain button reading
// "Log in with Facebook" (unless the layout gives a text); a tap signs in through LoginManager with
// the read permissions set on it, and the result goes to the callback registered on it (to none when
// none was, as a screen's CallbackManager gets only its own results).
package com.facebook.login.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button
{
    private List<String> readPermissions = new ArrayList<>();
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context)
    {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        if (TextUtils.isEmpty(getText())) {
            setText("Log in with Facebook");
        }
        setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                LoginManager.getInstance().registerCallback(callbackManager, callback);
                LoginManager.getInstance().logInWithReadPermissions(readPermissions);
            }
        });
    }

    public void setReadPermissions(List<String> permissions)
    {
        readPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        this.callbackManager = callbackManager;
        this.callback = callback;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }
}
