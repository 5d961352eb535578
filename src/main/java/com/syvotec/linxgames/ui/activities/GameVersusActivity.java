/*
 * Shows the versus lobby for a trivia match, with the player's badge on the left, a blinking
 * searching label, then the opponent's badge, and hands off to GameActivity. If the intent already
 * carries match details, the opponent is loaded at once; otherwise a start request is sent and
 * onStartMatchReceived continues the same path. loadOpponentProfile fetches the opponent's profile
 * over REST and, when a Facebook token exists, a first name from the Graph API. It then posts
 * loadProfileRunnable, which slides the opponent in and after 750 ms opens the game. Stopping the
 * activity cancels that launch.
 */
package com.syvotec.linxgames.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.rest.VolleySingleton;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.ui.controllers.TriviaSoundController;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.DialogUtil.DialogAction;
import com.syvotec.linxgames.utilities.DialogUtil.DialogActions;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;
import com.syvotec.linxgames.utilities.UserManager;
import com.syvotec.linxgames.utilities.Utils;
import com.syvotec.linxgames.views.StatsBadge2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen class for versus mode.
 */
public class GameVersusActivity extends BaseGameActivity {

    private static final String TAG = "GameVersusActivity";

    /**
     * Match the game starts with. It comes from the intent or from onStartMatchReceived and is
     * passed to GameActivity under "game_start_match_details".
     */
    private MatchDetails matchDetails;
    private String opponentUserId;
    private TriviaSoundController soundController;
    /**
     * Set in onStop and read in onResume; once true, returning to the screen shows an error dialog
     * instead of continuing the search.
     */
    private boolean isStopped = false;
    /**
     * Top level shown on both badges, read from preferences with
     * GameConstants.MAX_USER_LEVEL_COUNT as the default. Levels above it are shown as
     * maxLevel/maxLevel.
     */
    int maxLevel;

    @Bind(R.id.statsBadgeLeft)
    StatsBadge2 statsBadgeLeft;
    @Bind(R.id.statsBadgeRight)
    StatsBadge2 statsBadgeRight;

    @Bind(R.id.tvSearchingOpponent)
    TextView tvSearchingOpponent;
    @Bind(R.id.tvOpponentUsername)
    TextView tvOpponentUsername;
    @Bind(R.id.opponentContainer)
    ViewGroup opponentContainer;
    @Bind(R.id.tvLeftUsername)
    TextView tvLeftUsername;

    private Animation animSearchOpponent;
    /**
     * loadProfileRunnable reveals the opponent and schedules onOpponentFoundRunnable, which opens
     * the game. Both are kept as fields so onStop and the surrender action can cancel them.
     */
    private Runnable onOpponentFoundRunnable, loadProfileRunnable;
    /**
     * Request map returned by RestUtil.getProfile, kept so the error listener can pass it to
     * VolleySingleton.handleVolleyError.
     */
    private Map<String, Object> profileRequest;

