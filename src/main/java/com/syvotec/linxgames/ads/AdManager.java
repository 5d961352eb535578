/*
 * Keeps one shared AdMob interstitial ad and a count of watchable video ads. The first getInstance
 * call builds the instance, which creates the ad, installs a logging listener and starts a load;
 * later calls return that same object. Callers may add their own listener with setAdListener,
 * check canShowInterstitialAds, then call showInterstitialAds, and closing an ad starts loading
 * the next one. The video count lives in a field that is written to app preferences through
 * CoreApplication.
 */
package com.syvotec.linxgames.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.utilities.Logger;

// This class holds the Google AdMob non-banner Ad logic.
public class AdManager {
	private static final String TAG = "AdManager";
	public static enum AdTypes {
		UNITY,
		ADMOB
	}
	private static final String PREF_KEY_VID_ADS_AVAILABLE = "vid_ads_available";
	
	private static AdManager instance;
	private Activity activity;
	private InterstitialAd mInterstitialAd;
	private int vidAdsAvailable = Constants.MAX_DEFAULT_WATCH_VIDEOS_COUNT_PER_USER;
	
	/**
	 * Not synchronized; the activity argument is used only on the first call, and later calls
	 * return the instance bound to that first activity.
	 */
	public static AdManager getInstance(Activity activity){
		if(instance == null){
			instance = new AdManager(activity);
		}
		
		return instance;
	}
	
	private AdManager(){}
	
	private AdManager(Activity activity){
		this.activity = activity;
		setupInterstitialAd();
	}
	
	/**
	 * Replaces any previous ad object, so a listener set earlier is dropped and only the base
	 * logging listener remains until setAdListener is called again.
	 */
	public void setupInterstitialAd(){
		mInterstitialAd = new InterstitialAd(activity);
	    mInterstitialAd.setAdUnitId(activity.getString(R.string.ads_admob_unit_id));
	    setAdListener(null);
	    requestNewInterstitialAd();
	} 
	
	/**
	 * Wraps the caller's listener so logging, and the reload on close, run first; passing null
	 * gives that base behaviour alone. Each call replaces the wrapper set before.
	 */
	public void setAdListener(final AdListener adListener){
		AdListener baseAdListener = new AdListener(){
		    @Override
		    public void onAdClosed() {
		        super.onAdClosed();
		        Logger.d(TAG+"-video", "onAdClosed");
		        requestNewInterstitialAd();
		        if(adListener != null){
		        	adListener.onAdClosed();
		        }
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		        super.onAdFailedToLoad(errorCode);
		        Logger.e(TAG+"-video", "onAdFailedToLoad errorCode: "+errorCode);
		        // The four known codes fall through to a plain break, and any other code is logged
		        // as unknown; either way the failure is forwarded to the caller's listener.
		        switch(errorCode){
		            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		                // Something happened internally; for instance, an invalid response was received from the ad server.
		            case AdRequest.ERROR_CODE_INVALID_REQUEST:
		                // The ad request was invalid; for instance, the ad unit ID was incorrect.
		            case AdRequest.ERROR_CODE_NETWORK_ERROR:
		                // The ad request was unsuccessful due to network connectivity.
		            case AdRequest.ERROR_CODE_NO_FILL:
		                // The ad request was successful, but no ad was returned due to lack of ad inventory.
		                break;
		            default:
		                Logger.e(TAG, "Unknown ErrorCode");
		                break;
		        }
		        if(adListener != null){
		        	adListener.onAdFailedToLoad(errorCode);
		        }
		    }

		    @Override
		    public void onAdLeftApplication() {
		        super.onAdLeftApplication();
		        Logger.d(TAG+"-video", "onAdLeftApplication");
		        if(adListener != null){
		        	adListener.onAdLeftApplication();
		        }
		    }

		    @Override
		    public void onAdOpened() {
		        super.onAdOpened();
		        Logger.d(TAG+"-video", "onAdOpened");
		        if(adListener != null){
		        	adListener.onAdOpened();
		        }
		    }

		    @Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		        Logger.d(TAG+"-video", "onAdLoaded");
		        if(adListener != null){
		        	adListener.onAdLoaded();
		        }
		    }
		};
		
		mInterstitialAd.setAdListener(baseAdListener);
	}
	
	/**
	 * Each call builds a fresh request with every test device id added, then starts an
	 * asynchronous load.
	 */
	public void requestNewInterstitialAd(){
		AdRequest.Builder builder = new AdRequest.Builder();
		for(String testDeviceId : Constants.ADS_TEST_DEVICE_IDS){
			builder.addTestDevice(testDeviceId);
		}
		mInterstitialAd.loadAd(builder.build());
	}
	
	public InterstitialAd getInterstitialAd(){
		return mInterstitialAd;
	}
	
	/**
	 * adType is not consulted; the answer is only whether the AdMob ad has finished loading.
	 */
	public boolean canShowInterstitialAds(AdTypes adType){
		return mInterstitialAd.isLoaded();
	}
	
	public void showInterstitialAds(AdTypes adType){
		Logger.d(TAG, "showInterstitialAds... AdType: <"+(adType!=null?adType.name():null)+">");
		// UNITY does nothing here; only ADMOB shows an ad, and only once it has loaded.
		switch (adType) {
		case UNITY:
			break;
		case ADMOB:
			if(canShowInterstitialAds(AdTypes.ADMOB)){
				mInterstitialAd.show();
			}else{
				Logger.e(TAG, "Unable to show ADMOB Interstitial Ads");
			}
			break;

		default:
			Logger.d(TAG, "Unknown AdType");
			break;
		}
	}
	
	/**
	 * Works on the in-memory field, which only getCurrentVidAdsAvailable refreshes from
	 * preferences. Subtracts the magnitude, so 3 with count 2 or -2 gives 1; once the value is 0
	 * or less it is left unchanged but still saved.
	 */
	public int deductVidAdsAvailable(int count){
		if(vidAdsAvailable>0)
			vidAdsAvailable -= Math.abs(count);
		
		CoreApplication.putPrefsValue(PREF_KEY_VID_ADS_AVAILABLE, vidAdsAvailable);
		return vidAdsAvailable;
	}
	
	public int resetVidAdsAvailable(){
		vidAdsAvailable = Constants.MAX_DEFAULT_WATCH_VIDEOS_COUNT_PER_USER;
		
		CoreApplication.putPrefsValue(PREF_KEY_VID_ADS_AVAILABLE, vidAdsAvailable);
		return vidAdsAvailable;
	}
	
	public int getCurrentVidAdsAvailable(){
		vidAdsAvailable = CoreApplication.getPrefsIntValue(PREF_KEY_VID_ADS_AVAILABLE, Constants.MAX_DEFAULT_WATCH_VIDEOS_COUNT_PER_USER);
		
		return vidAdsAvailable;
	}
}
