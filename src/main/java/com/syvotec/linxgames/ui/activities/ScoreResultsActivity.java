/*
 * Hosts the score results screen. onCreate puts a TriviaScoreResultsFragment2 into the container,
 * with arguments filled from the game bundle. Game-server authorization and trivia category
 * callbacks from the base activity are then forwarded to that fragment, and showAdsBeforeFinishing
 * requests an AdMob interstitial.
 */
package com.syvotec.linxgames.ui.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ads.AdManager;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.ui.fragments.TriviaScoreResultsFragment2;
import com.syvotec.linxgames.utilities.Utils;

import java.util.List;

public class ScoreResultsActivity extends BaseGameActivity {

    private static final String TAG = "ScoreResultsActivity";

    /**
     * The reference is kept so that later base-activity callbacks can reach the fragment. onCreate
     * always assigns it.
     */
    private Fragment newFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_results);

            newFragment = new TriviaScoreResultsFragment2();


        if (newFragment != null) {

            // pass any required information to the score results fragment to consume
            Bundle scoreResultSpecificRequiredInfoBundle = new Bundle();
            // The fragment gets its own Bundle, filled from getGameBundle(), rather than the game
            // bundle object itself.
            Utils.copyBundleValues(getGameBundle(), scoreResultSpecificRequiredInfoBundle);
            newFragment.setArguments(scoreResultSpecificRequiredInfoBundle);


            FrameLayout frame = (FrameLayout) findViewById(R.id.flScoreResultsContainer);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // replace, rather than add, leaves only this fragment in the container.
            ft.replace(frame.getId(), newFragment).commit();

        }
    }


    @Override
    protected void onGameServerAuthorized(boolean isAuthorized) {
        // The base class handles authorization first, and the result is then passed to the
        // fragment.
        super.onGameServerAuthorized(isAuthorized);

        if (newFragment != null && newFragment instanceof TriviaScoreResultsFragment2) {
            ((TriviaScoreResultsFragment2)newFragment).onGameServerAuthorized(isAuthorized);
        }
    }


    @Override
    protected void onLoadTriviaCategoriesList (List<TriviaCategory> triviaCategoryList) {
        // The loaded categories go to the fragment's onLoadCategories after the base class has
        // handled them.
        super.onLoadTriviaCategoriesList(triviaCategoryList);

        if (newFragment != null && newFragment instanceof TriviaScoreResultsFragment2) {
            ((TriviaScoreResultsFragment2)newFragment).onLoadCategories(triviaCategoryList);
        }
    }

    @Override
    public void onInternetDisconnected() {

    }

    @Override
    public void onInternetConnected() {

    }

    /**
     * Requests an AdMob interstitial through the base activity's showInterstitialAds.
     */
    public void showAdsBeforeFinishing() {
        showInterstitialAds(AdManager.AdTypes.ADMOB);
    }

    @Override
    public boolean canShowInterstitialAds(AdManager.AdTypes adType) {
        // Whether an interstitial may show is decided entirely by the base activity.
        return super.canShowInterstitialAds(adType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
