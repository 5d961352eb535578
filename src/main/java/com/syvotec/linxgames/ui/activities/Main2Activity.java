/*
 * Hosts three dashboard pages as fragments in one container, switching between them with hide and
 * show so each page keeps its state. On creation it shows the home page, fetches the server config
 * and starts push registration when needed. Game and profile events from BaseActivity go to the
 * superclass first and then to the home fragment, but only while it is attached; otherwise they
 * are dropped with a log. It also records the latest game connection state, so that when the
 * network returns it can reload a missing config and reconnect to the game server.
 */
package com.syvotec.linxgames.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ads.AdManager;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.UserData;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.rest.api.Config;
import com.syvotec.linxgames.services.GCMRegistrationIntentService;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.services.socket.TCPClient;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.ui.fragments.Main2Fragment;
import com.syvotec.linxgames.ui.fragments.RankingsFragment;
import com.syvotec.linxgames.ui.fragments.SettingsFragment;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.Logger;

import java.util.List;

/**
 * Dashboard host. It shows the home, rankings and settings pages, holds the game server
 * connection and passes the game and profile events to Main2Fragment.
 */
public class Main2Activity extends BaseActivity implements SettingsFragment.OnFragmentInteractionListener, View.OnClickListener {

    private static final String TAG = "Main2Activity";

    /**
     * Each page's fragment is added under its page number as tag, the first time the page is
     * shown, and is then only hidden and shown, so Main2Fragment keeps its views while another
     * page is up.
     */
    private static final int[] PAGES = {Constants.PAGE_HOME, Constants.PAGE_RANKINGS, Constants.PAGE_SETTINGS};

    /**
     * The last "game_connection_state" received, 0 until the first one arrives.
     */
    private int connectionState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        // All three page buttons share one click handler, onClick, which maps each id to a page.
        findViewById(R.id.btnPageHome).setOnClickListener(this);
        findViewById(R.id.btnPageRankings).setOnClickListener(this);
        findViewById(R.id.btnPageSettings).setOnClickListener(this);

        // loadConfig's response reads the home fragment only if it is attached by then; otherwise
        // readConfig is skipped for that response.
        showPage(Constants.PAGE_HOME);

        loadConfig();

