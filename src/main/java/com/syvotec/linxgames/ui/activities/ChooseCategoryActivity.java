/*
 * Shows a grid of trivia categories that the player picks from before a versus game, with a
 * countdown that picks one at random when it runs out. onCreate reads the categories and the
 * cannonball SKUs from the intent extras. loadProfiles then fills both player badges and decides,
 * from the user's cannonball count, whether a manual pick is allowed. After that,
 * allowSelectionOfCategory installs the click listener and starts the timer, so it must run after
 * loadProfiles. An allowed pick moves on to GameVersusActivity after a 750 ms delay; a refused
 * pick offers a random choice or a purchase, whose result comes back in onActivityResult. Any
 * pause cancels the timer, and the following resume ends the screen, unless the pause was the
 * purchase flow.
 */
package com.syvotec.linxgames.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.models.ProfileData;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.rest.api.GameProfile;
import com.syvotec.linxgames.rest.api.Profile;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.ui.activities.dialogs.ProductsListActivity;
import com.syvotec.linxgames.ui.adapters.TriviaCategoryGridAdapter;
import com.syvotec.linxgames.ui.controllers.TriviaSoundController;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;
import com.syvotec.linxgames.utilities.UserManager;
import com.syvotec.linxgames.utilities.Utils;
import com.syvotec.linxgames.utilities.billing.util.IabUtil;
import com.syvotec.linxgames.utilities.game.GameCountDownTimer;
import com.syvotec.linxgames.views.StatsBadge2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class ChooseCategoryActivity extends BaseGameActivity {

    private final static String TAG = "ChooseCategoryActivity";

    /**
     * Request code for the products screen, matched in onActivityResult.
     */
    private static final int REQ_BUY = 1;

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @Bind(R.id.gvTriviaCategoryContainer)
    GridView gvTriviaCategoryContainer;

    @Bind(R.id.tvTimeLeft)
    TextView tvTimeLeft;

    @Bind(R.id.pbGameTimer)
    ProgressBar pbGameTimer;

    @Bind(R.id.statsBadgeProfile1)
    StatsBadge2 profile1;

    @Bind(R.id.statsBadgeProfile2)
    StatsBadge2 profile2;

    @Bind(R.id.tvLeftUserName)
    TextView tvLeftUserName;

    @Bind(R.id.tvRightUserName)
    TextView tvRightUserName;

    /**
     * Categories from the intent extras; handed on unchanged to GameVersusActivity. The grid and
     * the random pick both index into this list.
     */
    private ArrayList<TriviaCategory> triviaCategoryList;

    private TriviaCategoryGridAdapter triviaCategoryGridAdapter;
    /**
     * Kept as a field so that chooseRandomCategory can call it directly, going through the same
     * path as a tap on the grid.
     */
    private TriviaCategoryGridAdapter.OnTriviaCategoryClickListener triviaCategoryClickListener;

    /**
     * Built on the first startCountdown call and reused after that; stopCountdown cancels it.
     */
    private GameCountDownTimer countDownTimer;
    private final long defaultStartTime = GameConstants.TRIVIA_CHOOSE_CATEGORY_DEFAULT_TIMER_START_TIME;
    /**
     * Tick period in milliseconds; the progress bar and the seconds label are refreshed on each
     * tick.
     */
    private final long defaultUpdateInterval = 50L;

    /**
     * Last category the user tapped, stored even when the pick is refused, so a successful
     * purchase can continue with it.
     */
    private TriviaCategory selectedCategory;
    /**
     * Set by onPause and checked in onResume to end the game after the screen was left;
     * onActivityResult clears it for the purchase round trip.
     */
    private boolean hasPaused = false;

    private TriviaSoundController soundController;
    private String opponentUserId;

    /**
     * SKUs passed to the products screen; when null, a refused pick shows a toast instead of the
     * buy dialog.
     */
    private ArrayList<String> sku_cannonBalls;

    private int cannonBallsCount;

    int maxLevel;

    /**
     * Starts false and becomes true only when the user has more than zero cannonballs, or when
     * chooseRandomCategory forces an automatic pick through the listener.
     */
    private boolean userCanSelectCategory = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.f(TAG, "load ChooseCategoryActivity");
        setContentView(R.layout.activity_choose_trivia_category);

        // Must follow setContentView, because binding looks the views up in the layout that was
        // just inflated.
        ButterKnife.bind(this);

        soundController = TriviaSoundController.getInstance();

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                triviaCategoryList = bundle.getParcelableArrayList("load_trivia_categories");
                sku_cannonBalls = bundle.getStringArrayList("sku_cannonBalls");
            }
        }

        // With no categories, only the error dialog appears and no timer is started; its OK button
        // closes the screen.
        if (triviaCategoryList != null && !triviaCategoryList.isEmpty()) {
            loadProfiles();

            triviaCategoryGridAdapter = new TriviaCategoryGridAdapter(context, triviaCategoryList);
            gvTriviaCategoryContainer.setAdapter(triviaCategoryGridAdapter);
            // The grid starts out not clickable; loadProfiles may enable it from the cannonball
            // count.
            gvTriviaCategoryContainer.setClickable(false);

            // Exactly four categories are laid out as a 2 x 2 grid; any other count keeps the
            // column setting from the layout.
            if (triviaCategoryList != null && triviaCategoryList.size() == 4) {
                gvTriviaCategoryContainer.setNumColumns(2);
            }

            // Passes the flag that loadProfiles just computed; this call also starts the
            // countdown.
            allowSelectionOfCategory(userCanSelectCategory);
        } else {

            ArrayList<DialogUtil.DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
            actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
                @Override
                public void run() {
                    finish(true);
                }
            }));

            DialogUtil.showSimpleDialogWithOptions(activity, getString(R.string.app_name), getString(R.string.err_load_categs), actions);
        }
    }

    /**
     * Fills the two stats badges from the connection manager's ProfileData and sets maxLevel,
     * userCanSelectCategory and the grid's clickability from the user's game profile. Missing data
     * is only logged, which leaves the defaults in place: selection disabled and no cannonballs.
     */
    private void loadProfiles() {
        // One-dp inset, converted to pixels, around both avatar images.
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_1);

        profile1.getIconImageView().setPadding(padding, padding, padding, padding);
        profile2.getIconImageView().setPadding(padding, padding, padding, padding);

        // Highest level shown on the badges, read from prefs with a fixed fallback; it must be set
        // before the two load methods use it.
        maxLevel = CoreApplication.getPrefsIntValue("max_user_grade", GameConstants.MAX_USER_LEVEL_COUNT);

        ProfileData profileData = getGameConnectionManager().getProfileData();

        if (profileData != null) {
            Logger.f(TAG, "ProfileData: " + profileData);
            // load user data
            Profile userProfile = profileData.getUserProfile();
            Logger.f(TAG, "Userprofile: " + userProfile);

            Profile oppoProfile = profileData.getOpponentProfile();
            Logger.f(TAG, "OppoProfile: " + oppoProfile);
            // The opponent is loaded first but uses maxLevel only for its text, so the order
            // between the two sides does not matter.
            if (oppoProfile != null) {
                loadRightUserData(oppoProfile);
            }
            if (userProfile != null) {
                loadLeftUserData(userProfile);

                if (userProfile.gameProfile != null) {
                    GameProfile userGameProfile = userProfile.gameProfile;
                    // For example, a count of 0 keeps the grid locked, so taps go to the
                    // no-cannonballs path, while 3 unlocks it. When gameProfile is null, the flag
                    // keeps its earlier value.
                    cannonBallsCount = userGameProfile.getCannonballs();
                    userCanSelectCategory = false;
                    gvTriviaCategoryContainer.setClickable(false);

                    if (cannonBallsCount > 0) {
                        userCanSelectCategory = true;
                        gvTriviaCategoryContainer.setClickable(true);
                    }
                }
            } else {
                Logger.e(TAG, "UserProfile: " + userProfile);
            }
        } else {
            Logger.e(TAG, "profileData not found");
        }
    }

    /**
     * Puts the local user's name, taken from UserManager rather than the profile, on the left
     * badge and loads the avatar. The photo is chosen in this order: the profile photo URL, then
     * the current Facebook profile's picture, then the owl drawable.
     */
    private void loadLeftUserData(Profile profile) {
        tvLeftUserName.setText(UserManager.getInstance(this).getUsername());
        String profUrl = null;

        if (profile != null) {
            profUrl = profile.photo;

            if (profile.gameProfile != null) {
                profile1.setMaxProgress(maxLevel);
                profile1.setProgress(profile.gameProfile.getLevel());

                // The level text is capped at maxLevel. With maxLevel 10, level 12 gives "10/10"
                // and level 5 gives "5/10"; a level of 0 or below hides the text.
                if (profile.gameProfile.getLevel() > 0) {
                    if (profile.gameProfile.getLevel() > maxLevel) {
                        profile1.getProgressTextView().setText(String.valueOf(maxLevel) + "/" + maxLevel);
                    } else {
                        profile1.getProgressTextView().setText(String.valueOf(profile.gameProfile.getLevel()) + "/" + maxLevel);
                    }
                } else {
                    profile1.getProgressTextView().setVisibility(View.GONE);
                }
                Logger.f(TAG, "<MAX> " + maxLevel + " <level> " + profile.gameProfile.getLevel());
            }
        }

        // After the steps above, the level text and the badge progress view are hidden whatever
        // the level.
        profile1.getProgressTextView().setVisibility(View.GONE);
        profile1.hideBadgeProgressViewVisible(true);

        String userPicfile = CoreApplication.getPrefsValue("key_user_profile_pic_path");
        Logger.f(TAG, "Cached User Pic Uri: " + userPicfile);

        // Falls back to the Facebook picture URL when the profile has no photo and a Facebook
        // profile with an id is present.
        if (TextUtils.isEmpty(profUrl)) {
            com.facebook.Profile fbProf = com.facebook.Profile.getCurrentProfile();
            if (fbProf != null && !TextUtils.isEmpty(fbProf.getId())) {
                profUrl = StringUtil.getFbProfilePicUrl(fbProf.getId());
            }
        }

        // Picasso crops the image into a circle and shows the owl while the download is pending.
        if (!TextUtils.isEmpty(profUrl)) {

            Picasso.with(this).load(profUrl).transform(ImageUtil.getCropCircleTransformation()).placeholder(R.drawable.ic_owl).into(profile1.getIconImageView());

        } else {
            Picasso.with(this).load(R.drawable.ic_owl).transform(ImageUtil.getCropCircleTransformation()).into(profile1.getIconImageView());
        }
    }

    /**
     * Fills the right badge for the opponent. The name starts from opponentUserId and is replaced
     * by profile.name when that is not empty. The avatar comes from the Facebook id's picture
     * first, then the photo URL, and otherwise the owl.
     */
    private void loadRightUserData(Profile profile) {
        tvRightUserName.setText(opponentUserId);
        String fbId = null, photo = null;

        if (profile != null) {
            fbId = profile.fb_id;
            photo = profile.photo;

            if (!TextUtils.isEmpty(profile.name)) {
                tvRightUserName.setText(profile.name);
            }

            if (profile.gameProfile != null) {
                // The bar maximum is read from prefs again with the same key and default as
                // maxLevel; the text below uses the maxLevel field.
                profile2.setMaxProgress(CoreApplication.getPrefsIntValue("max_user_grade", GameConstants.MAX_USER_LEVEL_COUNT));
                profile2.setProgress(profile.gameProfile.getLevel());

                if (profile.gameProfile.getLevel() > 0) {
                    if (profile.gameProfile.getLevel() > maxLevel) {
                        profile2.getProgressTextView().setText(String.valueOf(maxLevel) + "/" + maxLevel);
                    } else {
                        profile2.getProgressTextView().setText(String.valueOf(profile.gameProfile.getLevel()) + "/" + maxLevel);
                    }
                } else {
                    profile2.getProgressTextView().setVisibility(View.GONE);
                }

            }
        }

        if (!TextUtils.isEmpty(fbId)) {
            // Reaching this branch means fbId is not empty, so profile was not null and
            // profile.fb_id is the same value.
            Picasso.with(this).load(StringUtil.getFbProfilePicUrl(profile.fb_id)).placeholder(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation()).into(profile2.getIconImageView());
        } else if (!TextUtils.isEmpty(photo)) {
            Picasso.with(this).load(photo).placeholder(R.drawable.ic_owl)
                    .transform(ImageUtil.getCropCircleTransformation()).into(profile2.getIconImageView());
        } else {
            Picasso.with(this).load(R.drawable.ic_owl).transform(ImageUtil.getCropCircleTransformation()).into(profile2.getIconImageView());
        }

        // As on the left side, the level text and the badge progress are hidden after being set.
        profile2.getProgressTextView().setVisibility(View.GONE);
        profile2.hideBadgeProgressViewVisible(true);

        Logger.f(TAG, "fbId: " + fbId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.f(TAG, "onStop ");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancels the timer so that no automatic pick fires while the screen is not in front.
        stopCountdown();

        if (soundController != null) {
            TriviaSoundController.pauseBackgroundMusic();
        }

        hasPaused = true;
        Logger.f(TAG, "onPause ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.f(TAG, "onResume ");

        if (soundController != null) {
            TriviaSoundController.resumeBackgroundMusic();
        }

        // Any earlier pause ends the match on return: the dialog's OK closes the screen through
        // finish(true).
        if (hasPaused) {
            ArrayList<DialogUtil.DialogAction> dialogActions = new ArrayList<DialogUtil.DialogAction>();
            dialogActions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
                @Override
                public void run() {
                    DialogUtil.dismissDialog();
                    finish(true);
                }
            }));
            DialogUtil.showSimpleDialogWithOptions(this, getString(R.string.app_name), "You have retired from the game", dialogActions);
        }
    }

    @Override
    public void onInternetDisconnected() {

        Logger.e(TAG, "OnInternetDisconnected");

        // Losing connectivity shows an error dialog whose OK closes the screen; no automatic
        // reconnect happens here.
        ArrayList<DialogUtil.DialogAction> dialogActions = new ArrayList<DialogUtil.DialogAction>();
        dialogActions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
                finish();
            }
        }));
        DialogUtil.showErrorDialog(this, getString(R.string.app_name), getString(R.string.err_connection_generic), dialogActions);
    }

    @Override
    public void onInternetConnected() {
        Logger.f(TAG, "OnInternetConnected");
    }

    /**
     * startCountdown timer
     *
     * @param startTime - time to count down
     */
    private void startCountdown(final long startTime) {
        // The first call builds the timer and sizes the bar; later calls cancel the existing timer
        // and start it again, so startTime only matters on the first call.
        if (countDownTimer == null) {

            // The bar maximum is in milliseconds, and each tick sets the progress to the remaining
            // milliseconds, so the bar drains toward zero.
            pbGameTimer.setMax((int) startTime);

            countDownTimer = new GameCountDownTimer(startTime, defaultUpdateInterval) {
                @Override
                public void onTick(long millisUntilFinished) {

                    Logger.f(TAG, "CountDown: " + (millisUntilFinished / 1000) + " seconds left");

                    // Exceptions from updating the views are caught and printed, so a tick never
                    // throws out of the timer callback.
                    try {
                        // The seconds shown are rounded up: 4300 ms left gives 4 + 1 = "5", and
                        // 800 ms gives "1".
                        tvTimeLeft.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                        pbGameTimer.setProgress((int) millisUntilFinished);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    Logger.f(TAG, "CountDown Finished");

                    try {
                        // On expiry, shows a loading dialog, locks the grid, sets the label to 0
                        // and then picks a random category.
                        DialogUtil.showSimpleLoadingProgressDialog(activity);
                        gvTriviaCategoryContainer.setClickable(false);
                        tvTimeLeft.setText("0");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    chooseRandomCategory(null);
                }
            };
        } else {
            countDownTimer.cancel();
        }

        countDownTimer.start();
    }

    /**
     * automatically choose a category
     */
    private void chooseRandomCategory(String defaultTriviaCategory) {

        // Chooses an index, then calls the click listener as if that category had been tapped. A
        // non-empty defaultTriviaCategory is matched by name against the list; null, an empty
        // string or no match falls back to a random index from 0 up to size minus 1.
        int triviaCategorySize = triviaCategoryList.size();

        final int min = 0;
        final int max = triviaCategorySize;

        int randomCategoryIndex;
        // On Lollipop and above, ThreadLocalRandom draws from [0, size) directly. Otherwise the
        // absolute value of a random int is reduced modulo size: for size 4, a draw of -10 becomes
        // 10, and 10 % 4 = 2.
        if (Utils.hasLollipop()) {
            randomCategoryIndex = ThreadLocalRandom.current().nextInt(min, max);
        } else {
            randomCategoryIndex = Math.abs(new Random().nextInt());
            randomCategoryIndex %= max;
        }

        // The category from the base game state is only logged here; it does not affect the
        // choice.
        if (getTriviaGameCategory() != null) {
            Logger.f(TAG, "Default Category: " + getTriviaGameCategory().getName());
        }

        int indexOfRandomCategory = -1;
        if (!TextUtils.isEmpty(defaultTriviaCategory)) {
            for (int i = 0, size = triviaCategoryList.size(); i < size; i++) {
                TriviaCategory cat = triviaCategoryList.get(i);
                if (cat.getName().equals(defaultTriviaCategory)) {
                    indexOfRandomCategory = i;
                    break;
                }
            }
        }

        if (indexOfRandomCategory == -1) {
            indexOfRandomCategory = randomCategoryIndex;
        }

        Logger.f(TAG, "Choosing Default Index: " + indexOfRandomCategory + " Category: " + triviaCategoryList.get(indexOfRandomCategory).getName());
        // Forces the flag on before calling the listener, so the automatic pick passes the
        // cannonball check and is sent instead of reopening the no-cannonballs dialog.
        userCanSelectCategory = true;
        triviaCategoryClickListener.onTriviaCategoryClicked(triviaCategoryList.get(indexOfRandomCategory));
    }

    /**
     * cancel count down
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Sets the grid's clickability from the argument, attaches a listener to the adapter and
     * starts the countdown. The listener reads the userCanSelectCategory field at tap time, not
     * the argument, so later changes to the field take effect.
     */
    private void allowSelectionOfCategory(final boolean allowUserSelection) {

        Logger.f(TAG, "allowUserSelection: " + allowUserSelection);

        gvTriviaCategoryContainer.setClickable(allowUserSelection);

        triviaCategoryClickListener = new TriviaCategoryGridAdapter.OnTriviaCategoryClickListener() {
            @Override
            public void onTriviaCategoryClicked(final TriviaCategory triviaCategory) {
                // Stored before the check so that a purchase started from a refused tap can
                // continue with this category.
                selectedCategory = triviaCategory;

                Logger.f(TAG, "userCanSelectCategory: " + userCanSelectCategory);
                if (userCanSelectCategory) {
                    // Stopping the timer and locking the grid prevent a second tap or an automatic
                    // pick from sending a second category.
                    stopCountdown();
                    gvTriviaCategoryContainer.setClickable(false);
                    try {
                        // The launch runs 750 ms later on the UI thread through the grid's message
                        // queue; sendPlayWithCategory checks isFinishing at that point.
                        gvTriviaCategoryContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendPlayWithCategory(triviaCategory);
                            }
                        }, 750L);
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception: ", e);
                    }
                } else {
                    Logger.f(TAG, "User does not have sufficient cannonballs to select a category");

                    // Without SKUs, only a toast is shown and the countdown keeps running, so the
                    // automatic pick still happens when it expires.
                    if (sku_cannonBalls != null) {
                        showNoCannonballsDialog();
                    } else {
                        CoreApplication.showCustomToast(getString(R.string.user_cannot_select_category), Toast.LENGTH_LONG, R.drawable.ic_bomb);
                    }
                }
            }
        };

        triviaCategoryGridAdapter.setOnTriviaCategoryClickListener(triviaCategoryClickListener);

        Logger.f(TAG, "startCountdown");
        startCountdown(defaultStartTime);
    }

    /**
     * Starts GameVersusActivity with the chosen category and then finishes this screen. When the
     * activity is already finishing, for example when a delayed post arrives after leaving,
     * nothing is launched. A null category shows an error dialog that closes the screen.
     */
    private void sendPlayWithCategory(TriviaCategory triviaCategory) {
        if (triviaCategory != null) {
            Logger.f(TAG, " !isFinishing() ? " + !isFinishing());

            if (!isFinishing()) {

                Intent gameLoadingIntent = new Intent(this, GameVersusActivity.class);
                // CLEAR_TASK together with CLEAR_TOP starts the versus screen in a cleared task,
                // so this screen and the ones under it are not returned to with back.
                gameLoadingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                gameLoadingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                gameLoadingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Bundle bundle = new Bundle();
                // Carries over the base game bundle, then adds the chosen category and the full
                // list under the same key that onCreate reads.
                Utils.copyBundleValues(getGameBundle(), bundle);

                bundle.putParcelable("game_category", triviaCategory);
                bundle.putParcelableArrayList("load_trivia_categories", triviaCategoryList);

                gameLoadingIntent.putExtras(bundle);
                startActivity(gameLoadingIntent);

                finish();
            } else {
                Logger.d(TAG, "Cannot proceed since user left the app earlier");
            }
        } else {
            Logger.e(TAG, "TriviaGameCategory is NULL");

            ArrayList<DialogUtil.DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
            actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }));

            DialogUtil.showErrorDialog(activity, getString(R.string.app_name), getString(R.string.err_game_generic), actions);
        }
    }

    /**
     * Asks a user without cannonballs to take a random category or buy more. The countdown is
     * stopped first, because the dialog waits on the user; after that, the random button and
     * cancelling the dialog both pick at random. The buy button opens the products screen for a
     * result under REQ_BUY.
     */
    private void showNoCannonballsDialog() {
        stopCountdown();

        ArrayList<DialogUtil.DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
        actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.POSITIVE, "random", new Runnable() {
            @Override
            public void run() {
                chooseRandomCategory(null);
            }
        }));

        actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEGATIVE, "buy", new Runnable() {
            @Override
            public void run() {
                Intent productsListIntent = new Intent(ChooseCategoryActivity.this, ProductsListActivity.class);
                productsListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                productsListIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // Restricts the products screen to cannonball items with the SKU list from the
                // intent extras.
                productsListIntent.putExtra("product_type", IabUtil.ProductType.CANNONBALLS);
                productsListIntent.putExtra("product_ids", sku_cannonBalls);
                startActivityForResult(productsListIntent, REQ_BUY);

                DialogUtil.dismissDialog();
            }
        }));

        AlertDialog dialog = DialogUtil.showDialogWithOptions(activity, R.mipmap.ic_launcher, "No Cannonballs",
                getString(R.string.user_cannot_select_category), actions);

        // Dismissing the dialog without a button, such as with back, counts as declining and
        // triggers a random pick.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.f(TAG, "cancelled purchase, choosing random categ...");
                chooseRandomCategory(null);
            }
        });
    }

    /**
     * Handles the purchase result. When the result is RESULT_OK and a category was tapped, the
     * game continues with that category. Any other result, including a cancel, gets a random pick,
     * since the empty name matches nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.f(TAG, "onActivityResult.. RequestCode: " + requestCode + " ResultCode: " + resultCode);
        switch (requestCode) {
            case REQ_BUY: {
                // Leaving for the products screen triggered onPause. Android calls
                // onActivityResult before onResume, so clearing the flag here skips the "retired"
                // dialog on return.
                hasPaused = false;

                if (resultCode == Activity.RESULT_OK && selectedCategory != null) {
                    Logger.f(TAG, "successful purchase, send play w categ");
                    sendPlayWithCategory(selectedCategory);
                } else {
                    Logger.f(TAG, "failed purchase, choose random categ");
                    chooseRandomCategory("");
                }
                break;
            }
        }
    }

    @Override
    protected void onTcpServerError(TCPError tcpError) {
        super.onTcpServerError(tcpError);

        // TCP server errors get a dialog in addition to the base class handling.
        DialogUtil.showServerErrorDialog(this, tcpError);
    }

    @Override
    public void onBackPressed() {
        // Back needs confirmation. Yes runs the default back handling and then sends a drop to
        // surrender the game; No only dismisses the dialog.
        ArrayList<DialogUtil.DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
        actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.POSITIVE, getString(R.string.yes), new Runnable() {
            @Override
            public void run() {
                ChooseCategoryActivity.super.onBackPressed();
                Logger.f(TAG, "send 'DROP' to surrender game");
                getGameConnectionManager().sendDropToSurrenderGame(true);
            }
        }));
        actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEGATIVE, getString(R.string.no), new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissDialog();
            }
        }));
        DialogUtil.showDialogWithOptions(activity, R.mipmap.ic_launcher, getString(R.string.app_name), getString(R.string.confirm_surrender), actions);
    }
}
