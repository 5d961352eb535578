// Stand-in for the Facebook SDK's AccessTokenTracker (the sign-in service). A tracker tracks from its
// construction until stopTracking; each change of the current token is told to it on the thread that
// made the change.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker
{
    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    public AccessTokenTracker()
    {
        synchronized (TRACKERS) {
            TRACKERS.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking()
    {
        synchronized (TRACKERS) {
            TRACKERS.remove(this);
        }
    }

    static void notifyCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
    {
        final List<AccessTokenTracker> trackers;
        synchronized (TRACKERS) {
            trackers = new ArrayList<>(TRACKERS);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
