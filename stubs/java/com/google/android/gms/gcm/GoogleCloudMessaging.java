// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (the push service): only the scope
// under which InstanceID hands out push tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