    private TriviaCategory selectedCategory;
    /**
     * Categories passed in by the launcher, used only to turn the category name in a server match
     * reply into a TriviaCategory.
     */
    private ArrayList<TriviaCategory> triviaCategoryList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_versus);

        // Must run after setContentView; the @Bind fields used below are null until this call.
        ButterKnife.bind(this);

        soundController = TriviaSoundController.getInstance();

        // Both checks are needed because getExtras returns null when the intent carries no extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                selectedCategory = bundle.getParcelable("game_category");
                matchDetails = bundle.getParcelable("game_start_match_details");
                triviaCategoryList = bundle.getParcelableArrayList("load_trivia_categories");
            }
        }

        // Match details in the intent mean the match already exists, so the opponent is loaded at
        // once. Without them a start request with the category name is sent, and the flow resumes
        // in onStartMatchReceived.
        if (matchDetails != null) {
            opponentUserId = matchDetails.getOpponentUserId();
            loadOpponentProfile();
        } else {
            if (selectedCategory == null) {
                Logger.f(TAG, "Null category!");
                // Without a category no start request can be sent. Returning here also skips all
                // of the badge and animation setup below.
                return;
            }

            getGameConnectionManager().sendStartToServerWithCategory(selectedCategory.getName());
        }

        // The opponent block stays invisible until loadProfileRunnable animates it in and sets
        // alpha back to 1.
        opponentContainer.setAlpha(0f);
        animSearchOpponent = AnimationUtils.loadAnimation(context, R.anim.blink_progress);
        maxLevel = CoreApplication.getPrefsIntValue("max_user_grade", GameConstants.MAX_USER_LEVEL_COUNT);
        statsBadgeLeft.setMaxProgress(maxLevel);
        statsBadgeRight.setMaxProgress(maxLevel);

        // One dp of padding around each badge icon, converted to pixels for the screen density.
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_1);
        statsBadgeLeft.getIconImageView().setPadding(padding, padding, padding, padding);
        statsBadgeRight.getIconImageView().setPadding(padding, padding, padding, padding);

        tvLeftUsername.setText(UserManager.getInstance(context).getUsername());
        // With a Facebook profile, the player's own picture is loaded with the owl as placeholder.
        // Without one, the owl drawable is shown and resized to fit.
        Profile fbProf = Profile.getCurrentProfile();
        if (fbProf != null) {
            String fbUserId = fbProf.getId();
            //show fb profile pic
            Picasso.with(context)
                    .load(StringUtil.getFbProfilePicUrl(fbUserId))
                    .placeholder(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation())
                    .into(statsBadgeLeft.getIconImageView());
        } else {
            Picasso.with(context)
                    .load(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation())
                    .fit()
                    .into(statsBadgeLeft.getIconImageView());
        }

        final com.syvotec.linxgames.rest.api.Profile profile = getGameConnectionManager().getUserProfile();
        if (profile != null && profile.gameProfile != null) {
            statsBadgeLeft.setProgress(profile.gameProfile.getLevel());

            // The level text is clamped to maxLevel. With maxLevel 10, level 12 shows "10/10" and
            // level 7 shows "7/10"; level 0 or below hides the text.
            if (profile.gameProfile.getLevel() > 0) {
                if (profile.gameProfile.getLevel() > maxLevel) {
                    statsBadgeLeft.getProgressTextView().setText(String.valueOf(maxLevel) +
                            "/" + maxLevel);

                } else {
                    statsBadgeLeft.getProgressTextView().setText(
                            String.valueOf(profile.gameProfile.getLevel()) + "/" + maxLevel);
                }

            } else {
                statsBadgeLeft.getProgressTextView().setVisibility(View.GONE);
            }

            Logger.f(TAG, "<MAX> " + maxLevel + " <level> " + profile.gameProfile.getLevel());
        }

        // The progress text ends hidden here, whatever the branch above set.
        statsBadgeLeft.getProgressTextView().setVisibility(View.GONE);
        statsBadgeLeft.hideBadgeProgressViewVisible(true);
        // The blinking label keeps running until loadProfileRunnable clears it.
        tvSearchingOpponent.startAnimation(animSearchOpponent);
    }

    /**
     * Handles the server's report that the match started. It stores the details, resolves the
     * category by name from triviaCategoryList (null when not found) and loads the opponent only
     * when an opponent id is present.
     */
    @Override
    protected void onStartMatchReceived(MatchDetails matchDetails) {
        super.onStartMatchReceived(matchDetails);

        if (matchDetails != null) {
            this.matchDetails = matchDetails;
            opponentUserId = matchDetails.getOpponentUserId();

            selectedCategory = searchTriviaCategory(triviaCategoryList,
                    matchDetails.getCategory());

            if (!TextUtils.isEmpty(opponentUserId)) {
                loadOpponentProfile();
            } else {
                Logger.f("TAG", "Null opponentUserId");
            }
        }
    }

    /**
     * Builds the reveal runnable, shows the owl on the right badge, then requests the opponent's
     * profile. The opponent is revealed by posting loadProfileRunnable once the profile and
     * Facebook name work ends. The error listener and the catch blocks also post it, so the game
     * still opens after a failure.
     */
    private void loadOpponentProfile() {
        try {
            loadProfileRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The slide-in lasts 1000 ms. The searching label is cleared and hidden
                        // first, so only the opponent block animates.
                        final Animation opponentFoundAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
                        opponentFoundAnimation.setDuration(1000);
                        tvSearchingOpponent.clearAnimation();
                        tvSearchingOpponent.setVisibility(View.GONE);
                        opponentContainer.startAnimation(opponentFoundAnimation);
                        // The listener is attached to the animation just started, so
                        // onAnimationEnd fires when the slide-in finishes.
                        opponentContainer.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Logger.f(TAG, "onAnimationStart");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Logger.f(TAG, "onAnimationEnd");

                                // Built at animation end and posted with a 750 ms delay. The
                                // isFinishing check skips the launch if the activity is already
                                // closing, for example after a surrender.
                                onOpponentFoundRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.f(TAG, "onAnimationEnd: (!GameVersusActivity.this.isFinishing()) ? " + (!GameVersusActivity.this.isFinishing()));
                                        if (!GameVersusActivity.this.isFinishing()) {
                                            // CLEAR_TOP together with SINGLE_TOP reuses a
                                            // GameActivity already in the task and closes the
                                            // activities above it, instead of stacking a new
                                            // instance.
                                            Intent gameIntent = new Intent(GameVersusActivity.this, GameActivity.class);
                                            gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            gameIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                            Bundle bundle = new Bundle();
                                            // The base game bundle is copied first, so the keys
                                            // put next replace any values it held under the same
                                            // names.
                                            Utils.copyBundleValues(getGameBundle(), bundle);
                                            bundle.putParcelable("game_start_match_details", matchDetails);
                                            Logger.f(TAG, "selectedCategory: " + selectedCategory);
                                            bundle.putParcelable("game_category", selectedCategory);
                                            bundle.putString("game_name", getString(R.string.trivia));
                                            bundle.putInt("game_id", GameConstants.GAME_ID_TRIVIA);
                                            bundle.putInt("game_round_number", 1);

                                            gameIntent.putExtras(bundle);
                                            startActivity(gameIntent);
                                            // Finishing removes the lobby, so leaving the game
                                            // does not return here.
                                            GameVersusActivity.this.finish();
                                        }
                                    }
                                };

                                Logger.f(TAG, "(!GameVersusActivity.this.isFinishing() && statsBadgeRight != null) ? " + (!GameVersusActivity.this.isFinishing() && statsBadgeRight != null));
                                try {
                                    // statsBadgeRight's queue holds the delayed launch, which is
                                    // why onStop and the surrender action remove the callback from
                                    // this view.
                                    if (!GameVersusActivity.this.isFinishing() && statsBadgeRight != null) {
                                        statsBadgeRight.postDelayed(onOpponentFoundRunnable, 750);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, "Exception: ", e);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Alpha returns to 1 once the animation has started; it has been 0 since
                        // onCreate.
                        opponentContainer.setAlpha(1f);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Logger.e(TAG, "loadProfileRunnable-Exception", e);
                    }
                }
            };

            // Until the profile arrives, the opponent badge shows no progress text and the owl
            // icon.
            statsBadgeRight.getProgressTextView().setVisibility(View.GONE);
            statsBadgeRight.hideBadgeProgressViewVisible(true);

            Picasso.with(context)
                    .load(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation())
                    .into(statsBadgeRight.getIconImageView());


            // Error listener
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the owl stays as the icon. The error goes to
                    // VolleySingleton.handleVolleyError with the method name, tag and stored
                    // request map, and the opponent is still revealed so the match can proceed.
                    Picasso.with(context)
                            .load(R.drawable.ic_owl)
                            .transform(ImageUtil.getCropCircleTransformation())
                            .into(statsBadgeRight.getIconImageView());

                    Map<String, Object> errorHandlingMap = new HashMap<>();
                    errorHandlingMap.put(Constants.KEY_VOLLEYERR, error);
                    errorHandlingMap.put(Constants.KEY_METHOD, "getProfile");
                    errorHandlingMap.put(Constants.KEY_TAG, TAG);
                    errorHandlingMap.put(Constants.KEY_ACTION, null);
                    // profileRequest is read when the error arrives, not when this listener is
                    // built.
                    errorHandlingMap.put(Constants.KEY_REQUEST, profileRequest);

                    VolleySingleton.handleVolleyError(GameVersusActivity.this, errorHandlingMap);
                    tvOpponentUsername.post(loadProfileRunnable);
                }
            };

            // Success listener
            profileRequest = RestUtil.getProfile(opponentUserId, null, context, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Logger.f(TAG, response.toString());

                    try {
                        if (response != null) {
                            // The response text is parsed with Gson into the REST Profile.
                            // Malformed JSON lands in the JsonSyntaxException handler, which still
                            // reveals the opponent.
                            com.syvotec.linxgames.rest.api.Profile profile = new Gson().fromJson(response.toString(), com.syvotec.linxgames.rest.api.Profile.class);
                            Logger.jsonToString(TAG, profile);

                            // The parsed profile is stored as the opponent only when the
                            // connection manager already holds profile data.
                            if (getGameConnectionManager().getProfileData() != null) {
                                getGameConnectionManager().setOpponentProfile(profile);
                                Logger.f(TAG, "Updated opponent profile data");
                            }

                            // Get profile details
                            final com.syvotec.linxgames.rest.api.Profile oppoProfile = profile;
                            final String fbUserId;
                            if (oppoProfile != null) {
                                // The userid is shown first; a Facebook first name may replace it
                                // later.
                                tvOpponentUsername.setText(oppoProfile.userid);
                                // Get Facebook image
                                fbUserId = oppoProfile.fb_id;
                                // The picture comes from Facebook when fb_id is set, otherwise
                                // from the photo URL. If neither is set, the owl placeholder
                                // loaded earlier remains.
                                if (!TextUtils.isEmpty(fbUserId)) {
                                    Picasso.with(context)
                                            .load(StringUtil.getFbProfilePicUrl(fbUserId))
                                            .placeholder(R.drawable.ic_owl)
                                            .transform(ImageUtil.getCropCircleTransformation())
                                            .into(statsBadgeRight.getIconImageView());

                                } else if (!TextUtils.isEmpty(oppoProfile.photo)) {
                                    Picasso.with(context)
                                            .load(oppoProfile.photo)
                                            .placeholder(R.drawable.ic_owl)
                                            .transform(ImageUtil.getCropCircleTransformation())
                                            .into(statsBadgeRight.getIconImageView());
                                }

                                if (oppoProfile.gameProfile != null) {
                                    statsBadgeRight.setProgress(oppoProfile.gameProfile.getLevel());

                                    // Same clamping as the left badge: with maxLevel 10, level 15
                                    // reads "10/10", and level 0 hides the text.
                                    if (oppoProfile.gameProfile.getLevel() > 0) {
                                        if (oppoProfile.gameProfile.getLevel() > maxLevel) {
                                            statsBadgeRight.getProgressTextView().setText(String.valueOf(maxLevel) +
                                                    "/" + maxLevel);

                                        } else {
                                            statsBadgeRight.getProgressTextView().setText(
                                                    String.valueOf(oppoProfile.gameProfile.getLevel()) + "/" + maxLevel);
                                        }

                                    } else {
                                        statsBadgeRight.getProgressTextView().setVisibility(View.GONE);
                                    }

                                    Logger.f(TAG, "oppoProfile <MAX> " + maxLevel + " <level> " + profile.gameProfile.getLevel());
                                }

                                // As on the left badge, the progress text ends hidden whatever was
                                // set above.
                                statsBadgeRight.getProgressTextView().setVisibility(View.GONE);
                                statsBadgeRight.hideBadgeProgressViewVisible(true);

                                // Get Facebook name
                                Bundle parameters = new Bundle();
                                // Only id, name and first_name are requested; first_name replaces
                                // the profile name.
                                parameters.putString("fields", "id,name,first_name");
                                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                // The Graph lookup needs the player's own Facebook token. Without
                                // one, the opponent is revealed right away with the userid as the
                                // name.
                                if (accessToken != null) {
                                    new GraphRequest(
                                            accessToken,
                                            "/" + fbUserId + "/",
                                            parameters,
                                            HttpMethod.GET,
                                            new GraphRequest.Callback() {
                                                public void onCompleted(GraphResponse response) {
                                                    try {
                                                        if (response != null) {
                                                            JSONObject object = response.getJSONObject();
                                                            Logger.f(TAG, "");
                                                            if (object != null && oppoProfile != null) {
                                                                Logger.f(TAG, " get fb profile onCompleted : " + object);
                                                                try {
                                                                    // A missing first_name throws JSONException. It is
                                                                    // caught, so the profile is still stored and the
                                                                    // reveal still runs.
                                                                    oppoProfile.name = object.getString("first_name");
                                                                } catch (JSONException jse) {
                                                                    jse.printStackTrace();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // Stored again so that later screens see the
                                                                // Facebook name.
                                                                getGameConnectionManager().setOpponentProfile(oppoProfile);

                                                            } else {
                                                                Logger.f(TAG, "null opponent profile");
                                                            }

                                                            // The label changes only when a non-empty name is
                                                            // present.
                                                            if (!TextUtils.isEmpty(oppoProfile.name)) {
                                                                tvOpponentUsername.setText(oppoProfile.name);
                                                            }

                                                        } else {
                                                            Logger.f(TAG, "null response");
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Posted after the try block, so the reveal runs
                                                    // whatever happened with the Graph response.
                                                    tvOpponentUsername.post(loadProfileRunnable);
                                                }
                                            }
                                    ).executeAsync();
                                } else {
                                    // No Facebook session: show the opponent without the name lookup
                                    tvOpponentUsername.post(loadProfileRunnable);
                                }
                            } else {
                                // When parsing yields no profile, the opponent is revealed with
                                // the owl icon and no username set.
                                tvOpponentUsername.post(loadProfileRunnable);

                                Picasso.with(context)
                                        .load(R.drawable.ic_owl)
                                        .transform(ImageUtil.getCropCircleTransformation())
                                        .into(statsBadgeRight.getIconImageView());
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        Logger.e(TAG, "getProfile-JsonSyntaxException:", e);
                        tvOpponentUsername.post(loadProfileRunnable);

                    } catch (Exception e) {
                        Logger.e(TAG, "getProfile-Exception:", e);
                        tvOpponentUsername.post(loadProfileRunnable);
                    }
                }
            }, errorListener);

        } catch (Exception e) {
            Logger.e(TAG, "getProfile:Exception " + e.getMessage());
            e.printStackTrace();
            // An exception while setting up the request still posts the reveal, so the lobby does
            // not stay on the searching label.
            tvOpponentUsername.post(loadProfileRunnable);
        }
    }

    @Override
    public void onInternetDisconnected() {
        // Losing connectivity in the lobby shows an error whose only button closes the activity.
        ArrayList<DialogAction> actions = new ArrayList<>();
        actions.add(new DialogAction(DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
            @Override
            public void run() {
                GameVersusActivity.this.finish();
            }
        }));
        DialogUtil.showErrorDialog(this, getString(R.string.err_game_generic), getString(R.string.err_game_try_again_later), actions);
    }

    @Override
    public void onInternetConnected() {

    }

    /**
     * Back does not close the lobby directly; it asks the player to confirm a surrender.
     */
    @Override
    public void onBackPressed() {
        showSurrenderDialog();
    }

    public void showSurrenderDialog() {
        // The dialog appears only while the app is visible and this activity is not finishing, so
        // a back press during teardown does nothing.
        if (CoreApplication.isActivityVisible() && !isFinishing()) {
            ArrayList<DialogAction> negativeActions = new ArrayList<>();
            negativeActions.add(new DialogAction(DialogActions.POSITIVE, getString(R.string.yes), new Runnable() {
                @Override
                public void run() {
                    // Confirming sends the surrender drop and cancels a pending game launch so
                    // GameActivity is not opened. It then finishes the activity.
                    getGameConnectionManager().sendDropToSurrenderGame(true);
                    statsBadgeRight.removeCallbacks(onOpponentFoundRunnable);
                    GameVersusActivity.this.finish(true);
                }
            }));
            negativeActions.add(new DialogAction(DialogActions.NEGATIVE, getString(R.string.no), new Runnable() {
                @Override
                public void run() {
                    // Declining only closes the dialog; the search and any pending launch
                    // continue.
                    DialogUtil.dismissDialog();
                }
            }));

            DialogUtil.showDialogWithOptions(activity, R.drawable.ic_owl,
                    getString(R.string.app_name),
                    getString(R.string.confirm_surrender),
                    negativeActions);
        }
    }

    /**
     * Linear search by exact, case-sensitive name that returns the first match. It returns null
     * for a null or empty list, or when no name matches.
     */
    private TriviaCategory searchTriviaCategory(List<TriviaCategory> triviaCategoryList, String triviaCategoryName) {
        if (triviaCategoryList != null && !triviaCategoryList.isEmpty()) {
            for (TriviaCategory triviaCategory : triviaCategoryList) {
                if (triviaCategory.getName().equals(triviaCategoryName))
                    return triviaCategory;
            }
        }
        return null;
    }

    @Override
    protected void onTcpServerError(TCPError tcpError) {
        super.onTcpServerError(tcpError);

        // Any open dialog is dismissed first, so the server error dialog does not stack on top of
        // it.
        DialogUtil.dismissDialog();
        Logger.e(TAG, "tcpError:" + tcpError);
        DialogUtil.showServerErrorDialog(this, tcpError);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Music pauses and resumes with the activity. The calls are static, so the null check only
        // confirms the controller was obtained in onCreate.
        if (soundController != null)
            TriviaSoundController.pauseBackgroundMusic();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.f(TAG, "OnStop");
        // Marks the lobby as interrupted; onResume reads this flag.
        isStopped = true;

        // Cancels pending runs of both runnables, so the game is not launched while the activity
        // is stopped.
        statsBadgeRight.removeCallbacks(onOpponentFoundRunnable);
        statsBadgeRight.removeCallbacks(loadProfileRunnable);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (soundController != null)
            TriviaSoundController.resumeBackgroundMusic();

        // Coming back after onStop does not resume the search. The animation stops and an error
        // dialog is shown whose button finishes the activity.
        if (isStopped) {
            tvSearchingOpponent.clearAnimation();

            ArrayList<DialogAction> actions = new ArrayList<>();
            actions.add(new DialogAction(
                    DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
                @Override
                public void run() {
                    GameVersusActivity.this.finish(true);
                }
            }));
            DialogUtil.showErrorDialog(activity, getString(R.string.app_name), getString(R.string.err_game_generic),
                    actions);
        }

        Logger.f(TAG, "OnResume");
    }
}