        // Push registration runs until a token has been sent.
        if (!CoreApplication.getBooleanPrefsValue(GCMRegistrationIntentService.SENT_TOKEN_TO_SERVER, false)) {
            startService(new Intent(this, GCMRegistrationIntentService.class));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPageHome:
                showPage(Constants.PAGE_HOME);
                break;
            case R.id.btnPageRankings:
                showPage(Constants.PAGE_RANKINGS);
                break;
            case R.id.btnPageSettings:
                showPage(Constants.PAGE_SETTINGS);
                break;
            // Any other id does nothing.
            default:
                break;
        }
    }

    /**
     * Shows the page's fragment, adding it on first use, and hides the other pages.
     */
    private void showPage(int page) {
        Logger.f(TAG, "showPage <page> " + page);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Tags are the page numbers as strings, the same keys that getMain2Fragment and the hide
        // loop look up.
        Fragment fragment = fm.findFragmentByTag(String.valueOf(page));
        if (fragment == null) {
            switch (page) {
                case Constants.PAGE_RANKINGS:
                    fragment = new RankingsFragment();
                    break;
                case Constants.PAGE_SETTINGS:
                    fragment = new SettingsFragment();
                    break;
                // Any page that is neither rankings nor settings, home included, gets a
                // Main2Fragment.
                default:
                    fragment = new Main2Fragment();
                    break;
            }
            ft.add(R.id.flMainContainer, fragment, String.valueOf(page));
        } else {
            ft.show(fragment);
        }

        // Every other known page is hidden in the same transaction, so a single commit swaps the
        // visible page.
        for (int p : PAGES) {
            Fragment other = fm.findFragmentByTag(String.valueOf(p));
            if (other != null && other != fragment) {
                ft.hide(other);
            }
        }
        // commit is asynchronous, so a fragment added here can be found by tag only after the
        // transaction has run.
        ft.commit();
    }

    /**
     * The home page's fragment, or null while it is not attached.
     */
    private Main2Fragment getMain2Fragment() {
        Fragment fragment = getFragmentManager().findFragmentByTag(String.valueOf(Constants.PAGE_HOME));
        // isAdded rules out a fragment that was found by tag but is not attached to the activity.
        if (fragment instanceof Main2Fragment && fragment.isAdded()) {
            return (Main2Fragment) fragment;
        }
        Logger.e(TAG, "Main2Fragment not attached");
        return null;
    }

    /**
     * Loads the config into CoreApplication.config and the file "config", then has Main2Fragment
     * read its SKUs.
     */
    private void loadConfig() {
        RestUtil.getConfig(this, new Response.Listener<Config>() {
            @Override
            public void onResponse(Config config) {
                Logger.f(TAG, "getConfig response received");
                CoreApplication.config = config;
                // Gson serializes the object that was just parsed, so the file holds the server's
                // config as JSON.
                FileUtils.writeToFile(context, "config", new Gson().toJson(config));

                Main2Fragment main2Fragment = getMain2Fragment();
                if (main2Fragment != null) {
                    main2Fragment.readConfig();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; CoreApplication.config stays null, and that makes
                // onInternetConnected try the load again.
                Logger.logVolleyError(TAG, "getConfig", error);
            }
        });
    }

    public void loginToGameServer() {
        Logger.f(TAG, "loginToGameServer");
        // Opens a new connection to the game server address and port in GAME_SERVER mode through
        // the shared GameConnectionManager.
        GameConnectionManager.getInstance(this).createNewConnection(GameConnectionManager.GAME_SERVER_ADDRESS,
                GameConnectionManager.GAME_SERVER_PORT, GameConnectionManager.ConnectionModes.GAME_SERVER);
    }

    /**
     * Returns the last state recorded by onGameConnectionChanged, or 0 before any has arrived.
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Shows AdManager's interstitial once it has loaded; closing it uses up one video.
     */
    @Override
    public void showInterstitialAds(AdManager.AdTypes type) {
        final AdManager adManager = AdManager.getInstance(this);
        // Nothing happens when AdManager reports that this type of ad cannot be shown.
        if (adManager.canShowInterstitialAds(type)) {
            // The listener is set before show, so closing this ad triggers the deduction.
            adManager.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    adManager.deductVidAdsAvailable(1);
                }
            });
            adManager.getInterstitialAd().show();
        }
    }

    @Override
    public void onFragmentInteraction(String id) {
        // Settings interactions are only logged.
        Logger.f(TAG, "onFragmentInteraction <id> " + id);
    }

    /**
     *-------------------------------------------------------
     *                  EVENTS FOR MAIN2FRAGMENT
     *-------------------------------------------------------
     */
    @Override
    protected void onLoadTriviaCategoriesList(List<TriviaCategory> triviaCategoryList) {
        // Each event handler below calls the superclass first and then forwards to Main2Fragment
        // when it is attached; an event that arrives while it is not attached is not replayed
        // later.
        super.onLoadTriviaCategoriesList(triviaCategoryList);
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.onLoadCategories(triviaCategoryList);
        }
    }

    @Override
    protected void onStartMatchReceived(MatchDetails matchDetails) {
        super.onStartMatchReceived(matchDetails);
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.onStartMatchReceived(matchDetails);
        }
    }

    @Override
    protected void onReceiveGameResult(MatchDetails triviaGameScoreEndResult) {
        super.onReceiveGameResult(triviaGameScoreEndResult);
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.onReceiveGameResult(triviaGameScoreEndResult);
        }
    }

    @Override
    protected void onGameServerAuthorized(boolean authorized) {
        super.onGameServerAuthorized(authorized);
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.onGameServerAuthorized(authorized);
        }
    }

    @Override
    protected void onGameConnectionChanged(int state) {
        super.onGameConnectionChanged(state);
        // The state is recorded before forwarding, even when the fragment is not attached, so
        // onInternetConnected always sees the latest value.
        connectionState = state;
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.onGameConnectionChanged(state);
        }
    }

    @Override
    protected void onTcpServerError(TCPError error) {
        super.onTcpServerError(error);
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.onTCPServerError(error);
        }
    }

    @Override
    protected void onUserDataChanged(UserData userData) {
        super.onUserDataChanged(userData);
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.updateDashboard(userData);
        }
    }

    @Override
    protected void shouldQueryProfile() {
        super.shouldQueryProfile();
        Main2Fragment main2Fragment = getMain2Fragment();
        if (main2Fragment != null) {
            main2Fragment.queryOwnProfile("", false, false);
        }
    }

    /**
     * Back online: a config that never loaded is loaded, and a game connection that ended
     * (TCP_ERROR, TCP_CLOSE or TCP_DISCONNECTED) is made again.
     */
    @Override
    public void onInternetConnected() {
        Logger.f(TAG, "onInternetConnected <connectionState> " + connectionState);
        // The config is fetched again only while CoreApplication.config is still null.
        if (CoreApplication.config == null) {
            loadConfig();
        }
        switch (connectionState) {
            case TCPClient.TCP_ERROR:
            case TCPClient.TCP_CLOSE:
            case TCPClient.TCP_DISCONNECTED:
                loginToGameServer();
                break;
            // Any other state leaves the connection as it is.
            default:
                break;
        }
    }

    @Override
    public void onInternetDisconnected() {
        Logger.e(TAG, "onInternetDisconnected");
        // Only a dialog is shown; connectionState is not changed here, so onInternetConnected
        // still decides whether to reconnect.
        DialogUtil.showNoInternetConnectionDialog(activity, null);
    }
}
