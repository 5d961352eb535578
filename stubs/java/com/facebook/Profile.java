// Stand-in for the Facebook SDK's Profile (the sign-in service's signed-in user). The current one is
// kept in the stand-in's SharedPreferences (see FacebookSdk).
package com.facebook;

import android.content.SharedPreferences;

public final class Profile
{
    private static volatile Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile()
    {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile)
    {
        currentProfile = profile;
        final SharedPreferences prefs = FacebookSdk.getPrefs();
        if (prefs != null) {
            if (profile == null) {
                prefs.edit().remove("profile_id").remove("profile_name").commit();
            } else {
                prefs.edit().putString("profile_id", profile.id).putString("profile_name", profile.name).commit();
            }
        }
    }

    static synchronized void loadCurrentProfile(SharedPreferences prefs)
    {
        final String id = prefs.getString("profile_id", null);
        currentProfile = id == null ? null : new Profile(id, prefs.getString("profile_name", null));
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    // The first word of the name.
    public String getFirstName()
    {
        // Unlike the SDK's Profile, which stores the first name apart from the full name, this
        // stub takes it from the name, so a one-word name gives that whole word.
        return name == null ? null : name.trim().split("\\s+", 2)[0];
    }

    @Override
    public String toString()
    {
        return "{Profile id:" + id + " name:" + name + "}";
    }
}
