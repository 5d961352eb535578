// Stand-in for Google Instance ID's InstanceID (the push service's registration). getToken gives a
// token generated once per install (a UUID) for each sender and scope, kept in the stand-in's own
// SharedPreferences ("iid_standin", key "token|<authorizedEntity>|<scope>").
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private static final String PREFS_NAME = "iid_standin";

    private final Context context;

    private InstanceID(Context context)
    {
        this.context = context;
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        synchronized (InstanceID.class) {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final String key = "token|" + authorizedEntity + "|" + scope;
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                if (!prefs.edit().putString(key, token).commit()) {
                    throw new IOException("Token not stored");
                }
            }
            return token;
        }
    }
}
