// Stand-in for the Google Mobile Ads (AdMob) SDK's InterstitialAd: the ad service. No ad is fetched
// or drawn; show() acts as a full-screen ad that the user opened and closed, telling the listener on
// the main looper.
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

    public void show()
    {
        Log.d(TAG, "show <adUnitId> " + adUnitId);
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
