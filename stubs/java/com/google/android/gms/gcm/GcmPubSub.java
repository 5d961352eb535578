// Stand-in for Google Cloud Messaging's GcmPubSub (the push service's topics). A subscription is kept
// in the stand-in's own SharedPreferences ("gcm_standin", string set "topics|<token>"); no server is
// told.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub
{
    private static final String PREFS_NAME = "gcm_standin";

    private final Context context;

    private GcmPubSub(Context context)
    {
        this.context = context;
    }

    public static GcmPubSub getInstance(Context context)
    {
        return new GcmPubSub(context.getApplicationContext());
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException
    {
        if (topic == null || !topic.startsWith("/topics/")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final Set<String> topics = new HashSet<>(prefs.getStringSet("topics|" + registrationToken, new HashSet<String>()));
        topics.add(topic);
        if (!prefs.edit().putStringSet("topics|" + registrationToken, topics).commit()) {
            throw new IOException("Subscription to " + topic + " not stored");
        }
    }
}
