/*
 * Runs the main dashboard screen: it shows the player's lives, cannonballs, prize coins, streak
 * and Facebook profile, and reacts to game-server events. onCreateView binds the views and reads
 * product ids from the config. onActivityCreated then fetches the own profile over REST, seeds the
 * dashboard from cached preferences and asks the host activity to log in to the game server. Two
 * flags gate the play button: isUserAuthorized is set only by a parsed profile response, and
 * isGameAuthorized by connection-state callbacks. Server callbacks (categories loaded, match
 * start, game result) open the next activities through loadActivity, which stops the play-button
 * re-enable timer. Error dialogs share the actions list, whose single OK action logs the user out.
 */
package com.syvotec.linxgames.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ads.AdManager;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.interfaces.LinxBackgroundMusic;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.ProfileData;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.UserData;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.rest.VolleySingleton;
import com.syvotec.linxgames.rest.api.GameProfile;
import com.syvotec.linxgames.rest.api.Lives;
import com.syvotec.linxgames.services.socket.TCPClient;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.ui.activities.BaseActivity;
import com.syvotec.linxgames.ui.activities.ChooseCategoryActivity;
import com.syvotec.linxgames.ui.activities.GameVersusActivity;
import com.syvotec.linxgames.ui.activities.IntroScreenActivity1;
import com.syvotec.linxgames.ui.activities.Main2Activity;
import com.syvotec.linxgames.ui.activities.ScoreResultsActivity;
import com.syvotec.linxgames.ui.activities.dialogs.AccountDialogActivity;
import com.syvotec.linxgames.ui.activities.dialogs.NoLivesDialogActivity;
import com.syvotec.linxgames.ui.activities.dialogs.ProductsListActivity;
import com.syvotec.linxgames.ui.adapters.ProfileStatusAdapter;
import com.syvotec.linxgames.ui.controllers.TriviaSoundController;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;
import com.syvotec.linxgames.utilities.UserManager;
import com.syvotec.linxgames.utilities.billing.util.IabUtil;
import com.syvotec.linxgames.views.StatsBadge2;
import com.syvotec.linxgames.views.StreakBadge;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class Main2Fragment extends BaseFragment implements LinxBackgroundMusic
{
    public static final String TAG  = "Main2Fragment";
    /**
     * Request code for the add-email dialog. onActivityResult answers it by reloading the profile,
     * so a newly entered email is in profileData before the next prize claim.
     */
    public static final int ARG_EMAIL    = 86;
    /**
     * Request code for the cannonball products screen. onActivityResult has no case for it, so
     * that result falls into the default branch.
     */
    public static final int ARG_PRODUCTS = 1208;
    @Bind(R.id.listView)
    ListView   profileStatusListView;
    @Bind(R.id.iv_profile)
    ImageView  iv_profile;
    @Bind(R.id.tv_name)
    TextView   tv_name;
    @Bind(R.id.btn_play)
    ImageView  btnPlay;
    @Bind(R.id.tvWelcomeUser)
    TextView   tvWelcomeUser;
    @Bind(R.id.statsBadge2Profile)
    StatsBadge2 statsBadge2Profile;
    @Bind(R.id.statsBadge2Lives)
    StatsBadge2 statsBadge2Lives;
    @Bind(R.id.statsBadge2Cannonballs)
    StatsBadge2 statsBadge2Cannonballs;
    @Bind(R.id.statsBadge2Prizes)
    StatsBadge2 statsBadge2Prizes;
    @Bind(R.id.streakBadge)
    StreakBadge streakBadge;
    /**
     * Created lazily the first time PLAY is sent, restarted on later plays, and cancelled and
     * reset to null by loadActivity.
     */
    CountDownTimer            btnPlayTimer;
    /**
     * Created on the first queryOwnProfile call that finds a stored userid, then filled by each
     * successful profile response. The prize-claim flow reads the email from it.
     */
    private ProfileData       profileData;
    /**
     * Copy of the categories from the last onLoadCategories call. While it is null or empty,
     * onStartMatchReceived finds no category and launches nothing.
     */
    private ArrayList<TriviaCategory> triviaCategoryList;
    private int totalQuestionsSize;
    /**
     * Product ids are copied from the config by readConfig. Ids containing "lives" go to sku_lives
     * and every other id goes to sku_cannonBalls.
     */
    private ArrayList<String> products;
    private ArrayList<String> sku_lives, sku_cannonBalls;
    /**
     * These hold the maps returned by RestUtil for the latest profile and claim requests. The
     * error listeners pass them back to VolleySingleton.handleVolleyError under KEY_REQUEST.
     */
    private Map<String, Object> claimRequest, profileRequest;
    private TriviaSoundController soundController;
    /**
     * startPlay goes ahead only when both flags are true. The first flag is set by a parsed
     * profile and cleared on a profile network error. The second follows onGameConnectionChanged
     * and setIsGameAuthorized.
     */
    private boolean isUserAuthorized = false, isGameAuthorized = false;
    /**
     * Attached to the lives badge in onCreateView and also fired by shouldUpdateLivesTimer. When
     * the free-life countdown ends, it reloads the profile with a loading dialog so the server's
     * new lives count reaches the dashboard.
     */
    private final StatsBadge2.OnCountDownTimeFinishListener livesCountDowmTimeFinishListener = new StatsBadge2
            .OnCountDownTimeFinishListener()
    {
        @Override
        public void onCountDownTimeFinished()
        {
            Logger.f(TAG, "CountDownTimeFinished!");
            queryOwnProfile("", true, false);
        }
    };
    /**
     * Filled in onActivityCreated with a NEUTRAL OK action that logs out. It is passed to
     * showErrDialog, the ERR_SOCK dialog and the profile error handler, so dismissing those
     * dialogs sends the user back to the intro screen.
     */
    final ArrayList<DialogUtil.DialogAction> actions = new ArrayList<>();

    public void setTotalQuestionsSize(int totalQuestionsSize)
    {
        this.totalQuestionsSize = totalQuestionsSize;
    }

    /**
     * Redraws every badge from userData and needs the views bound and an attached activity for
     * colors and animations. The lives text is set to the count only at or above the maximum.
     * Below it, setCountDownTime at the end takes over the badge.
     */
    public void updateDashboard(UserData userData)
    {
        Logger.f(TAG, "Updating Dashboard with userData: " + userData);
        statsBadge2Lives.setProgress(userData.getUserLivesCount());
        statsBadge2Lives.setMaxProgress(GameConstants.MAX_USER_LIVES_COUNT);
        if (userData.getUserLivesCount() >= GameConstants.MAX_USER_LIVES_COUNT)
        {
            statsBadge2Lives.setBadgeProgressText(String.valueOf(userData.getUserLivesCount()));
        }
        statsBadge2Cannonballs.setBadgeProgressText(String.valueOf(userData.getUserCannonballs()));
        statsBadge2Prizes.setBadgeProgressText(String.valueOf(userData.getUserCoinsCount()));
        streakBadge.setMaxProgress(GameConstants.MAX_USER_STREAK_COUNT);
        // The streak bar restarts when the maximum is reached. With consecutive wins equal to
        // MAX_USER_STREAK_COUNT it shows 0, and with one fewer it shows that count.
        if (userData.getUserConsecutiveWinsCount() == GameConstants.MAX_USER_STREAK_COUNT)
        {
            streakBadge.setProgress(0);
        }
        else
        {
            streakBadge.setProgress(userData.getUserConsecutiveWinsCount());
        }
        statsBadge2Cannonballs.setMaxProgress(GameConstants.MAX_USER_CANNONBALLS_COUNT);
        statsBadge2Cannonballs.setProgress(userData.getUserCannonballs());
        // With at least one cannonball the badge uses normal colors and its pulse is cleared. With
        // zero or fewer it turns red with white text and the icon pulses.
        if (userData.getUserCannonballs() > 0)
        {
            statsBadge2Cannonballs.setBadgeProgressTextColor(Color.BLACK);
            statsBadge2Cannonballs.setProgressBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.light_gray2));
            statsBadge2Cannonballs.getIconImageView().clearAnimation();
        }
        else
        {
            statsBadge2Cannonballs.setBadgeProgressTextColor(Color.WHITE);
            statsBadge2Cannonballs.setProgressBarBackgroundColor(Color.RED);
            statsBadge2Cannonballs.getIconImageView().setAnimation(AnimationUtils
                    .loadAnimation(getActivity(), R.anim.pulse_zero_cannonballs));
        }
        statsBadge2Prizes.setBadgeProgressText(String.valueOf(userData.getUserCoinsCount()));
        statsBadge2Prizes.setMaxProgress(GameConstants.MAX_USER_COINS_COUNT);
        statsBadge2Prizes.setProgress(userData.getUserCoinsCount());
        int livesCount = userData.getUserLivesCount();
        // Below the maximum, the countdown starts from the user's next-free-life time. At or above
        // it, the timer is stopped, so no finish callback will trigger a profile reload.
        if (livesCount < GameConstants.MAX_USER_LIVES_COUNT)
        {
            Logger.f(TAG, "Setting Countdowntime: " + userData.getNextFreeLifeTimeLeft());
            statsBadge2Lives.setCountDownTime(userData.getNextFreeLifeTimeLeft(), true);
        }
        else
        {
            statsBadge2Lives.stopCountDownTimer();
        }
    }

    /**
     * Rebuilds the SKU lists on every call. When config is null nothing changes, so the lists stay
     * null until a config is present. When product_ids is null or empty, both lists become empty
     * and products keeps its old value. The split uses a case-sensitive contains: an id such as
     * "pack_lives_small" goes to sku_lives, while one spelled with "Lives" goes to
     * sku_cannonBalls. Exceptions are only logged.
     */
    public void readConfig()
    {
        Logger.f(TAG, "(CoreApplication.config != null) ? " + (CoreApplication.config != null));
        if (CoreApplication.config != null)
        {
            try
            {
                sku_lives = new ArrayList<>();
                sku_cannonBalls = new ArrayList<>();
                if (CoreApplication.config.product_ids != null && CoreApplication.config
                        .product_ids.size() > 0)
                {
                    products = new ArrayList<>(CoreApplication.config.product_ids);
                    for (String item : products)
                    {
                        if (item.contains("lives")) sku_lives.add(item);
                        else sku_cannonBalls.add(item);
                    }
                    Logger.f(TAG, "<products> " + products.size() +
                            "<sku_lives> " + sku_lives.size() +
                            "<sku_cannonBalls> " + sku_cannonBalls.size());
                }
            } catch (JsonSyntaxException e)
            {
                Logger.e(TAG, "readConfig-JsonSyntaxException: ", e);
            } catch (Exception e)
            {
                Logger.e(TAG, "readConfig-Exception: ", e);
            }
        }
        else Logger.e(TAG, "NULL config");
    }
    public Main2Fragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.f(TAG, "");
        // The first_login preference defaults to true. It is written false before the dialog is
        // shown, so the challenge dialog appears once for as long as that preference is kept.
        boolean isFirstTime = CoreApplication.getBooleanPrefsValue("first_login", true);
        if (isFirstTime)
        {
            CoreApplication.putPrefsValue("first_login", false);
            DialogUtil.showSimpleDialogWithOptions(getActivity(), getString(R.string.challenge),
                    getString(R.string.challenge_msg), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.f(TAG, "");
        View rootView = inflater.inflate(R.layout.fragment_main2, container, false);
        // Binding must come before the badge calls below, since the bound fields are null until
        // this runs.
        ButterKnife.bind(this, rootView);
        soundController = TriviaSoundController.getInstance();
        statsBadge2Cannonballs.setSecondaryProgress(0);
        statsBadge2Prizes.setSecondaryProgress(0);
        statsBadge2Lives.setSecondaryProgress(0);
        streakBadge.setSecondaryProgress(0);

        // The listener is registered before any countdown starts; updateDashboard starts one when
        // lives are below the maximum.
        statsBadge2Lives.setOnCountDownTimeFinishListener(livesCountDowmTimeFinishListener);
        Logger.f(TAG, "read config" + " " + (CoreApplication.config != null));
        // Reading the config here fills the SKU lists before the purchase badges or the no-lives
        // dialog can be opened.
        readConfig();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Logger.f(TAG, "");
        // Starts the profile request with a loading dialog. The response arrives later and sets
        // isUserAuthorized, so PLAY is refused until it does.
        queryOwnProfile("", true, false);

        actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getString
                (R.string
                .btn_ok), new Runnable()
        {
            @Override
            public void run()
            {
                // Logs out of Facebook, clears the shared preferences, opens the intro screen in a
                // cleared task and finishes the current activity, so Back cannot return to the
                // dashboard.
                LoginManager.getInstance().logOut();
                FileUtils.clearSharedPref(getActivity());
                Intent intent = new Intent(getActivity(),
                        IntroScreenActivity1.class);
                intent.addFlags(Intent
                        .FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent
                        .FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent
                        .FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent
                        .FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        }));
        // Seeds the UserManager from cached preferences so refreshUser can draw the badges before
        // the profile response arrives. The game-server login follows last.
        getLatestProfileData();
        refreshUser();
        // login to gameserver
        loginToGameServer();
    }

    /**
     * Only a Main2Activity host can log in to the game server. With any other host, or none, the
     * call does nothing.
     */
    private void loginToGameServer()
    {
        if (getActivity() != null && getActivity() instanceof Main2Activity)
        {
            final Main2Activity m2Activity = (Main2Activity) getActivity();
            m2Activity.loginToGameServer();
        }
    }

    /**
     * Builds a GameProfile from cached preference values, each defaulting to 0 and stored as a
     * string, and hands it to the UserManager. For example, 3 cached lives become a Lives with
     * count "3". Its next-life time is always "0", because the real value comes only from the
     * server profile.
     */
    private void getLatestProfileData()
    {
        int coinsCount = CoreApplication.getPrefsIntValue("user_coins_count", 0);
        int consecutiveWinsCount = CoreApplication.getPrefsIntValue
                ("user_consecutive_win_count", 0);
        int cannonBalls = CoreApplication.getPrefsIntValue("user_cannonballs", 0);
        int level = CoreApplication.getPrefsIntValue("user_grade", 0);
        int livesCount = CoreApplication.getPrefsIntValue("user_lives_count", 0);
        GameProfile gameProfile = new GameProfile();
        Lives lives = new Lives();
        lives.setCount("" + livesCount);
        lives.setNext("0");
        gameProfile.setLives(lives);
        gameProfile.setCannonballs("" + cannonBalls);
        gameProfile.setCredits("" + coinsCount);
        gameProfile.setLevel("" + level);
        gameProfile.setStreak("" + consecutiveWinsCount);
        getUserManager().updateProfileData(gameProfile);
    }

    /**
     * Only ARG_EMAIL is handled: the profile is reloaded without a dialog and without email
     * validation, so returning without an email does not reopen the account dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.f(TAG, "onActivityResult.. RequestCode: " + requestCode + " ResultCode: " +
                resultCode);
        switch (requestCode)
        {
            case ARG_EMAIL:
                queryOwnProfile("", false, false);
                break;
            default:
                break;
        }
    }

    /**
     * Re-enables PLAY in case the last attempt left it disabled. It renews the session if it is
     * expiring, restarts the landing music and refreshes lives if the countdown ended while the
     * fragment was in the background.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        btnPlay.setEnabled(true);
        Logger.f(TAG, "checkSessionExpiration");
        checkSessionExpiration();
        Logger.f(TAG, "shouldStartBgMusic");
        shouldStartBgMusic();
        shouldUpdateLivesTimer();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * Detects a finished countdown by comparing the badge text with "00 : 00". This depends on the
     * badge's time format; any other text leaves the profile unrefreshed. A match fires the same
     * listener as a normal finish.
     */
    private void shouldUpdateLivesTimer()
    {
        if (statsBadge2Lives != null)
        {
            Logger.f(TAG, "GetRemainingCountDownTimeMilli: " + statsBadge2Lives
                    .getRemainingCountDownTimeMillis());
            // On resume check timer and refresh if timer finished

            if (statsBadge2Lives.getProgressTextView().getText().toString().equals("00 : " +
                    "00") && livesCountDowmTimeFinishListener != null)
            {
                livesCountDowmTimeFinishListener.onCountDownTimeFinished();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Logger.f(TAG, "");
        // Pauses the background music, mirroring onResume, which starts it again.
        shouldPauseBgMusic();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Clears any disabled state from a PLAY attempt so the button works when the user comes
        // back.
        btnPlay.setEnabled(true);
        Logger.f(TAG, "enable btnPlay");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.f(TAG, "");
    }

    /**
     * Loads the Facebook profile and refreshes the dashboard with the stored user data.
     */
    public void refreshUser()
    {
        // getFbProfile catches its own exceptions, so the dashboard update below still runs when
        // the profile picture or name fails to load.
        getFbProfile();
        // get profileData from memory
        updateDashboard(getUserManager().getUserData());
    }

    /**
     * Keeps a copy of the categories for onStartMatchReceived and shows them in the status list.
     * It also caches them in preferences and opens category selection with the categories and the
     * cannonball SKUs. Opening goes through loadActivity, which stops the play-button timer.
     */
    @Override
    public void onLoadCategories(List<TriviaCategory> triviaCategoryList)
    {
        Logger.f(TAG, "onLoadCategories: " + (triviaCategoryList != null ? triviaCategoryList
                .toString() : "No categs") + " size: " + (triviaCategoryList != null ?
                triviaCategoryList.size() : 0));
        this.triviaCategoryList = new ArrayList<>(triviaCategoryList);
        ProfileStatusAdapter adapter = new ProfileStatusAdapter(getActivity(), triviaCategoryList);
        profileStatusListView.setAdapter(adapter);
        // also parse to json and save into shared pref
        JSONArray jsonArr = new JSONArray();
        for (TriviaCategory cat : triviaCategoryList)
        {
            // Each category is serialized separately and added as a string, so the cached value is
            // a JSON array of JSON strings, not of objects, and a reader must parse each element
            // again.
            String jsonStr = new Gson().toJson(cat);// make json string for each cat
            jsonArr.put(jsonStr); // add json string to array
        }
        // save to shared pref
        CoreApplication.putPrefsValue("key_trivia_categories", jsonArr.toString());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("load_trivia_categories", new ArrayList<>(this
                .triviaCategoryList));
        bundle.putStringArrayList("sku_cannonBalls", sku_cannonBalls);
        loadActivity(ChooseCategoryActivity.class, bundle);
    }

    @Override
    public void onStartMatchReceived(MatchDetails matchDetails)
    {
        super.onStartMatchReceived(matchDetails);
        // A null match is only logged.
        if (matchDetails != null)
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("game_start_match_details", matchDetails);
            try
            {
                if (triviaCategoryList != null && triviaCategoryList.size() > 0)
                {
                    Logger.f(TAG, "Get category: triviaCategoryList ? " + triviaCategoryList.size
                            ());
                    TriviaCategory triviaCategory = null;
                    // The first category whose name equals the match's category is used, compared
                    // case-sensitively. When none matches, no activity starts, and exceptions are
                    // caught and logged below.
                    for (TriviaCategory category : triviaCategoryList)
                    {
                        if (category.getName().equals(matchDetails.getCategory()))
                        {
                            triviaCategory = category;
                            break;
                        }
                    }
                    if (triviaCategory != null)
                    {
                        bundle.putParcelable("game_category", triviaCategory);
                        bundle.putParcelableArrayList("load_trivia_categories", triviaCategoryList);
                        // The versus screen opens only while the fragment is visible and resumed.
                        // Otherwise the match start is dropped without a message.
                        if (isVisible() && isResumed())
                        {
                            loadActivity(GameVersusActivity.class, bundle);
                        }
                    }
                }
            } catch (Exception e)
            {
                Logger.e(TAG, "Get category: ", e);
            }
        }
        else Logger.e(TAG, "Null matchDetails");
    }

    @Override
    public void onReceiveGameResult(MatchDetails triviaGameScoreEndResult)
    {
        super.onReceiveGameResult(triviaGameScoreEndResult);
        Logger.f(TAG, "triviaGameScoreEndResult: " + triviaGameScoreEndResult);
        boolean receivedGameScoreResult = (triviaGameScoreEndResult != null);
        if (receivedGameScoreResult)
        {
            // When the opponent surrendered, no results screen opens; the profile is reloaded
            // silently to update the badges. A null result does nothing.
            if (triviaGameScoreEndResult.isOpponentSurrendered())
            {
                // UPDATE PROFILE UI
                queryOwnProfile("", false, false);
            }
            else
            {
                // Like match start, the results screen opens only while the fragment is visible
                // and resumed.
                if (isVisible() && isResumed())
                {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("trivia_scores", triviaGameScoreEndResult);
                    loadActivity(ScoreResultsActivity.class, bundle);
                }
            }
        }
    }

    @Override
    public void onGameServerAuthorized(boolean isAuthorized)
    {
        Logger.f(TAG, "onGameServerAuthorized isAuthorized ? " + isAuthorized);
        // A failed authorization shows the session-expired dialog with the logout action. Success
        // does nothing here, because isGameAuthorized is driven by onGameConnectionChanged.
        if (!isAuthorized)
        {
            showErrDialog(getString(R.string.err_session_expd));
            return;
        }
    }

    /**
     * TCP_GAME_SERVER_AUTHORIZED sets the flag. TCP_CONNECTING, TCP_AUTH and TCP_DISCONNECTED
     * clear it. Any other state leaves it unchanged.
     */
    @Override
    public void onGameConnectionChanged(final int connectionState)
    {
        super.onGameConnectionChanged(connectionState);
        switch (connectionState)
        {
            case TCPClient.TCP_CONNECTING:
            case TCPClient.TCP_AUTH:
            case TCPClient.TCP_DISCONNECTED:
                isGameAuthorized = false;
                break;
            case TCPClient.TCP_GAME_SERVER_AUTHORIZED: // authorized on the game server
                isGameAuthorized = true;
                break;
            default:
                break;
        }
    }

    /**
     * Every error first dismisses any dialog on the UI thread, then branches on the error code. A
     * socket timeout shows the server error and retries the game login. Unauthorized runs the
     * session-expiry check, which can renew the key. No lives opens the no-lives screen. A socket
     * error offers the logout dialog. A ping with no response is only logged.
     */
    public void onTCPServerError(final TCPError tcpError)
    {
        Logger.f(TAG, "onTCPServerError: <" + tcpError + ">");
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtil.dismissDialog();
            }
        });
        switch (tcpError.getErrorCode())
        {
            case ERR_SOCKTOUT:
                DialogUtil.showServerErrorDialog(getActivity(), tcpError);
                loginToGameServer();
                break;

            case ERR_UNAUTHORIZED:
                checkSessionExpiration();
                break;
            case ERR_NO_LIVES:
                showNoLivesDialog();
                break;
            case ERR_SOCK:
            {
                Logger.f(TAG, "Showing Err Dialog <errCode> " + tcpError.getErrorCode().toString());
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String err = getString(R.string.err_game_generic_relogin);
                        // Debuggable builds append the TCP message to the generic relogin text.
                        if (CoreApplication.DEBUGGABLE && tcpError != null)
                        {
                            err = err + " TCP: " + tcpError.getMessage();
                        }
                        DialogUtil.showSimpleDialogWithOptions(getActivity(),
                                getString(R.string.app_name),
                                err, actions);
                    }
                });
            }
            break;
            case ERR_PINGNORESP:
            {
                Logger.f(TAG, "ERR_PINGNORESP -> RECONNECT ? ");
            }
            break;
            default:
                break;
        }
    }

    /**
     * This method loads the FB profile name and picture into the dashboard.
     */
    private void getFbProfile()
    {
        try
        {
            Profile fbProf = Profile.getCurrentProfile();
            if (fbProf != null)
            {
                String fbUserId = fbProf.getId();
                String fbName = fbProf.getFirstName();
                Logger.f(TAG, "<name> " + fbName + " <getId> " + fbUserId);
                // The badge icon gets equal padding on all four sides from the dimension resource
                // before the picture is loaded into it.
                int offsetDp = getResources().getDimensionPixelSize(R.dimen.dp_1);
                statsBadge2Profile.getIconImageView().setPadding(offsetDp,
                        offsetDp, offsetDp, offsetDp);

                // load default first
                UserManager.getInstance(getActivity()).loadUserDefaultProfilePic(getActivity(),
                        statsBadge2Profile.getIconImageView(),
                        ImageUtil.getCropCircleTransformation());

                // The default picture loaded just before this stays visible until Picasso replaces
                // it with the Facebook picture. The owl drawable is used while loading and on
                // error, and both are cropped to a circle.
                Picasso.with(getActivity())
                        .load(StringUtil.getFbProfilePicUrl(fbUserId))
                        .error(R.drawable.ic_owl)
                        .transform(ImageUtil.getCropCircleTransformation())
                        .placeholder(R.drawable.ic_owl)
                        .into(statsBadge2Profile.getIconImageView());

                statsBadge2Profile.getProgressTextView().setText(fbName);
                // The welcome text uses the lower-cased first name. A null first name throws here,
                // and the catch below then skips storing the username.
                tvWelcomeUser.setText(getString(R.string.welcome_user, fbName.toLowerCase()));
                UserManager.getInstance(getActivity()).setUsername(fbName);
            }
            else
            {
                // Without a Facebook profile only the owl picture is shown; the name fields keep
                // whatever text they had.
                Picasso.with(getActivity())
                        .load(R.drawable.ic_owl)
                        .transform(ImageUtil.getCropCircleTransformation())
                        .into(statsBadge2Profile.getIconImageView());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * This method uses a GET PROFILE REST api to get the own profile details.
     * It unmarshalls the profile data using google GSON
     */
    public void queryOwnProfile(String message, boolean showDialog, final boolean
            isEmailValidating)
    {
        // The loading dialog needs both the flag and a visible app. An empty message falls back to
        // "Loading profile...".
        if (showDialog && CoreApplication.isActivityVisible())
        {
            String loadingMessage = TextUtils.isEmpty(message) ? "Loading profile..." : message;
            DialogUtil.showLoadingProgressDialog(getActivity(), loadingMessage);
        }
        try
        {
            String uid = CoreApplication.getPrefsValue("userid");
            // Without a stored userid no request is made and neither flag changes.
            if (!TextUtils.isEmpty(uid))
            {
                if (profileData == null)
                {
                    profileData = new ProfileData();
                }
                Logger.f(TAG, "get own profile...");
                // A network error clears isUserAuthorized, so PLAY is refused until a later reload
                // succeeds. The error is passed to the shared handler with the logout actions and
                // the failed request's map.
                Response.ErrorListener errorListener = new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // handle network error
                        isUserAuthorized = false;
                        postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                            }
                        }, 350);
                        Map<String, Object> params = new HashMap<>();
                        params.put(Constants.KEY_SHOWDIALOG, true);
                        params.put(Constants.KEY_VOLLEYERR, error);
                        params.put(Constants.KEY_METHOD, "getProfile");
                        params.put(Constants.KEY_TAG, TAG);
                        params.put(Constants.KEY_ACTION, actions);
                        params.put(Constants.KEY_REQUEST, profileRequest);
                        VolleySingleton.handleVolleyError(getActivity(), params);
                    }
                };
                // The returned request map is kept in profileRequest so the error listener above
                // can hand it to the error handler.
                profileRequest = RestUtil.getProfile(uid, null, getActivity(),
                        new Response.Listener()
                {
                    @Override
                    public void onResponse(Object response)
                    {
                        Logger.f(TAG, "" + response);
                        try
                        {
                            if (response != null)
                            {
                                // The response text is parsed with Gson into the REST Profile. The
                                // result is shared with the game connection manager and the user
                                // manager before isUserAuthorized becomes true.
                                com.syvotec.linxgames.rest.api.Profile profile = new Gson().fromJson(response.toString(),
                                        com.syvotec.linxgames.rest.api.Profile.class);
                                profileData.setUserProfile(profile);
                                Logger.f(TAG, "PROFILEDATA: " + profileData.toString());
                                getGameConnectionManager().setProfileData(profileData);
                                getUserManager().updateProfileData(profile.gameProfile);
                                isUserAuthorized = true;
                                // In email-validation mode a missing or empty email opens the
                                // account dialog for ARG_EMAIL, whose result reloads the profile.
                                if (isEmailValidating)
                                {
                                    boolean hasEmail = false;
                                    if (profile != null && !TextUtils.isEmpty(profile.email))
                                    {
                                        hasEmail = true;
                                    }
                                    if (!hasEmail)
                                    {
                                        Intent addEmail = new Intent(getActivity(),
                                                AccountDialogActivity.class);
                                        startActivityForResult(addEmail, ARG_EMAIL);
                                    }
                                }
                            }
                            else
                            {
                                Logger.f(TAG, "PROFILEDATA: No Resp");
                            }
                        } catch (JsonSyntaxException e)
                        {
                            Logger.e(TAG, "JsonSyntaxException-getProfile:", e);
                        } finally
                        {
                            // In finally, so the loading dialog is dismissed 350 ms later even
                            // when parsing fails.
                            postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    DialogUtil.dismissLoadingDialog(null);
                                }
                            }, 350);
                        }
                    }
                }, errorListener);
            }
        } catch (Exception e)
        {
            Logger.e(TAG, "getProfile:Exception " + e.getMessage());
        }
    }

    public void onButtonPressed(Uri uri)
    {
    }

    @OnClick({R.id.statsBadge2Lives, R.id.statsBadge2Cannonballs, R.id.statsBadge2Prizes,
    R.id.btn_play, R.id.statsBadgeCoins, R.id.btn_vid_ad, R.id.statsBadgeWins,
    R.id.statsBadgeCannonballs, R.id.statsBadgeLives})
    public void onClick(View view)
    {
        // All bound click ids arrive here and are told apart by view id, with the legacy
        // statsBadge ids sharing branches with the StatsBadge2 ones.
        switch (view.getId())
        {
            case R.id.btn_play:
            {
                startPlay();
            }
            break;
            case R.id.statsBadgeWins:
            {
                CoreApplication.showCustomToast("You Picked Booty Prizes", Toast.LENGTH_SHORT);
            }
            break;
            case R.id.statsBadgeCoins:
            case R.id.statsBadge2Prizes:
            {
                // Coins are read from the user_coins_count preference when the badge is tapped,
                // and again inside the Claim Prize action when it runs.
                int coins = CoreApplication.getPrefsIntValue("user_coins_count", 0);
                // The Claim Prize action posts a claimPrize request for the coin count. On success
                // it shows emailing instructions with the stored email, if any, and reloads the
                // profile. On error it passes the claim request to the shared handler with no
                // dialog actions and also reloads the profile.
                DialogUtil.DialogAction action = new DialogUtil.DialogAction(DialogUtil
                        .DialogActions
                        .POSITIVE,
                        "Claim Prize", new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int coins = CoreApplication.getPrefsIntValue("user_coins_count", 0);
                        Response.ErrorListener errorListener = new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                Map<String, Object> params = new HashMap<>();
                                params.put(Constants.KEY_SHOWDIALOG, true);
                                params.put(Constants.KEY_VOLLEYERR, error);
                                params.put(Constants.KEY_ERRMSG, getString(R.string
                                        .err_claim_prize));
                                params.put(Constants.KEY_METHOD, "claimPrize");
                                params.put(Constants.KEY_TAG, TAG);
                                params.put(Constants.KEY_ACTION, null);
                                params.put(Constants.KEY_REQUEST, claimRequest);
                                VolleySingleton.handleVolleyError(getActivity(), params);
                                queryOwnProfile("", false, false);
                            }
                        };
                        claimRequest = RestUtil.claimPrize(coins,
                                getActivity(), new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String response)
                            {
                                String email = null;
                                if (profileData != null && profileData.getUserProfile() != null)
                                {
                                    email = profileData.getUserProfile().email;
                                }
                                Logger.f(TAG, "claimPrize- resp: " + response + " email: " + email);
                                DialogUtil.showSimpleDialogWithOptions(getActivity(),
                                        "Claim Prize",
                                        "Claiming instructions will be email to your registered" +
                                                " email address" +
                                                (!TextUtils.isEmpty(email) ? ": " + email : "."),
                                        null);

                                queryOwnProfile("", false, false);

                            }
                        }, errorListener);
                    }
                });

                // With coins and a known email the claim dialog opens. With coins but no email the
                // profile is reloaded in email-validation mode, which can open the account dialog,
                // and the user must tap again afterwards. With zero coins the no-booty dialog is
                // shown instead.
                if (coins > 0)
                {
                    String email = null;
                    if (profileData != null && profileData.getUserProfile() != null)
                    {
                        email = profileData.getUserProfile().email;
                    }
                    Logger.f(TAG, "<email> " + email);
                    if (TextUtils.isEmpty(email))
                    {
                        // check isEmailValidating
                        queryOwnProfile("Checking email...", true, true);
                    }
                    else
                    {
                        TriviaSoundController.playClaimPrizeSound();
                        DialogUtil.showClaimPrizeDialog(getActivity(), action, coins, email);
                    }
                }
                else
                {
                    DialogUtil.showSimpleDialogWithOptions(getActivity(), getString(R.string
                            .no_booty),
                            getString(R.string.claim_no_booty), null);
                }

            }
            break;
            case R.id.statsBadge2Lives:
            case R.id.statsBadgeLives:
            {
                // readConfig is retried only when config is null, and it fills the SKU lists only
                // when config is present. The lists are attached only if they are not null.
                if (CoreApplication.config == null)
                {
                    readConfig();
                }
                Intent intent = new Intent(getActivity(), ProductsListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The lives products screen is started without a result, unlike the cannonballs
                // screen below, which uses ARG_PRODUCTS.
                intent.putExtra("product_type", IabUtil.ProductType.LIVES);
                if (sku_lives != null)
                {
                    intent.putExtra("product_ids", sku_lives);
                }
                startActivity(intent);
            }
            break;
            case R.id.statsBadge2Cannonballs:
            case R.id.statsBadgeCannonballs:
            {
                if (CoreApplication.config == null)
                {
                    readConfig();
                }
                Intent productsListIntent = new Intent(getActivity(), ProductsListActivity.class);
                productsListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                productsListIntent.putExtra("product_type", IabUtil.ProductType.CANNONBALLS);
                if (sku_cannonBalls != null)
                {
                    productsListIntent.putExtra("product_ids", sku_cannonBalls);
                }
                startActivityForResult(productsListIntent, ARG_PRODUCTS);
            }
            break;
            case R.id.btn_vid_ad:
                Logger.f(TAG, "Vid Ad");
                Activity activity = getActivity();
                // The rewarded-video dialog needs a Main2Activity host. Its button asks that
                // activity to show a Unity interstitial.
                if (activity != null && activity instanceof Main2Activity)
                {
                    DialogUtil.showRecoverHeartsDialog(getActivity(), getAdManager()
                            .getCurrentVidAdsAvailable(), R.drawable.ic_owl,
                            new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                Main2Activity mainActivity = (Main2Activity) activity;
                                mainActivity.showInterstitialAds(AdManager.AdTypes.UNITY);
                                Logger.f(TAG, "Show Ads");
                            }
                        });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every error dialog from this method carries the shared actions, so its OK logs the user out.
     */
    private void showErrDialog(String errMsg)
    {
        DialogUtil.showSimpleDialogWithOptions(getActivity(), getString(R.string.app_name), errMsg,
                actions);
    }

    /**
     * This method checks if the session expiration is less than the current
     * date and time, and renews the session when it has expired or is about to.
     */
    private void checkSessionExpiration()
    {
        String expiryD = CoreApplication.getPrefsValue("expiration");
        // The expiration preference must be non-empty and all digits; otherwise no check or
        // renewal happens.
        if (!TextUtils.isEmpty(expiryD) && TextUtils.isDigitsOnly(expiryD))
        {
            long expiryDate = StringUtil.convertToMs(Long.parseLong(expiryD));
            long now = CoreApplication.getComputedCurrentTime(getActivity(), TAG);
            boolean renewSession = false;
            if (expiryDate <= now) renewSession = true;
            // Renewal happens when expiry has passed or lies within 15 minutes either side of now.
            // Expiry 10 minutes ahead renews, 20 minutes ahead does not, and 30 minutes past
            // renews through the first test.
            if (Math.abs(expiryDate - now) < TimeUnit.MINUTES.toMillis(15))// within 15 mins of expiry, renew as well
            {
                Logger.f(TAG, "exp - now < 15 min");
                renewSession = true;
            }
            Logger.f(TAG, renewSession + " [Expiration <= Now] " + expiryDate + " <= " +
                    now + " - " + StringUtil.getDateAndTimeString(expiryDate) + " <= " +
                    StringUtil.getDateAndTimeString(now));
            if (renewSession)
            {
                Logger.f(TAG, "Renew session...");
                DialogUtil.showLoadingProgressDialog(getActivity(), "Loading Game " +
                        (CoreApplication.DEBUGGABLE ? ", renewing session" : "...") +
                        "");
                // On success the new auth response is saved before the game-server login is
                // repeated with it and the profile is reloaded. On failure the session-expired
                // dialog with the logout action is shown.
                RestUtil.renewAccessKey(getActivity(), new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Logger.f(TAG, "renewAccessKey response received");
                        RestUtil.saveAccountAuthResponse(response);
                        // game server relogin with new session
                        Logger.f(TAG, "Relogin to GameServer");
                        DialogUtil.dismissLoadingDialog(null);
                        loginToGameServer();
                        queryOwnProfile("", true, false);
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Logger.logVolleyError(TAG, "renewAccessKey", error);
                        DialogUtil.dismissLoadingDialog(null);
                        showErrDialog(getString(R.string.err_session_expd));
                    }
                });
            }
            else
            {
                Logger.f(TAG, " [Expiration <= Now] " + expiryDate + " <= " + now
                        + " - " + StringUtil.getDateAndTimeString(expiryDate) + " <= "
                        + StringUtil.getDateAndTimeString(now));
            }
        }
    }

    /**
     * Lets the host set the game authorization flag directly; the next onGameConnectionChanged can
     * change it again.
     */
    public void setIsGameAuthorized(boolean isGameAuthorized)
    {
        this.isGameAuthorized = isGameAuthorized;
    }

    /**
     * PLAY passes these checks in order: a BaseActivity host, a network connection, a loaded
     * profile, game-server authorization and at least one life. Only then is PLAY sent. Each
     * failed check shows its own message, dialog or screen, or only logs.
     */
    private void startPlay()
    {
        if (getActivity() != null && getActivity() instanceof BaseActivity)
        {
            BaseActivity bActivity = (BaseActivity) getActivity();
            if (bActivity.isConnected())
            {
                Logger.f(TAG, "isUserAuthorized (w profile) ? " + isUserAuthorized);
                // check if profile was rcvd
                if (!isUserAuthorized)
                {
                    Logger.e(TAG, "User NOT Authorized - No profile ");
                    showErrDialog(getString(R.string.err_load_uprofile));
                }
                else
                {
                    Logger.f(TAG, "isGameAuthorized (AUTHOK) ? " + isGameAuthorized);
                    if (!isGameAuthorized)
                    {
                        // toast to wait
                        btnPlay.setEnabled(true);
                        // The connection state is read from the host at call time. The cast
                        // assumes that a host passing the BaseActivity check is a Main2Activity.
                        int connectionState = ((Main2Activity) getActivity()).getConnectionState();
                        Logger.f(TAG, "connectionState: " + connectionState);
                        // The wait toast is shown only while the fragment is visible and the state
                        // is not TCP_GAME_SERVER_AUTHORIZED.
                        if (isVisible() && connectionState != TCPClient.TCP_GAME_SERVER_AUTHORIZED)
                        {
                            CoreApplication.showCustomToast("Loading game, please wait...", Toast
                                    .LENGTH_SHORT, R.drawable.ic_owl);
                        }
                    }
                    else
                    {
                        // check if user has lives first
                        if (getUserManager().getCurrentUserLivesCount() > 0)
                        {
                            boolean sentPlay = getGameConnectionManager()
                                    .sendPlayToGameServer();
                            Logger.f(TAG, "sendPlayToGameServer to start game ? " + sentPlay);
                            if (sentPlay)
                            {
                                // After a sent PLAY the button stays disabled until the game
                                // screen opens or the timer below ends. loadActivity cancels the
                                // timer on launch.
                                DialogUtil.showLoadingProgressDialog(getActivity(), "Loading " +
                                        "Game...");
                                btnPlay.setEnabled(false);

                                if (btnPlayTimer == null)
                                {
                                    // The timer lasts TRIVIA_GAME_DEFAULT_TIMER_ENABLE_BTN_PLAY ms
                                    // and ticks every 500 ms. Its ticks only log, and onFinish
                                    // re-enables PLAY. It is built once and restarted on each
                                    // later play.
                                    btnPlayTimer = new CountDownTimer(GameConstants.TRIVIA_GAME_DEFAULT_TIMER_ENABLE_BTN_PLAY, 500)
                                    {
                                        @Override
                                        public void onTick(long millisUntilFinished)
                                        {
                                            Logger.f(TAG, "Seconds before btnPlayTimer timeout: "
                                                    + millisUntilFinished / 1000);
                                        }

                                        @Override
                                        public void onFinish()
                                        {
                                            Logger.f(TAG, "Should enable btnPlay");
                                            try
                                            {
                                                // The re-enable is posted with zero delay, and any
                                                // exception from posting is only logged.
                                                postDelayed(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        Logger.f(TAG, "btnPlay enabled");
                                                        btnPlay.setEnabled(true);
                                                    }
                                                }, 0);
                                            } catch (Exception e)
                                            {
                                                Logger.e(TAG, "BTN_PLAY-Exception", e);
                                            }
                                        }
                                    };
                                }
                                Logger.f(TAG, "start btnPlayTimer");
                                btnPlayTimer.start();
                            }
                            else Logger.e(TAG, "Failed to send PLAY.");
                        }
                        else
                        {
                            showNoLivesDialog();
                        }
                    }
                }
            }
            else
            {
                DialogUtil.showNoInternetConnectionDialog(getActivity(), null);
            }
        }
        else Logger.e(TAG, "getActivity is NULL!");
    }

    /**
     * The remaining countdown is converted from milliseconds to whole seconds, so 125400 ms
     * becomes 125. It is stored in the user data so the no-lives screen gets the timer value along
     * with both SKU lists.
     */
    private void showNoLivesDialog()
    {
        Intent noLivesDialogIntent = new Intent(getActivity(), NoLivesDialogActivity.class);
        noLivesDialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        noLivesDialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UserData userData = getUserManager().getUserData();
        // set lives remaining timer
        userData.setNextFreeLifeTimeLeft(statsBadge2Lives
                .getRemainingCountDownTimeMillis() / 1000);
        noLivesDialogIntent.putExtra("user_data", userData);
        noLivesDialogIntent.putExtra("sku_lives", sku_lives);
        noLivesDialogIntent.putExtra("sku_cannonBalls", sku_cannonBalls);
        startActivity(noLivesDialogIntent);
    }

    /**
     * This method launches an activity
     */
    private void loadActivity(final Class aClass, final Bundle bundle)
    {
        // Launches after the play sound and after cancelling the PLAY timer, so it cannot
        // re-enable the button later. Dialogs are dismissed at 500 ms and the activity starts at
        // 550 ms, after the dismissal. Nothing starts if the fragment is detached by then or
        // aClass is null.
        soundController.playPlaySound();
        if (btnPlayTimer != null)
        {
            btnPlayTimer.cancel();
        }
        btnPlayTimer = null;
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtil.dismissDialog();
            }
        }, 500);
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (profileData != null)
                    Logger.f(TAG, "PROFILEDATA: " + profileData.toString());
                try
                {
                    if (getActivity() != null && aClass != null)
                    {
                        Logger.f(TAG, "start <class> " + aClass.getCanonicalName());
                        Intent gameIntent = new Intent(getActivity(), aClass);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
                        // activity instead of stacking a second one.
                        gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        if (bundle != null)
                        {
                            gameIntent.putExtras(bundle);
                        }
                        startActivity(gameIntent);
                    }
                } catch (Exception e)
                {
                    Logger.e(TAG, "Exception-loadActivity: ", e);
                }
            }
        }, 550);
    }

    @Override
    public void shouldStopBgMusic()
    {
        // The music methods act only after onCreateView has set soundController; before that they
        // do nothing. The music itself is driven through TriviaSoundController's static methods.
        if (soundController != null)
            TriviaSoundController.stopBackgroundMusic();
    }

    @Override
    public void shouldPauseBgMusic()
    {
        Logger.f(TAG, "pausing bgmusic");
        if (soundController != null)
            TriviaSoundController.pauseBackgroundMusic();
    }

    @Override
    public void shouldResumeBgMusic()
    {
        if (soundController != null)
            TriviaSoundController.resumeBackgroundMusic();
    }

    @Override
    public void shouldStartBgMusic()
    {
        Logger.f(TAG, "(soundController != null) ? " + (soundController != null));
        Logger.f(TAG, "starting bgmusic");
        // onResume calls this method and onPause calls shouldPauseBgMusic.
        if (soundController != null)
            TriviaSoundController.playLandingBackgroundMusic();
    }
}
