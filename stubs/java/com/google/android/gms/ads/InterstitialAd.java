// Stand-in for the Google Mobile Ads (AdMob) SDK's InterstitialAd: the ad service. No ad is fetched
// or drawn: loadAd() has the ad loaded at once, and show() acts as a full-screen ad that the user
// opened and closed, each telling the listener on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd
{
    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    // The stand-in draws nothing, so it keeps no context.
    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request)
    {
        Log.d(TAG, "loadAd <adUnitId> " + adUnitId + " <testDevices> " + request.testDevices);
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    // True from a load until the ad is shown.
    public boolean isLoaded()
    {
        return loaded;
    }

    public void show()
    {
        Log.d(TAG, "show <adUnitId> " + adUnitId);
        loaded = false;
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                if (listener != null) {
                    listener.onAdOpened();
                    listener.onAdClosed();
                }
            }
        });
    }
}
