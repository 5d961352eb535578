// Stand-in for the Facebook SDK's AccessToken (the sign-in service's session). The token of a
// stand-in sign-in is "fb-standin:<fbId>:<name>"; the current one is kept in the stand-in's
// SharedPreferences (see FacebookSdk) and every change is told to the tracking AccessTokenTrackers.
package com.facebook;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps one process-wide current token; setCurrentAccessToken saves it to FacebookSdk's
 * preferences and tells trackers on the calling thread, where the SDK uses a broadcast.
 */
public final class AccessToken
{
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    /**
     * Checks nothing: null permissions throw and a null expiry stays null, where the SDK rejects
     * an empty token, app or user id, reads null permissions as none and uses a default expiry.
     */
    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, Date expires)
    {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        final AccessToken oldAccessToken;
        synchronized (AccessToken.class) {
            oldAccessToken = currentAccessToken;
            currentAccessToken = accessToken;
            final SharedPreferences prefs = FacebookSdk.getPrefs();
            if (prefs != null) {
                if (accessToken == null) {
                    prefs.edit().remove("token").remove("application_id").remove("user_id")
                         .remove("permissions").remove("expires").commit();
                } else {
                    prefs.edit().putString("token", accessToken.token)
                         .putString("application_id", accessToken.applicationId)
                         .putString("user_id", accessToken.userId)
                         .putString("permissions", TextUtils.join(",", accessToken.permissions))
                         .putLong("expires", accessToken.expires.getTime()).commit();
                }
            }
        }
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyCurrentAccessTokenChanged(oldAccessToken, accessToken);
        }
    }

    static synchronized void loadCurrentAccessToken(SharedPreferences prefs)
    {
        final String token = prefs.getString("token", null);
        final String permissions = prefs.getString("permissions", "");
        currentAccessToken = token == null ? null : new AccessToken(token, prefs.getString("application_id", null),
                prefs.getString("user_id", null),
                TextUtils.isEmpty(permissions) ? Collections.<String>emptySet() : Arrays.asList(permissions.split(",")),
                new Date(prefs.getLong("expires", 0)));
    }

    public String getToken()
    {
        return token;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getUserId()
    {
        return userId;
    }

    public Date getExpires()
    {
        return expires;
    }

    Set<String> getPermissions()
    {
        return permissions;
    }

    @Override
    public String toString()
    {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + " expires:" + expires + "}";
    }
}
