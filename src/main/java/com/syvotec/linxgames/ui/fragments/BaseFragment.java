package com.syvotec.linxgames.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvotec.linxgames.ads.AdManager;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.UserManager;

import java.util.List;

/**
 * BaseFragment to inherit all fragments. All of the generic functions should be here
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Bound to the main looper in onCreate. It stays null before that, which is why every method
     * that uses it checks for null.
     */
    private Handler handler;
    private UserManager userManager;
    private AdManager adManager;
    private GameConnectionManager gameConnectionManager;

    /**
     * Trivia Bot callback for loaded categories.
     * @param triviaCategories Trivia Categories
     */
    protected void onLoadCategories(List<TriviaCategory> triviaCategories) {}

    /**
     * Trivia Bot callback for a received match start.
     * @param matchDetails MatchDetails details
     */
    protected void onStartMatchReceived(MatchDetails matchDetails) {}

    /**
     * Trivia Bot callback. To be triggered upon result of Game.
     * @param matchDetails MatchDetails details
     */
    protected void onReceiveGameResult(MatchDetails matchDetails) {}

    /**
     * Trivia Bot callback. To be triggered upon authorization of Game Server
     * @param authorized status of authorize server
     */
    protected void onGameServerAuthorized(boolean authorized) {}

    /**
     * Trivia Bot callback. To be triggered upon updates of Trivia Bot connection
     * @param connectionStatus trivia connection status
     */
    protected void onGameConnectionChanged(int connectionStatus) {}

    /**
     * The framework re-creates fragments through a public no-argument constructor, so every
     * subclass needs one too.
     */
    public BaseFragment() { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the main looper so runnables posted from any thread run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        // getActivity() works here because onAttach always runs before onCreate.
        userManager = UserManager.getInstance(getActivity());
        adManager = AdManager.getInstance(getActivity());
        gameConnectionManager = GameConnectionManager.getInstance(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Create Runnables. Uses Handler for this.
     *
     * @param runnable - runnable executes here
     * @param delay - 1000L = 1s
     */
    protected void postDelayed(Runnable runnable, long delay) {
        // A runnable is posted only while the handler exists and the fragment is added. Otherwise
        // it is dropped and logged, never queued for later.
        if(handler != null && isAdded()) {
            handler.postDelayed(runnable, delay);
        }
        else {
            Logger.d(TAG, "Handler:"+handler+" isAdded: "+isAdded());
        }
    }

    /**
     * Cancel runnables if necessary from {@link Handler}
     *
     * @param runnable - runnable to be removed
     */
    protected void cancelRunnable(Runnable runnable) {
        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Cancel runnables if necessary from {@link Handler}
     */
    protected void cancelAllRunnableCallbacks() {
        if(handler != null) {
            // A null token removes every pending runnable and message on this fragment's handler,
            // including ones posted by subclasses. Other fragments' handlers are not affected.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    protected UserManager getUserManager() {
        return userManager;
    }

    protected AdManager getAdManager() {
        return adManager;
    }

    protected GameConnectionManager getGameConnectionManager() {
        // Fetches the instance itself when called before onCreate has set the field.
        if(gameConnectionManager == null) {
            gameConnectionManager = GameConnectionManager.getInstance(getActivity());
        }
        return gameConnectionManager;
    }
}
