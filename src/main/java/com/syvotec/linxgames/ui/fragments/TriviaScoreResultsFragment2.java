/*
 * Shows the end-of-match result screen for a trivia game between the user and one opponent.
 * onCreate takes the match totals from the "trivia_scores" argument and the profile data from the
 * game connection manager. onCreateView depends on those fields: it fills both sides, settles the
 * outcome and plays the matching music. onActivityCreated animates both score badges and asks the
 * server for the user's refreshed profile, and a streak that reaches a configured win threshold
 * posts a prize dialog after a short delay. The two buttons either start another match, depending
 * on connection and remaining lives, or close the activity.
 */
package com.syvotec.linxgames.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.constants.GameAnimationConstants;
import com.syvotec.linxgames.interfaces.LinxBackgroundMusic;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.ProfileData;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.UserGameResultStates;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.rest.VolleySingleton;
import com.syvotec.linxgames.rest.api.Config;
import com.syvotec.linxgames.rest.api.GameProfile;
import com.syvotec.linxgames.rest.api.WinThreshold;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.ui.activities.BaseActivity;
import com.syvotec.linxgames.ui.activities.dialogs.NoLivesDialogActivity;
import com.syvotec.linxgames.ui.controllers.TriviaSoundController;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;
import com.syvotec.linxgames.utilities.UserManager;
import com.syvotec.linxgames.views.StreakBadge;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields are filled in onCreate before any view exists and are then read by onCreateView,
 * onActivityCreated and onClick, so the lifecycle order decides what each method sees.
 */
public class TriviaScoreResultsFragment2 extends BaseFragment implements LinxBackgroundMusic
{
    private static final String TAG = "TriviaScoreResultsFragment2";
    private TriviaCategory triviaGameCategory = null;
    private ArrayList<TriviaCategory> categoriesList;
    private int winCount = 0;
    private int livesCount = 3;
    /**
     * Defaults to DRAW, but the state read from the arguments replaces it even when that state is
     * null; onCreateView then derives it from the two totals.
     */
    private UserGameResultStates userGameResultState = UserGameResultStates.DRAW;
    private boolean isGamePracticeOnly = false;
    private boolean isGameDisconnected = false;
    private int totalUserCorrectAnswersCount = 0;
    private int totalOpponentCorrectAnswersCount = 0;
    /**
     * Starts at 1 so that, when no result arrives in the arguments, the badges' maximum progress
     * is PROGRESS_MULTIPLIER rather than zero.
     */
    private int totalQuestionsCount = 1;
    private String opponentUserId;
    /**
     * Request map returned by RestUtil.getProfile, kept so the error listener can attach it to the
     * error report.
     */
    private Map<String, Object> profileRequest;
    /**
     * Profile state taken from the game connection manager. When it is null, the opponent details
     * fall back to the placeholder, no profile refresh is made and play again only logs.
     */
    private ProfileData profileData;
    private MatchDetails gameScoreEndResult;
    @Bind(R.id.headerContainer_a)
    LinearLayout leftView;
    @Bind(R.id.headerContainer_b)
    LinearLayout rightView;
    @Bind(R.id.tvScoreHeader1)
    TextView tvScoreHeader1;
    @Bind(R.id.tvScoreHeader2)
    TextView tvScoreHeader2;
    @Bind(R.id.tvScoreHeaderSummary1)
    TextView tvScoreHeaderSummary1;
    @Bind(R.id.tvScoreHeaderSummary2)
    TextView tvScoreHeaderSummary2;
    @Bind(R.id.pbLeftUserScore)
    StreakBadge pbLeftUserScore;
    @Bind(R.id.pbRightUserScore)
    StreakBadge pbRightUserScore;
    @Bind(R.id.tvLeftUsername)
    TextView tvLeftUsername;
    @Bind(R.id.tvRightUsername)
    TextView tvRightUsername;
    @Bind(R.id.ivLeftProfilePic)
    ImageView ivLeftProfilePic;
    @Bind(R.id.ivRightProfilePic)
    ImageView ivRightProfilePic;
    @Bind(R.id.ivLeftScorePic)
    ImageView ivLeftScorePic;
    @Bind(R.id.ivRightScorePic)
    ImageView ivRightScorePic;
    /**
     * Pixel size of one dp on this device, used as padding around both profile images.
     */
    int offsetDp;

