// Stand-in for the Google Mobile Ads (AdMob) SDK's AdListener: the ad service's callbacks. Every
// callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdLeftApplication()
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdLoaded()
    {
    }
}
