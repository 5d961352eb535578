/*
 * Shows the loading screen for a game round. It binds the layout's views, pulses the game icon and
 * fills the labels from the game data that BaseGameActivity supplies. After 1.5 seconds on the
 * main thread it opens GameVersusActivity with a copy of that data and finishes itself. The back
 * key is ignored, and losing the internet connection shows a dialog.
 */
package com.syvotec.linxgames.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Utils;

public class GameLoadingActivity extends BaseGameActivity {
    private static final String TAG = "GameLoadingActivity";

    @Bind(R.id.tvGameName)
    TextView tvGameName;
    @Bind(R.id.tvCategoryName)
    TextView tvCategoryName;
    @Bind(R.id.tvRoundNumber)
    TextView tvRoundNumber;
    @Bind(R.id.tvPracticeMode)
    TextView tvPracticeMode;
    @Bind(R.id.ivGameIcon)
    ImageView ivGameIcon;
    @Bind(R.id.tvLoadingText)
    TextView tvLoadingText;
    @Bind(R.id.ivCircle)
    ImageView ivCircle;


    private boolean isFinishedLoading = false;
    private Animation userTouchAnimation;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_loading);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; until then every bound field is null.
        ButterKnife.bind(this);
        userTouchAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_up_disappear);

        Animation gameIconAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_infinite);
        ivGameIcon.startAnimation(gameIconAnimation);

        // Only the trivia id replaces the icon; any other id keeps the image set in the layout.
        switch (getGameId())
        {

            case GameConstants.GAME_ID_TRIVIA:
                ivGameIcon.setImageResource(R.mipmap.ic_launcher);
                break;

            default:
                break;

        }

        setupTextViews();

        // Show the "tap to continue" state briefly, then move on to the versus screen
        Handler handler = new Handler(Looper.getMainLooper());
        // The runnable runs on the main looper, so it may change views. The 1500 ms delay is the
        // only thing that ends the loading state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFinishedLoading = true;
                tvLoadingText.setText(getString(R.string.tap_game_icon_to_continue));
                tvLoadingText.setTextColor(ContextCompat.getColor(GameLoadingActivity.this, R.color.DarkGreen));
                startNextActivity();
            }
        },1500);
    }

    private void startNextActivity()
    {
        // With CLEAR_TOP plus SINGLE_TOP, an existing GameVersusActivity in the task is reused and
        // anything above it is cleared, rather than a second copy being stacked.
        Intent gameIntent = new Intent(this, GameVersusActivity.class);
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle gameVersusBundle = new Bundle();
        // The game data is passed on by copying the values from getGameBundle into a new Bundle
        // that becomes the intent extras.
        Utils.copyBundleValues(getGameBundle(), gameVersusBundle);
        gameIntent.putExtras(gameVersusBundle);
        startActivity(gameIntent);
        // Finishing removes the loading screen from the back stack, so backing out of the versus
        // screen does not return here.
        finish();
    }

    /**
     * Sets the blinking grey waiting label. Practice games get a green label in the DEFAULT face
     * at style 2, and contest games get a red label in the HACK face at style 1.
     */
    private void setupTextViews() {

        tvLoadingText.setText(getString(R.string.searching_opponent));
        tvLoadingText.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        Animation blinkProgress = AnimationUtils.loadAnimation(context, R.anim.blink_progress);
        tvLoadingText.startAnimation(blinkProgress);

        if(this.isGamePracticeOnly())
        {
            tvPracticeMode.setText(getString(R.string.practice_mode));
            tvPracticeMode.setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.DEFAULT, 2));
            tvPracticeMode.setTextColor(ContextCompat.getColor(context, R.color.DarkGreen));
        }
        else
        {
            tvPracticeMode.setText(getString(R.string.contest_mode));
            tvPracticeMode.setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.HACK, 1));
            tvPracticeMode.setTextColor(ContextCompat.getColor(context, R.color.DarkRed));
        }
        tvGameName.setText(this.getGameName());
        // When no trivia category is set, the fixed fallback text is shown instead of calling
        // getName on null.
        tvCategoryName.setText((this.getTriviaGameCategory() != null)?getTriviaGameCategory().getName():"Unknown Trivia Category");
        // The round_no resource is formatted with the round number and then parsed as HTML, so
        // markup in the resource is rendered rather than shown literally.
        tvRoundNumber.setText(Html.fromHtml(getString(R.string.round_no, this.getGameRoundNumber())));

        tvGameName.setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.HACK, 1));
        tvRoundNumber.setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.HACK, 2));
    }

    /**
     * The empty body consumes the back press, so the user cannot leave while loading.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onInternetDisconnected() {
        // The dialog gets an empty callback, so this activity does nothing further when it is
        // invoked.
        DialogUtil.showNoInternetConnectionDialog(activity, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Regaining the connection triggers no action on this screen.
     */
    @Override
    public void onInternetConnected() {

    }
}
