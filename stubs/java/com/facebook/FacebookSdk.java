// Stand-in for the Facebook SDK's FacebookSdk (the sign-in service). sdkInitialize keeps the
// application context, reads the app id from the manifest's "com.facebook.sdk.ApplicationId"
// meta-data and loads the signed-in user (token and profile) kept in the stand-in's own
// SharedPreferences ("facebook_standin"), so a session outlives the process. The user that a sign-in
// signs in is the setting "facebook.user" ("<fbId>:<name>:<email>"). No network.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk
{
    private static final String PREFS_NAME = "facebook_standin";

    private static volatile Context applicationContext;
    private static volatile String applicationId;

    private FacebookSdk()
    {
    }

    public static synchronized void sdkInitialize(Context context)
    {
        applicationContext = context.getApplicationContext();
        try {
            final ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            final Object id = info.metaData != null ? info.metaData.get("com.facebook.sdk.ApplicationId") : null;
            applicationId = id != null ? String.valueOf(id) : null;
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        final SharedPreferences prefs = getPrefs();
        AccessToken.loadCurrentAccessToken(prefs);
        Profile.loadCurrentProfile(prefs);
    }

    public static String getApplicationId()
    {
        return applicationId;
    }

    // The user that a sign-in signs in, from the setting "facebook.user": {fbId, name, email}.
    public static String[] getSettingUser()
    {
        return System.getProperty("facebook.user", "100001:Alex Reyes:alex@example.com").split(":", 3);
    }

    // Null before sdkInitialize: the session is then kept in memory only.
    static SharedPreferences getPrefs()
    {
        final Context context = applicationContext;
        return context != null ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
    }
}