    public TriviaScoreResultsFragment2() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the user important data
        winCount = CoreApplication.getPrefsIntValue("user_win_count", 0);
        // Read with a default of 0, so the initial value of 3 above only lasts until this line
        // runs.
        livesCount = CoreApplication.getPrefsIntValue("user_lives_count", 0);
        // the 1dp dimen in pixels
        offsetDp = getResources().getDimensionPixelSize(R.dimen.dp_1);
        Bundle scoreResultsBundle = getArguments();
        if (scoreResultsBundle != null)
        {
            // Without the "trivia_scores" parcelable every total keeps its default of 0 correct on
            // each side out of 1 question, and the state stays DRAW, so the screen shows a tie.
            gameScoreEndResult = scoreResultsBundle.getParcelable("trivia_scores");
            if (gameScoreEndResult != null)
            {
                totalUserCorrectAnswersCount = gameScoreEndResult.getUserTotalScore();
                totalOpponentCorrectAnswersCount = gameScoreEndResult.getOpponentTotalScore();
                opponentUserId = gameScoreEndResult.getOpponentUserId();
                totalQuestionsCount = gameScoreEndResult.getTotalQuestions();
                userGameResultState = gameScoreEndResult.getUserGameResultState();
            }
        }
        // Read once here; the profile refresh later replaces the user profile inside this same
        // object and hands it back to the manager.
        profileData = getGameConnectionManager().getProfileData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_results_trivia, container, false);
        ButterKnife.bind(this, view);

        // The maximum is the question count times PROGRESS_MULTIPLIER and the animated target is
        // the correct count times the same factor, so the fill ratio equals correct over total: 6
        // of 10 fills 60 percent whatever the multiplier is.
        pbLeftUserScore.setMaxProgress(totalQuestionsCount * GameAnimationConstants.PROGRESS_MULTIPLIER);
        pbRightUserScore.setMaxProgress(totalQuestionsCount * GameAnimationConstants.PROGRESS_MULTIPLIER);

        // Progress starts at 0 so the single-value animators built in onActivityCreated grow each
        // badge from empty.
        pbLeftUserScore.setProgress(0);
        pbRightUserScore.setProgress(0);

        pbLeftUserScore.hideStreakBadgeLabel(true);
        pbRightUserScore.hideStreakBadgeLabel(true);

        // The circles show the raw correct counts, not the scaled progress values.
        pbLeftUserScore.setCircleText(String.valueOf(totalUserCorrectAnswersCount));
        pbRightUserScore.setCircleText(String.valueOf(totalOpponentCorrectAnswersCount));

        ivLeftProfilePic.setPadding(offsetDp, offsetDp, offsetDp, offsetDp);
        ivRightProfilePic.setPadding(offsetDp, offsetDp, offsetDp, offsetDp);

        // Both loaders write to bound views, so they must run after ButterKnife.bind.
        loadLeftProfile();
        loadRightProfile();

        // Fallback for a result without a state: the totals decide, so 7 against 5 gives WIN, 5
        // against 7 gives LOSE and 6 against 6 gives DRAW.
        if (userGameResultState == null)
        {
            if (totalUserCorrectAnswersCount > totalOpponentCorrectAnswersCount)
                userGameResultState = UserGameResultStates.WIN;
            else if (totalUserCorrectAnswersCount < totalOpponentCorrectAnswersCount)
                userGameResultState = UserGameResultStates.LOSE;
            else
                userGameResultState = UserGameResultStates.DRAW;
        }
        Logger.f(TAG, "totalUserCorrectAnswersCount: " + totalUserCorrectAnswersCount+" totalOpponentCorrectAnswersCount: "+totalOpponentCorrectAnswersCount);
        // The state is never null here because of the fallback above. Left is always the user and
        // right the opponent, which is why the texts, images and colors are mirrored between LOSE
        // and WIN.
        switch (userGameResultState)
        {
            case DRAW:
                // A tie also adds to the stored win count; the pre-increment saves the new value,
                // so a count of 4 becomes 5 both in memory and in preferences. The LOSE case
                // leaves the count unchanged.
                CoreApplication.putPrefsValue("user_win_count", ++winCount);
                tvScoreHeader1.setText(Html.fromHtml("<b>tie</b>!"));
                tvScoreHeader2.setText(Html.fromHtml("<b>tie</b>!"));


                // The summary resource is formatted with that side's correct count and the
                // question total, then parsed as HTML like the headers.
                tvScoreHeaderSummary1.setText(Html.fromHtml(getString(R.string.trivia_score_result_summary_text,totalUserCorrectAnswersCount, totalQuestionsCount)));
                tvScoreHeaderSummary2.setText(Html.fromHtml(getString(R.string.trivia_score_result_summary_text,totalOpponentCorrectAnswersCount, totalQuestionsCount)));

                ivLeftScorePic.setImageResource(R.drawable.wl_tie);
                ivRightScorePic.setImageResource(R.drawable.wl_tie);

                leftView.setBackgroundColor(getResources().getColor(R.color.Buttercup));
                rightView.setBackgroundColor(getResources().getColor(R.color.Buttercup));
                // Sound
                TriviaSoundController.getInstance();
                TriviaSoundController.playTieBackgroundMusic();
                break;
            case LOSE:
                tvScoreHeader1.setText(Html.fromHtml("<b>lose</b>!"));
                tvScoreHeader2.setText(Html.fromHtml("<b>win</b>!"));

                tvScoreHeaderSummary1.setText(Html.fromHtml(getString(R.string.trivia_score_result_summary_text,totalUserCorrectAnswersCount, totalQuestionsCount)));
                tvScoreHeaderSummary2.setText(Html.fromHtml(getString(R.string.trivia_score_result_summary_text,totalOpponentCorrectAnswersCount, totalQuestionsCount)));

                ivLeftScorePic.setImageResource(R.drawable.wl_lose);
                ivRightScorePic.setImageResource(R.drawable.wl_win);

                leftView.setBackgroundColor(getResources().getColor(R.color.Terracotta));
                rightView.setBackgroundColor(getResources().getColor(R.color.CuriousBlue));
                // Sound
                TriviaSoundController.getInstance();
                TriviaSoundController.playLoserBackgroundMusic();
                break;
            case WIN:
                // Same increment as in the tie case.
                CoreApplication.putPrefsValue("user_win_count", ++winCount);
                tvScoreHeader1.setText(Html.fromHtml("<b>win</b>!"));
                tvScoreHeader2.setText(Html.fromHtml("<b>lose</b>!"));

                tvScoreHeaderSummary1.setText(Html.fromHtml(getString(R.string.trivia_score_result_summary_text,totalUserCorrectAnswersCount, totalQuestionsCount)));
                tvScoreHeaderSummary2.setText(Html.fromHtml(getString(R.string.trivia_score_result_summary_text,totalOpponentCorrectAnswersCount, totalQuestionsCount)));

                ivLeftScorePic.setImageResource(R.drawable.wl_win);
                ivRightScorePic.setImageResource(R.drawable.wl_lose);

                leftView.setBackgroundColor(getResources().getColor(R.color.CuriousBlue));
                rightView.setBackgroundColor(getResources().getColor(R.color.Terracotta));
                // Sound
                TriviaSoundController.getInstance();
                TriviaSoundController.playWinnerBackgroundMusic();
                break;
        }

        return view;
    }

    /**
     * The left side is always the signed-in user: the name comes from UserManager, and the picture
     * comes from the current Facebook profile when it has an id, with the owl drawable as
     * placeholder. Without such a profile the owl drawable itself is shown. Both paths crop the
     * image to a circle.
     */
    private void loadLeftProfile()
    {
        tvLeftUsername.setText(UserManager.getInstance(getActivity()).getUsername());
        Profile fbProf = Profile.getCurrentProfile();
        if (fbProf != null && !TextUtils.isEmpty(fbProf.getId()))
        {
            Picasso.with(getActivity())
                    .load(StringUtil.getFbProfilePicUrl(fbProf.getId()))
                    .transform(ImageUtil.getCropCircleTransformation())
                    .placeholder(R.drawable.ic_owl)
                    .into(ivLeftProfilePic);
        }
        else
        {
            Picasso.with(getActivity())
                    .load(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation())
                    .into(ivLeftProfilePic);
        }
    }

    /**
     * The opponent's id is shown first and replaced by the profile name only when a name is
     * present. With an opponent profile, the UserManager default picture is loaded and then
     * superseded by the Facebook picture or, failing that, the photo URL; the Facebook id wins
     * when both exist. Without profile data or an opponent profile the owl drawable is shown.
     */
    private void loadRightProfile()
    {
        tvRightUsername.setText(opponentUserId);
        if (profileData != null)
        {
            com.syvotec.linxgames.rest.api.Profile oppoProfile = profileData.getOpponentProfile();
            if (oppoProfile != null)
            {
                Logger.jsonToString(TAG, oppoProfile);
                if (!TextUtils.isEmpty(oppoProfile.name))
                {
                    tvRightUsername.setText(oppoProfile.name);
                }
                UserManager.getInstance(getActivity()).loadUserDefaultProfilePic(getActivity(), ivRightProfilePic, ImageUtil.getCropCircleTransformation());
                if (!TextUtils.isEmpty(oppoProfile.fb_id))
                {
                    Picasso.with(getActivity())
                            .load(StringUtil.getFbProfilePicUrl(oppoProfile.fb_id))
                            .transform(ImageUtil.getCropCircleTransformation())
                            .placeholder(R.drawable.ic_owl)
                            .into(ivRightProfilePic);
                }
                else if(!TextUtils.isEmpty(oppoProfile.photo))
                {
                    Picasso.with(getActivity())
                            .load(oppoProfile.photo)
                            .placeholder(R.drawable.ic_owl)
                            .transform(ImageUtil.getCropCircleTransformation())
                            .into(ivRightProfilePic);
                }
            }
            else
            {
                Picasso.with(getActivity())
                        .load(R.drawable.ic_owl)
                        .transform(ImageUtil.getCropCircleTransformation())
                        .into(ivRightProfilePic);
            }
        }
        else
        {
            Picasso.with(getActivity())
                    .load(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation())
                    .into(ivRightProfilePic);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This only issues the request; the streak check and profile update happen in its response
        // listener.
        queryOwnProfile();

        // Each animator moves its badge's progress property to correct count times
        // PROGRESS_MULTIPLIER, so 4 correct with a multiplier of 10 ends at 40 out of
        // totalQuestionsCount times 10. Animating the property by name needs StreakBadge to expose
        // a matching setProgress.
        ObjectAnimator leftScoreAnimator = ObjectAnimator.ofInt(pbLeftUserScore, "progress", GameAnimationConstants.PROGRESS_MULTIPLIER * totalUserCorrectAnswersCount);
        leftScoreAnimator.setDuration(GameAnimationConstants.TRIVIA_SCORE_RESULTS_PROGRESS_SCORE_UPDATE_DURATION);
        leftScoreAnimator.setInterpolator(new AccelerateInterpolator());
        // Animate Opponent Score
        ObjectAnimator rightScoreAnimator = ObjectAnimator.ofInt(pbRightUserScore, "progress", GameAnimationConstants.PROGRESS_MULTIPLIER * totalOpponentCorrectAnswersCount);
        rightScoreAnimator.setDuration(GameAnimationConstants.TRIVIA_SCORE_RESULTS_PROGRESS_SCORE_UPDATE_DURATION);
        rightScoreAnimator.setInterpolator(new AccelerateInterpolator());
        // Animate Scores Together!
        try
        {
            // initialize the Object reference
            AnimatorSet animatorSet = new AnimatorSet();
            // If the object reference was initialized...
            if (animatorSet != null)
            {
                // Add a listener to the animator set
                animatorSet.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        Logger.d(TAG, "Finished Animating Scoreboard");
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                // playTogether starts both badges at once, and since they share duration and
                // interpolator they finish together; the listener above only logs the end.
                if (leftScoreAnimator != null && rightScoreAnimator != null)
                    animatorSet.playTogether(leftScoreAnimator, rightScoreAnimator);
                animatorSet.start();
            }
        }
        catch (Exception e)
        {
            // Any failure while building or starting the set is printed and not rethrown, so the
            // screen still comes up.
            e.printStackTrace();
        }
    }


    @Override
    public void onGameServerAuthorized(boolean isAuthorized) {
        super.onGameServerAuthorized(isAuthorized);
        // Query Categories
        if (isAuthorized)
            GameConnectionManager.getInstance(getActivity()).sendCategoriesListQuery();
        else
        {
            DialogUtil.showSimpleErrorDialog(getActivity(), getString(R.string.app_name),getString(R.string.err_game_generic));
        }
    }

    @Override
    public void onLoadCategories(List<TriviaCategory> triviaCategoryList) {
        super.onLoadCategories(triviaCategoryList);
        // Load the categories into the list
        categoriesList = new ArrayList<>(triviaCategoryList);
    }

    /**
     * A request is made only when a user id is stored and profile data is present; otherwise
     * nothing happens. Errors go to VolleySingleton.handleVolleyError with a map describing the
     * call. A successful reply replaces the user profile and may post a streak prize.
     */
    private void queryOwnProfile()
    {
        try
        {
            String userId = CoreApplication.getPrefsValue("userid");
            Logger.f(TAG, "profileData != null ? "+(profileData != null)+" <userId> "+userId);
            if (!TextUtils.isEmpty(userId) && profileData != null)
            {
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The listener reads the profileRequest field when it runs, not when it is
                        // built, so it reports the map that RestUtil.getProfile returned below.
                        Map<String, Object> errorData = new HashMap<String, Object>();
                        errorData.put(Constants.KEY_VOLLEYERR, error);
                        errorData.put(Constants.KEY_METHOD, "getProfile");
                        errorData.put(Constants.KEY_TAG, TAG);
                        errorData.put(Constants.KEY_ACTION, null);
                        errorData.put(Constants.KEY_REQUEST, profileRequest);
                        VolleySingleton.handleVolleyError(getActivity(), errorData);
                    }
                };
                profileRequest = RestUtil.getProfile(userId, null, getActivity(), new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Logger.f(TAG, response.toString());
                        try
                        {
                            if (response != null)
                            {
                                // The old profile has to be taken before setUserProfile replaces
                                // it, because the streak comparison needs the value held before
                                // this response.
                                com.syvotec.linxgames.rest.api.Profile oldProfile = profileData.getUserProfile();
                                // The response text is parsed with Gson. Malformed JSON raises
                                // JsonSyntaxException, which the catch below prints; the rest of
                                // the listener is skipped and the stored profile stays as it was.
                                com.syvotec.linxgames.rest.api.Profile newProfile = new Gson().fromJson(response.toString(), com.syvotec.linxgames.rest.api.Profile.class);
                                profileData.setUserProfile(newProfile);
                                Logger.jsonToString(TAG, newProfile);

                                if (newProfile != null && oldProfile != null)
                                {
                                    GameProfile newGameProfile = newProfile.gameProfile;
                                    GameProfile oldGameProfile = oldProfile.gameProfile;
                                    if (newGameProfile != null && oldGameProfile != null)
                                    {
                                        int oldStreak = oldGameProfile.getStreak();
                                        int newStreak = newGameProfile.getStreak();
                                        // Together the two conditions mean the streak strictly
                                        // grew: 2 to 3 passes, while 3 to 3 and 3 to 2 do not.
                                        if (oldStreak != newStreak && oldStreak <= newStreak)
                                        {
                                            Config config = readConfig();
                                            if (config != null)
                                            {
                                                if (config.win_thresholds != null && config.win_thresholds.size() > 0)
                                                {
                                                    for (WinThreshold threshold : config.win_thresholds)
                                                    {
                                                        if (threshold != null && !TextUtils.isEmpty(threshold.wins))
                                                        {
                                                            Logger.f(TAG, "<winThreshold.wins> "+threshold.wins);
                                                            // Thresholds hold wins as text, so the new streak is
                                                            // compared as a string: a streak of 5 matches "5"
                                                            // but not "05" or " 5".
                                                            if (String.valueOf(newStreak).equals(threshold.wins))
                                                            {
                                                                if (!TextUtils.isEmpty(threshold.prize))
                                                                {
                                                                    // The trimmed prize text picks which chest image the
                                                                    // dialog shows, and any other prize is only logged.
                                                                    // For example, a threshold with wins "3" and prize
                                                                    // "400" plus a streak going from 2 to 3 posts the
                                                                    // 400 chest dialog after 200 ms.
                                                                    switch (threshold.prize.trim())
                                                                    {
                                                                        case "100":
                                                                            Runnable showAchievementsRunnable100 = new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    DialogUtil.showAchievementsNotificationDialog(getActivity(),
                                                                                            getString(R.string.you_got),
                                                                                            getString(R.string.booty), "", R.drawable.btn_chest_100, true);
                                                                                }
                                                                            };
                                                                            postDelayed(showAchievementsRunnable100, 200L);
                                                                            break;

                                                                        case "400":
                                                                            Runnable showAchievementsRunnable400 = new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    DialogUtil.showAchievementsNotificationDialog(getActivity(),
                                                                                            getString(R.string.you_got),
                                                                                            getString(R.string.booty), "", R.drawable.btn_chest_400, true);
                                                                                }
                                                                            };
                                                                            postDelayed(showAchievementsRunnable400, 200L);
                                                                            break;

                                                                        case "1000":
                                                                            Runnable showAchievementsRunnable1000 = new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    DialogUtil.showAchievementsNotificationDialog(getActivity(),
                                                                                            getString(R.string.you_got),
                                                                                            getString(R.string.booty), "", R.drawable.btn_chest_1000, true);
                                                                                }
                                                                            };
                                                                            postDelayed(showAchievementsRunnable1000, 200L);
                                                                            break;

                                                                        default:
                                                                            Logger.f(TAG, "showAchievementsRunnable - default");
                                                                            break;
                                                                    }
                                                                }
                                                                // This break leaves the threshold loop at the first
                                                                // entry whose wins match, whether or not its prize
                                                                // was recognized, so a later entry for the same
                                                                // streak is ignored.
                                                                break;
                                                            }
                                                        }
                                                        else
                                                        {
                                                            Logger.f(TAG, "threshold.wins is null");
                                                        }
                                                    }
                                                }
                                                else
                                                {
                                                    Logger.f(TAG, "config.win_thresholds is null");
                                                }
                                            }
                                            else
                                            {
                                                Logger.f(TAG, "config is null");
                                            }
                                        }
                                    }
                                }
                                // The refreshed game profile goes to UserManager and profileData
                                // goes back to the game connection manager. onClick reads this
                                // same profileData object, so after this reply the play-again
                                // check uses the refreshed lives count.
                                getUserManager().updateProfileData(newProfile.gameProfile);
                                getGameConnectionManager().setProfileData(profileData);
                            }
                        }
                        catch (JsonSyntaxException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, errorListener);
            }
        }
        catch (Exception e)
        {
            // Any exception while starting the request is logged with its message rather than
            // thrown.
            Logger.e(TAG, "getProfile:Exception "+e.getMessage());
        }
        finally
        {
            // The dialog is dismissed as soon as the request has been issued or skipped, without
            // waiting for the response.
            DialogUtil.dismissDialog();
        }
    }

    /**
     * Reads the locally stored "config" file and parses it with Gson. Returns null when the
     * content is empty or parsing fails, and the caller then logs and shows no prize.
     */
    private Config readConfig()
    {
        Config config = null;
        String configStr = FileUtils.readFromFile(getActivity(), "config");
        Logger.f(TAG, "read config: "+configStr);
        if (!TextUtils.isEmpty(configStr))
        {
            try
            {
                config = new Gson().fromJson(configStr, Config.class);
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
            }
            catch (Exception e){}
        }
        return config;
    }

    @Override
    public void onDetach() {
        // The delayed prize dialogs call getActivity(), which returns null once the fragment is
        // detached.
        super.onDetach();
        // cancel runables
        cancelAllRunnableCallbacks();
    }

    @OnClick({R.id.btnPlayAgain, R.id.btnHome})
    void onClick(View view)
    {
        // Play again first checks connectivity when the host is a BaseActivity; when offline, the
        // dialog's action finishes the activity and nothing is sent. Otherwise it needs a user
        // game profile. With lives left it sends a play request, switches to landing music and
        // finishes; with none it opens the no-lives dialog and finishes. Missing profile data only
        // logs, leaving the screen open.
        switch (view.getId())
        {
            case R.id.btnPlayAgain:
                // Check again for the connection
                if (getActivity() != null && getActivity() instanceof BaseActivity)
                {
                    final BaseActivity baseActivity = (BaseActivity)getActivity();
                    if (!baseActivity.isConnected()){
                        DialogUtil.showNoInternetConnectionDialog(baseActivity, new Runnable() {
                            @Override
                            public void run() {
                                baseActivity.finish();
                            }
                        });
                        return;
                    }
                }
                if (profileData != null && profileData.getUserProfile() != null && profileData.getUserProfile().gameProfile != null)
                {
                    int livesRemaining = profileData.getUserProfile().gameProfile.getLivesCount();
                    if (livesRemaining > 0)
                    {
                        boolean sentPlay = getGameConnectionManager().sendPlayToGameServer();
                        // The activity finishes even when sendPlayToGameServer returns false; the
                        // result is only logged.
                        Logger.f(TAG, "sendPlayToGameServer to start game ? " + sentPlay);
                        // Play sound
                        TriviaSoundController.playLandingBackgroundMusic();
                        getActivity().finish();
                    }
                    else
                    {
                        Intent dialogIntent = new Intent(getActivity(), NoLivesDialogActivity.class);
                        // SINGLE_TOP with CLEAR_TOP reuses an existing NoLivesDialogActivity in
                        // the task and closes the activities above it, instead of stacking a new
                        // copy.
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dialogIntent);
                        getActivity().finish();
                    }
                }
                else
                {
                    Logger.e(TAG, "Invalid Profile Data: "+profileData);
                }
                break;
            case R.id.btnHome:
                // Home simply closes the hosting activity when there is one.
                if (getActivity() != null)
                {
                    Activity activity = getActivity();
                    activity.finish();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // shouldPauseBgMusic has an empty body, so pausing the fragment leaves the background
        // music as it is.
        shouldPauseBgMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every time the fragment becomes active, background music is resumed through
        // CoreApplication.
        shouldResumeBgMusic();
    }

    @Override
    public void shouldStopBgMusic() {
        // Stops the application-wide music; the start and pause hooks below have empty bodies.
        CoreApplication.stopBackgroundMusic();
    }

    @Override
    public void shouldStartBgMusic() {

    }

    @Override
    public void shouldPauseBgMusic() {

    }

    @Override
    public void shouldResumeBgMusic() {
        CoreApplication.resumeBackgroundMusic();
    }
}
