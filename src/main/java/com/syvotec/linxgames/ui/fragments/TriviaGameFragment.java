/*
 * Runs one player's side of a two-player trivia match whose questions, verdicts and results arrive
 * through the game connection manager inherited from GameFragment. A question from onRunQuestion
 * is shown with its picture, and its four choices fade in before the countdown starts. A tap or a
 * timeout submits the answer. onVerifyAnswer updates both scores, highlights the correct and the
 * chosen buttons, and animates the score bars. The end of that animation sends
 * sendReadyToStartActualGame again, which leads to the next question. currentQuestionIndex,
 * choicesShown, the two scores and the two game flags carry state across these callbacks, and most
 * steps run through postDelayed chains whose delays come from GameAnimationConstants.
 */
package com.syvotec.linxgames.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.Profile;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.GameAnimationConstants;
import com.syvotec.linxgames.constants.GameConstants;
import com.syvotec.linxgames.models.MatchDetails;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.models.TriviaGameAnswerChoice;
import com.syvotec.linxgames.models.TriviaGameAnswerResult;
import com.syvotec.linxgames.models.TriviaGameQuestion;
import com.syvotec.linxgames.services.socket.TCPError;
import com.syvotec.linxgames.ui.activities.BaseActivity;
import com.syvotec.linxgames.ui.activities.ScoreResultsActivity;
import com.syvotec.linxgames.ui.controllers.TriviaSoundController;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;
import com.syvotec.linxgames.utilities.UserManager;
import com.syvotec.linxgames.utilities.Utils;
import com.syvotec.linxgames.views.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TriviaGameFragment extends GameFragment {

    private static final String TAG = "TriviaGameFragment";
    private static final int gameIconResId = R.mipmap.ic_launcher;
    private LinkedHashMap<String, TriviaGameQuestion> triviaGameQuestionsList;

    /**
     * Each choice button's tag holds the id of the choice shown on it, set in showButtonChoices.
     * onClick reads that tag to learn what was picked, and showAnswers reads it to find the
     * correct and chosen buttons.
     */
    @Bind(R.id.btnChoice1)
    Button btnChoice1;

    @Bind(R.id.btnChoice2)
    Button btnChoice2;

    @Bind(R.id.btnChoice3)
    Button btnChoice3;

    @Bind(R.id.btnChoice4)
    Button btnChoice4;

    @Bind(R.id.tvTime)
    TextView tvTime;

    @Bind(R.id.tvTimeLabel)
    TextView tvTimeLabel;

    @Bind(R.id.tvLeftUserName)
    TextView tvLeftUserName;

    @Bind(R.id.tvRightUserName)
    TextView tvRightUserName;

    @Bind(R.id.ivLeftUserProfilePic)
    ImageView ivLeftUserProfilePic;

    @Bind(R.id.ivRightUserProfilePic)
    ImageView ivRightUserProfilePic;

    /**
     * Max is set to the round's time in milliseconds and progress to the milliseconds left, so the
     * bar empties as the countdown ticks.
     */
    @Bind(R.id.pbGameTimer)
    ProgressBar pbGameTimer;

    /**
     * Visible only while the current question has a picture URL; otherwise GONE so it takes no
     * layout space.
     */
    @Bind(R.id.picGameQuestion)
    ImageView ivPicQuestion;

    /**
     * Its line count is cut to the picture limit when a picture question is shown and restored to
     * the normal limit before the next round's question.
     */
    @Bind(R.id.mocktextview)
    TextView tvQxnMock;

    /**
     * Both score bars use units of PROGRESS_MULTIPLIER: max is totalQuestionsSize times the
     * multiplier and progress is the score times the multiplier, so one point always moves a bar
     * by the same amount.
     */
    @Bind(R.id.pbLeftUserScore)
    ProgressBar pbLeftUserScore;

    @Bind(R.id.pbRightUserScore)
    ProgressBar pbRightUserScore;

    @Bind(R.id.tsGameQuestion)
    TextSwitcher tsGameQuestion;

    /**
     * Each showNext toggles between the switcher's two children. onRunQuestion calls it once for
     * the first question. After that, showNextRoundView and the runnable it posts call it in
     * pairs, so the view shown before the round screen comes back afterwards.
     */
    @Bind(R.id.viewSwitcherTriviaGame)
    ViewSwitcher viewSwitcherTriviaGame;

    @Bind(R.id.buttonPanel)
    LinearLayout buttonPanel;

    @Bind(R.id.llAnswersContainer1)
    LinearLayout llAnswersContainer1;

    @Bind(R.id.llAnswersContainer2)
    LinearLayout llAnswersContainer2;

    @Bind(R.id.tvTriviaCategoryName)
    TextView tvTriviaCategoryName;

    @Bind(R.id.tvCurrentRound)
    TextView tvCurrentRound;

    @Bind(R.id.tvTotalRoundRatio)
    TextView tvTotalRoundRatio;

    @Bind(R.id.ivTriviaCategoryIcon)
    ImageView ivTriviaCategoryIcon;

    private ViewGroup rootView;
    /**
     * Rebuilt every time the choices fade in, because the panel's position rule depends on whether
     * the question has a picture.
     */
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * currentQuestionIndex is zero-based; the round number shown is currentQuestionIndex + 1. It
     * is reset in onGameLoading and incremented in getNextTriviaQuestion. totalQuestionsSize comes
     * from preferences in loadQuestions. The scores only ever increase, in onVerifyAnswer.
     */
    private int currentQuestionIndex = 0,
            leftCurrentScore = 0,
            rightCurrentScore = 0,
            totalQuestionsSize = 0;

    /**
     * Cleared when the opponent surrenders or a non-ping error arrives. A question posted in
     * onRunQuestion is then dropped instead of displayed.
     */
    private boolean isGameEnabled = true;
    /**
     * Set only when the opponent surrenders. It stops the countdown from starting after later
     * choice animations and stops onGameFinished from showing results.
     */
    private boolean isOpponentDropped = false;
    /**
     * Updated only when a choice fade animation ends, to whether that fade showed them.
     * displayQuestion reads it to choose between the first-question path and the fade-out and
     * round-screen path.
     */
    private boolean choicesShown = false;

    private Animation animationTimeNearingEnd, animationTimeEnded;

    private TriviaSoundController soundController;
    /**
     * currentUserAnswerId is the last submitted choice id ("-1" after a timeout), which
     * showAnswers compares with the correct id. currentTriviaQuestionId comes from onRunQuestion
     * and is sent along with each answer.
     */
    private String currentUserAnswerId, currentTriviaQuestionId;

    public TriviaGameFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both timer animations are loaded here, before any view exists, so the countdown
        // callbacks can start and cancel the same instances every round.
        super.onCreate(savedInstanceState);
        animationTimeNearingEnd = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up_down);
        animationTimeEnded = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_left_right);
        currentTriviaQuestionId = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fields bound just below can only be used after ButterKnife.bind. setupButtonChoices
        // leaves the four choices transparent and choicesShown false, so the first displayQuestion
        // takes the fade-in path.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_game_trivia, container, false);
        ButterKnife.bind(this, rootView);

        viewSwitcherTriviaGame.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadein));
        viewSwitcherTriviaGame.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));

        setupButtonChoices();
        setupTextSwitcher();
        soundController = TriviaSoundController.getInstance();

        loadLeftUserData(); //Load Current User details (disregard opponent)
        loadRightUserData(); //Load Opponent User details

        return rootView;
    }

    /**
     * The username is lowercased. If getUsername returns null, toLowerCase throws before the
     * picture is loaded, and the catch only logs it. A Facebook profile, when present, supplies
     * the picture URL; otherwise the launcher icon is shown.
     */
    private void loadLeftUserData() {
        try {
            tvLeftUserName.setText(UserManager.getInstance(getActivity()).getUsername().toLowerCase());

            final Profile fbProf = Profile.getCurrentProfile();
            if (fbProf != null) {
                final String fbUserId = fbProf.getId();

                Picasso.with(getActivity())
                        .load(StringUtil.getFbProfilePicUrl(fbUserId))
                        .transform(ImageUtil.getRoundedCornerTransformation())
                        .placeholder(R.mipmap.ic_launcher)
                        .into(ivLeftUserProfilePic);
            } else {
                Picasso.with(getActivity())
                        .load(R.mipmap.ic_launcher)
                        .transform(ImageUtil.getRoundedCornerTransformation())
                        .into(ivLeftUserProfilePic);
            }

        } catch (Exception e) {
            Logger.e(TAG, "Exception: NULL USERNAME ? ", e);
        }
    }

    /**
     * The opponent id is shown as the name first and is replaced only by a non-empty profile name.
     * For the picture, a non-empty fb_id wins over photo, and photo wins over the launcher icon.
     * With no opponent profile at all, the opponent picture URL is used instead.
     */
    private void loadRightUserData() {
        tvRightUserName.setText(getOpponentUserId());

        final com.syvotec.linxgames.rest.api.Profile oppoProfile = getGameConnectionManager().getOpponentProfile();
        if (oppoProfile != null) {
            if (!TextUtils.isEmpty(oppoProfile.name)) {
                tvRightUserName.setText(oppoProfile.name.toLowerCase());
            }

            if (!TextUtils.isEmpty(oppoProfile.fb_id)) {
                Picasso.with(getActivity())
                        .load(StringUtil.getFbProfilePicUrl(oppoProfile.fb_id))
                        .placeholder(R.mipmap.ic_launcher)
                        .transform(ImageUtil.getRoundedCornerTransformation())
                        .into(ivRightUserProfilePic);
            } else {
                if (!TextUtils.isEmpty(oppoProfile.photo)) {
                    Picasso.with(getActivity())
                            .load(oppoProfile.photo)
                            .placeholder(R.mipmap.ic_launcher)
                            .transform(ImageUtil.getRoundedCornerTransformation())
                            .into(ivRightUserProfilePic);
                } else {
                    Picasso.with(getActivity())
                            .load(R.mipmap.ic_launcher)
                            .transform(ImageUtil.getRoundedCornerTransformation())
                            .into(ivRightUserProfilePic);
                }
            }
        } else {
            loadRightUserProfilePic();
        }

    }

    /**
     * An empty or null URL falls back to the launcher icon, drawn with the same rounded-corner
     * transform as a loaded picture.
     */
    private void loadRightUserProfilePic() {
        final String picUrl = getOpponentUserPicUrl();
        Logger.f(TAG, "<picUrl> " + picUrl);
        if (!TextUtils.isEmpty(picUrl)) {
            Picasso.with(getActivity())
                    .load(picUrl)
                    .transform(ImageUtil.getRoundedCornerTransformation())
                    .placeholder(R.mipmap.ic_launcher)
                    .into(ivRightUserProfilePic);
        } else {
            Picasso.with(getActivity())
                    .load(R.mipmap.ic_launcher)
                    .transform(ImageUtil.getRoundedCornerTransformation())
                    .into(ivRightUserProfilePic);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // startGame runs first. sendReadyToStartActualGame is the same call getNextTriviaQuestion
        // makes after each round, so here it asks for the first question.
        super.onActivityCreated(savedInstanceState);
        startGame();
        getGameConnectionManager().sendReadyToStartActualGame();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Works from button tags, not positions in the question. Example: tags [a, b, c, d], correct
     * "c", chosen "a": correct index 2 and chosen index 0 differ, so btnChoice3 fades from normal
     * to correct while btnChoice1 fades from selected to incorrect and shakes. After a timeout the
     * chosen id is "-1", no tag matches, and only the correct button is highlighted, with the
     * incorrect sound.
     */
    private void showAnswers(String correctAnswerId, String userSelecctedAnswerId,
                             Runnable afterTransitionRunnable) {
        final String[] btnChoiceIds = {(String) btnChoice1.getTag(),
                (String) btnChoice2.getTag(),
                (String) btnChoice3.getTag(),
                (String) btnChoice4.getTag()};

        int userSelectedAnswerBtnIndex = -1,
                correctAnswerBtnIndex = -1;

        int size = btnChoiceIds.length;
        // The loop does not stop early, since the correct and chosen ids are both looked for on
        // every button.
        for (int i = 0; i < size; i++) {
            String choiceId = btnChoiceIds[i];

            if (choiceId.equals(correctAnswerId)) {
                correctAnswerBtnIndex = i;
            }

            if (choiceId.equals(userSelecctedAnswerId)) {
                userSelectedAnswerBtnIndex = i;
            }
        }

        Button
                correctButton = null,
                incorrectButton = null;

        switch (correctAnswerBtnIndex) {
            case 0: {
                correctButton = btnChoice1;
                break;
            }

            case 1: {
                correctButton = btnChoice2;
                break;
            }

            case 2: {
                correctButton = btnChoice3;
                break;
            }

            case 3: {
                correctButton = btnChoice4;
                break;
            }
        }

        // Fresh drawables are loaded on every call, so each TransitionDrawable owns its own layers
        // and the buttons do not share drawable state.
        final Drawable[] correctAnsTransitionDrawables = {
                ContextCompat.getDrawable(CoreApplication.getContext(), R.drawable.btn_trivia_normal),
                ContextCompat.getDrawable(CoreApplication.getContext(), R.drawable.btn_trivia_correct)
        };

        final Drawable[] incorrectAnsTransitionDrawables = {
                ContextCompat.getDrawable(CoreApplication.getContext(), R.drawable.btn_trivia_user_selected),
                ContextCompat.getDrawable(CoreApplication.getContext(), R.drawable.btn_trivia_incorrect)
        };

        if (correctAnswerBtnIndex != userSelectedAnswerBtnIndex) {
            //user's answer is incorrect, show interchange between user's selected answer button and correct answer button
            soundController.playIncorrectAnswerSound();
            switch (userSelectedAnswerBtnIndex) {
                case 0: {
                    incorrectButton = btnChoice1;
                    break;
                }

                case 1: {
                    incorrectButton = btnChoice2;
                    break;
                }

                case 2: {
                    incorrectButton = btnChoice3;
                    break;
                }

                case 3: {
                    incorrectButton = btnChoice4;
                    break;
                }
            }
        } else {
            soundController.playCorrectAnswerSound();
            // When the user was right, the correct button fades from the selected look, which
            // onClick has just applied, rather than from the normal one.
            correctAnsTransitionDrawables[0] = ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_user_selected);
        }

        try {
            final TransitionDrawable incorrectTransitionDrawable = new TransitionDrawable(incorrectAnsTransitionDrawables);
            final TransitionDrawable correctTransitionDrawable = new TransitionDrawable(correctAnsTransitionDrawables);

            // setBackground exists only from API 16. Older devices use setBackgroundDrawable, and
            // on that branch the incorrect button is not shaken.
            if (Utils.hasJellyBean()) {
                if (correctButton != null) {
                    correctButton.setBackground(correctTransitionDrawable);
                    correctTransitionDrawable.startTransition(GameAnimationConstants.TRIVIA_CHOICE_ITEM_SHOW_ANSWER_TRANSITION_DURATION);
                }

                if (incorrectButton != null) {
                    incorrectButton.setBackground(incorrectTransitionDrawable);
                    incorrectTransitionDrawable.startTransition(GameAnimationConstants.TRIVIA_CHOICE_ITEM_SHOW_ANSWER_TRANSITION_DURATION);
                    incorrectButton.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake_left_right));
                }
            } else {
                if (correctButton != null) {
                    correctButton.setBackgroundDrawable(correctTransitionDrawable);
                    correctTransitionDrawable.startTransition(GameAnimationConstants.TRIVIA_CHOICE_ITEM_SHOW_ANSWER_TRANSITION_DURATION);
                }

                if (incorrectButton != null) {
                    incorrectButton.setBackgroundDrawable(incorrectTransitionDrawable);
                    incorrectTransitionDrawable.startTransition(GameAnimationConstants.TRIVIA_CHOICE_ITEM_SHOW_ANSWER_TRANSITION_DURATION);
                }
            }

            // The follow-up runs 750 ms after the transitions start, whatever their length.
            // onVerifyAnswer passes the score bar animation here, which in turn moves the game to
            // the next round.
            if (afterTransitionRunnable != null) {
                postDelayed(afterTransitionRunnable, 750);
            }

        } catch (Resources.NotFoundException e) {
            Logger.e(TAG, "Resources.NotFoundException", e);
        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    /**
     * With visible true, writes up to four choice labels and ids onto the buttons, arranges the
     * panel, then fades the buttons in one after another. With visible false, fades all four out
     * together. Either way the buttons are made unclickable first and the set starts after
     * delayInMs. The caller's listener decides what happens when the fade ends, and choicesShown
     * changes only at that point.
     */
    private void showButtonChoices(final List<TriviaGameAnswerChoice> answerChoices, final boolean visible,
                                   final Animator.AnimatorListener animatorListener, final long delayInMs, String picUrl) {
        try {
            if (visible && getActivity() != null) {
                // runOnUiThread runs the block at once when called on the main thread. Choices
                // past the fourth are ignored, and with fewer than four the remaining buttons keep
                // their previous text and tag.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (answerChoices != null && !answerChoices.isEmpty()) {
                            final int size = answerChoices.size();
                            for (int i = 0; i < size; i++) {
                                final TriviaGameAnswerChoice gameAnswerChoice = answerChoices.get(i);
                                Logger.f(TAG, "Setting Text in ShowButtonChoices... <" + i + "> name: <" +
                                        gameAnswerChoice.getChoiceLabel() + ">");
                                switch (i) {
                                    case 0: {
                                        btnChoice1.setText(gameAnswerChoice.getChoiceLabel());
                                        btnChoice1.setTag(gameAnswerChoice.getChoiceId());
                                        break;
                                    }

                                    case 1: {
                                        btnChoice2.setText(gameAnswerChoice.getChoiceLabel());
                                        btnChoice2.setTag(gameAnswerChoice.getChoiceId());
                                        break;
                                    }

                                    case 2: {
                                        btnChoice3.setText(gameAnswerChoice.getChoiceLabel());
                                        btnChoice3.setTag(gameAnswerChoice.getChoiceId());
                                        break;
                                    }

                                    case 3: {
                                        btnChoice4.setText(gameAnswerChoice.getChoiceLabel());
                                        btnChoice4.setTag(gameAnswerChoice.getChoiceId());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            final AnimatorSet animateButtonsSet = new AnimatorSet();
            animateButtonsSet.addListener(animatorListener);

            // Clears the last round's correct and incorrect backgrounds before the buttons become
            // visible again.
            if (visible) {
                normalizeButtonChoices();
            }

            enableButtonChoices(false);
            ObjectAnimator buttonAnimator1, buttonAnimator2, buttonAnimator3, buttonAnimator4;
            if (visible) {
                // With a picture, the question text gets fewer lines, both answer rows are laid
                // out horizontally, and the panel is pinned to the bottom of the parent. Without
                // one, the rows are vertical and the panel sits directly below the question
                // switcher.
                if (!TextUtils.isEmpty(picUrl)) {
                    tvQxnMock.setLines(GameConstants.TRIVIA_QUESTION_TEXTVIEW_PICTURE_MAX_LINES);
                    tvQxnMock.setMaxLines(GameConstants.TRIVIA_QUESTION_TEXTVIEW_MAX_LINES);

                    llAnswersContainer1.setOrientation(LinearLayout.HORIZONTAL);
                    llAnswersContainer2.setOrientation(LinearLayout.HORIZONTAL);

                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buttonPanel.setLayoutParams(layoutParams);

                    Logger.f(TAG, "HORIZONTAL");
                } else {
                    llAnswersContainer1.setOrientation(LinearLayout.VERTICAL);
                    llAnswersContainer2.setOrientation(LinearLayout.VERTICAL);

                    layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    layoutParams.addRule(RelativeLayout.BELOW, R.id.tsGameQuestion);
                    buttonPanel.setLayoutParams(layoutParams);

                    Logger.f(TAG, "VERTICAL");
                }


                // AnimatorSet.setDuration applies to each child animation. Played one after
                // another, the full fade-in therefore takes four times
                // TRIVIA_CHOICE_ITEM_FADE_IN_DURATION, while the fade-out takes one
                // FADE_OUT_DURATION.
                animateButtonsSet.setDuration(GameAnimationConstants.TRIVIA_CHOICE_ITEM_FADE_IN_DURATION); //Time to Fully appear
                buttonAnimator1 = ObjectAnimator.ofFloat(btnChoice1, "alpha", 0f, 1f); //Independent Animation Function
                buttonAnimator2 = ObjectAnimator.ofFloat(btnChoice2, "alpha", 0f, 1f); //Independent Animation Function
                buttonAnimator3 = ObjectAnimator.ofFloat(btnChoice3, "alpha", 0f, 1f); //Independent Animation Function
                buttonAnimator4 = ObjectAnimator.ofFloat(btnChoice4, "alpha", 0f, 1f); //Independent Animation Function


            } else {
                animateButtonsSet.setDuration(GameAnimationConstants.TRIVIA_CHOICE_ITEM_FADE_OUT_DURATION); //Time to Fully disappear
                buttonAnimator1 = ObjectAnimator.ofFloat(btnChoice1, "alpha", 1f, 0f); //Independent Animation Function
                buttonAnimator2 = ObjectAnimator.ofFloat(btnChoice2, "alpha", 1f, 0f); //Independent Animation Function
                buttonAnimator3 = ObjectAnimator.ofFloat(btnChoice3, "alpha", 1f, 0f); //Independent Animation Function
                buttonAnimator4 = ObjectAnimator.ofFloat(btnChoice4, "alpha", 1f, 0f); //Independent Animation Function
            }

            buttonAnimator1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.f("anim", "btnChoice1 animationEnd");
                }
            });


            buttonAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.f("anim", "btnChoice2 animationEnd");

                }
            });
            buttonAnimator3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.f("anim", "btnChoice3 animationEnd");
                }
            });

            buttonAnimator4.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.f("anim", "btnChoice4 animationEnd");
                }
            });


            if (visible) {
                Logger.f(TAG, "Making choices visible...");
                animateButtonsSet.playSequentially(buttonAnimator1, buttonAnimator2, buttonAnimator3, buttonAnimator4);
            } else {
                ObjectAnimator[] objectAnimators = {buttonAnimator4, buttonAnimator3, buttonAnimator2, buttonAnimator1};

                animateButtonsSet.playTogether(objectAnimators);
            }

            // This listener is added after the caller's, so the caller's onAnimationEnd still sees
            // the old choicesShown. displayQuestion saves the value it needs before the fade
            // starts.
            animateButtonsSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    choicesShown = visible;
                }
            });

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateButtonsSet.start();
                }
            }, delayInMs);


        } catch (Exception e) {
            Logger.e(TAG, "Exception", e);
        }
    }

    private void showPicQuestion(String picUrl) {
        if (!TextUtils.isEmpty(picUrl)) {
            ivPicQuestion.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(picUrl)
                    .placeholder(R.drawable.ic_question_mark)
                    .into(ivPicQuestion);
        } else {
            ivPicQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * Transparent buttons and choicesShown false are the starting state that displayQuestion
     * expects for the first question.
     */
    private void setupButtonChoices() {
        normalizeButtonChoices();

        choicesShown = false;
        btnChoice1.setAlpha(0f);
        btnChoice2.setAlpha(0f);
        btnChoice3.setAlpha(0f);
        btnChoice4.setAlpha(0f);
    }

    private void setupTextSwitcher() {
        // The factory supplies each view the TextSwitcher creates: centred auto-resizing text at
        // the font_23 size, with a fixed number of lines.
        tsGameQuestion.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AutoResizeTextView autoResizeTextView = new AutoResizeTextView(getActivity());
                autoResizeTextView.setGravity(Gravity.CENTER);
                autoResizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_23));
                autoResizeTextView.setLines(GameConstants.TRIVIA_QUESTION_TEXTVIEW_MAX_LINES);
                autoResizeTextView.setMaxLines(GameConstants.TRIVIA_QUESTION_TEXTVIEW_MAX_LINES);
                autoResizeTextView.setTextColor(getActivity().getResources().getColor(R.color.ligh_gray));

                return autoResizeTextView;
            }
        });

        // The slide-in duration is read back in displayQuestion and added to the delay before the
        // choices appear, so they follow the incoming question text.
        Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);

        tsGameQuestion.setInAnimation(in);
        tsGameQuestion.setOutAnimation(out);
    }

    /**
     * Changes only clickability, not appearance. onClick, the score animation start and the
     * countdown end all call it with false, and only the end of a fade-in turns it back on.
     */
    private void enableButtonChoices(boolean enable) {
        btnChoice1.setClickable(enable);
        btnChoice2.setClickable(enable);
        btnChoice3.setClickable(enable);
        btnChoice4.setClickable(enable);
    }

    /**
     * Every button gets its own drawable instance from getDrawable. Any exception, for example
     * when the fragment has no activity, is only logged.
     */
    private void normalizeButtonChoices() {
        try {
            if (Utils.hasJellyBean()) {
                btnChoice1.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
                btnChoice2.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
                btnChoice3.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
                btnChoice4.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
            } else {
                btnChoice1.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
                btnChoice2.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
                btnChoice3.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
                btnChoice4.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_normal));
            }
        } catch (Exception e) {
            Logger.e(TAG, "normalizeButtonChoices-Exception", e);
        }
    }


    /**
     * Only the question count comes from preferences, with a default of 0. The questions
     * themselves arrive one at a time through onRunQuestion.
     */
    private void loadQuestions() {
        totalQuestionsSize = CoreApplication.getPrefsIntValue("trivia_total_questions_count", 0);
        Logger.f(TAG, "TCP Questions Size: " + totalQuestionsSize);
    }

    /**
     * Example: 10 questions give each bar a max of 10 × PROGRESS_MULTIPLIER. The non-animated
     * update sets progress directly and, unlike the animated one, does not ask for the next
     * question.
     */
    private void initializeScoreBoards() {
        pbLeftUserScore.setMax(totalQuestionsSize * GameAnimationConstants.PROGRESS_MULTIPLIER); //Set Max Score
        pbRightUserScore.setMax(totalQuestionsSize * GameAnimationConstants.PROGRESS_MULTIPLIER);//Set Max Score

        updateScoreBoards(false);
    }

    private void getNextTriviaQuestion() {
        Logger.f(TAG, "getNextTriviaQuestion");
        // The index is raised before the request is sent, so the next onRunQuestion sees a
        // non-zero index: it uses the 500 ms delay and skips the first-question view switch.
        currentQuestionIndex++;

        getGameConnectionManager().sendReadyToStartActualGame();
    }

    /**
     * Example: with 10 questions, index 8 gives 9 < 10, which is true, and index 9 gives 10 < 10,
     * which is false.
     */
    private boolean hasNextTriviaQuestion() {
        return (currentQuestionIndex + 1) < totalQuestionsSize;
    }

    /**
     * Has two paths, chosen by choicesShown. For the first question the choices are hidden, so the
     * text and picture are set at once and the choices fade in after the read time plus the
     * slide-in time, then the countdown starts. For later questions the old choices fade out
     * first. Then come a delay, the round screen, and after it the new question and a fresh
     * fade-in.
     */
    private void displayQuestion(final TriviaGameQuestion tGameQuestion) {
        Logger.f(TAG, "Displaying Question:" + tGameQuestion);

        // A separate list, so the runnables that fire later iterate their own copy of the choices.
        final List<TriviaGameAnswerChoice> answerChoices = new ArrayList<>(tGameQuestion.getChoices());
        // Captured now because choicesShown changes when the fade ends, and the listener below
        // must act on the state from before the fade.
        final boolean makeChoicesVisible = !choicesShown;
        final String picUrl = tGameQuestion.getQuestionPicUrl();

        final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (makeChoicesVisible) {
                    Logger.f(TAG, "makeChoicesVisible");
                    // The fragment may be detached by the time the fade ends. The countdown and
                    // the clickable buttons are only restored while it is still attached.
                    if (getActivity() != null && isAdded()) {
                        Logger.f(TAG, "displayQuestion: starting countdown...");
                        startCountdown();
                        enableButtonChoices(true);
                    }
                } else {
                    Logger.f(TAG, "Display Next Round View with delay");
                    // Show Round View
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextRoundView(new Runnable() {
                                @Override
                                public void run() {
                                    resetCountDown();
                                    // Clears the previous question before switching back from the
                                    // round screen, and restores the normal line count that a
                                    // picture question may have reduced.
                                    tsGameQuestion.setText("");
                                    tvQxnMock.setLines(GameConstants.TRIVIA_QUESTION_TEXTVIEW_MAX_LINES);
                                    tvQxnMock.setMaxLines(GameConstants.TRIVIA_QUESTION_TEXTVIEW_MAX_LINES);
                                    // Load next question
                                    viewSwitcherTriviaGame.showNext();
                                    Animation in = tsGameQuestion.getInAnimation();
                                    Logger.f(TAG, "Showing NextRoundView.. tsGameQuestion Focus: " + in.getDuration());
                                    tsGameQuestion.setText(tGameQuestion.getQuestion());
                                    showPicQuestion(picUrl);
                                    showButtonChoices(answerChoices, true, new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // Unlike the first-question path, this one also checks
                                            // isOpponentDropped, so no countdown starts once the
                                            // opponent has surrendered during the transition.
                                            if (getActivity() != null && isAdded() && !isOpponentDropped) {
                                                Logger.f(TAG, "onAnimationEnd: starting countdown...");

                                                startCountdown();
                                                enableButtonChoices(true);
                                            }
                                        }
                                    }, (in != null ? in.getDuration() : 0) + GameAnimationConstants.TRIVIA_QUESTION_ITEM_USER_READ_TIME_BEFORE_CHOICES_SHOULD_SHOW, picUrl);
                                }
                            });
                        }
                    }, GameAnimationConstants.TRIVIA_CHOICES_AFTER_DISAPPEAR_ANIMATION_DELAY);
                }
            }
        };


        // Disabled before either path starts, so no choice can be tapped while labels, tags and
        // backgrounds are changing.
        enableButtonChoices(false);

        if (makeChoicesVisible) {
            Logger.f(TAG, "//Wait for the question to be displayed before showing the choices");
            tsGameQuestion.setText(tGameQuestion.getQuestion());
            showPicQuestion(picUrl);
            final Animation in = tsGameQuestion.getInAnimation();
            showButtonChoices(answerChoices, true, animatorListenerAdapter,
                    GameAnimationConstants.TRIVIA_QUESTION_ITEM_USER_READ_TIME_BEFORE_CHOICES_SHOULD_SHOW + (in != null ? in.getDuration() : 0),
                    picUrl);
        } else {
            Logger.f(TAG, "Start right away");
            showButtonChoices(answerChoices, false, animatorListenerAdapter, GameAnimationConstants.TRIVIA_CHOICES_BEFORE_DISAPPEAR_ANIMATION_DELAY, picUrl);
        }

    }

    /**
     * Fills in the round screen, shows it, and runs delayedAction after
     * TRIVIA_SHOW_NEXT_ROUND_VIEW_DURATION. When the fragment is detached nothing runs,
     * delayedAction included, so that round's question is never displayed.
     */
    private void showNextRoundView(Runnable delayedAction) {
        if (getActivity() != null && isAdded()) {
            // Example: index 4 of 5 gives round 5, which equals the total, so the final-round
            // label is shown instead of round_no, and the ratio shows 5 and 5.
            int roundNumber = currentQuestionIndex + 1;
            int totalRoundNumbers = totalQuestionsSize;

            TriviaCategory triviaCategory = getTriviaGameCategory();
            if (triviaCategory != null) {
                // With a category, only its icon is loaded here; its name was set in
                // onGameStarted. The placeholder shows until the icon URL loads.
                if (!TextUtils.isEmpty(triviaCategory.getIconUrl())) {
                    Picasso.with(getActivity())
                            .load(triviaCategory.getIconUrl())
                            .fit()
                            .placeholder(R.drawable.m_home)
                            .transform(ImageUtil.getRoundedCornerTransformation())
                            .into(ivTriviaCategoryIcon);
                } else {
                    Picasso.with(getActivity())
                            .load(R.mipmap.ic_launcher)
                            .fit()
                            .transform(ImageUtil.getRoundedCornerTransformation())
                            .into(ivTriviaCategoryIcon);

                }
            } else {
                tvTriviaCategoryName.setText("Unknown Trivia Category");
            }
            tvTriviaCategoryName.setTypeface(CoreApplication.getCustomTypeFace(CoreApplication.CustomFontFaces.HACK, 1));

            if (roundNumber != totalRoundNumbers) {
                tvCurrentRound.setText(Html.fromHtml(getString(R.string.round_no, roundNumber)));
            } else {
                tvCurrentRound.setText(Html.fromHtml(getString(R.string.round_final)));
            }

            tvTotalRoundRatio.setText(Html.fromHtml(getString(R.string.round_no_ratio, roundNumber, totalRoundNumbers)));
            viewSwitcherTriviaGame.showNext();

            postDelayed(delayedAction, GameAnimationConstants.TRIVIA_SHOW_NEXT_ROUND_VIEW_DURATION);


        } else {
            Logger.f(TAG, "Activity: " + getActivity() + " isAdded:" + isAdded());
        }

    }

    /**
     * Stores the answer for showAnswers and stops the timer before sending anything. The question
     * id and answer are sent only when the activity is a BaseActivity that reports a connection.
     * Offline, a dialog is shown whose action broadcasts the profile-query intent and closes the
     * activity.
     */
    private void submitAnswer(final String answerId) {
        currentUserAnswerId = answerId;
        stopCountdown();

        Logger.f(TAG, "Submitting Answer<" + answerId + ">");

        if (getActivity() instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                if (activity.isConnected()) {
                    getGameConnectionManager().sendAnswerToQuestion(currentTriviaQuestionId, answerId);
                } else {
                    DialogUtil.showNoInternetConnectionDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("com.syvotec.linxgames.should_query_uprofile_filter");
                            LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(intent);
                            activity.finish();
                        }
                    });
                }
            } else {
                Logger.e(TAG, "Activity is NULL");
            }
        }
    }

    /**
     * Also reached through the binder's click listeners. Disabling all four choices first allows
     * one answer per round. The clicked button takes the selected look, which showAnswers later
     * uses as the start of its transition.
     */
    @OnClick({R.id.btnChoice1, R.id.btnChoice2, R.id.btnChoice3, R.id.btnChoice4})
    void onClick(View view) {
        if (view instanceof Button) {
            enableButtonChoices(false);
            soundController.playUserSelectedAnswerSound();

            final Button clickedButton = (Button) view;
            if (Utils.hasJellyBean()) {
                clickedButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_user_selected));
            } else {
                clickedButton.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.btn_trivia_user_selected));
            }

            final String selectedAnswerId = (String) clickedButton.getTag();
            submitAnswer(selectedAnswerId);
        }
    }

    /**
     * The animated form is what moves the game forward: both bars slide to score ×
     * PROGRESS_MULTIPLIER over the set duration, choices stay unclickable meanwhile, and the end
     * of the set requests the next question. The non-animated form only sets progress.
     */
    private synchronized void updateScoreBoards(final boolean isAnimated) {
        if (isAnimated) {
            try {
                final ObjectAnimator leftScoreAnimator =
                        ObjectAnimator.ofInt(pbLeftUserScore, "progress", leftCurrentScore * GameAnimationConstants.PROGRESS_MULTIPLIER);
                leftScoreAnimator.setDuration(GameAnimationConstants.TRIVIA_INGAME_PROGRESS_SCORE_UPDATE_DURATION); //0.8s
                leftScoreAnimator.setInterpolator(new AccelerateInterpolator());

                final ObjectAnimator rightScoreAnimator =
                        ObjectAnimator.ofInt(pbRightUserScore, "progress", rightCurrentScore * GameAnimationConstants.PROGRESS_MULTIPLIER);
                rightScoreAnimator.setDuration(GameAnimationConstants.TRIVIA_INGAME_PROGRESS_SCORE_UPDATE_DURATION); //0.8s
                rightScoreAnimator.setInterpolator(new AccelerateInterpolator());

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        enableButtonChoices(false); //disable buttons
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Logger.f(TAG, "Finished Animating Scoreboard");
                        shouldGetNextQuestion();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                animatorSet.playTogether(leftScoreAnimator, rightScoreAnimator);
                animatorSet.start();
            } catch (Exception e) {
                Logger.e(TAG, "Exception", e);
            }
        } else {
            pbLeftUserScore.setProgress(leftCurrentScore * GameAnimationConstants.PROGRESS_MULTIPLIER);
            pbRightUserScore.setProgress(rightCurrentScore * GameAnimationConstants.PROGRESS_MULTIPLIER);
        }
    }

    /**
     * Requests the next question unconditionally. The end of the match is left to
     * onReceiveGameResult.
     */
    private void shouldGetNextQuestion() {
        getNextTriviaQuestion();
    }

    private void showCountdownFinishedDialog() {
        ArrayList<DialogUtil.DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
        // Quit shows a toast and goes through the activity's back handling, while Proceed asks for
        // the next question as a finished round would.
        actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEGATIVE, getString(R.string.quit), new Runnable() {
            @Override
            public void run() {

                CoreApplication.showCustomToast("You chose to quit the game", Toast.LENGTH_LONG);

                //Simulate onBackPressed behavior
                getActivity().onBackPressed();

            }
        }));

        actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.POSITIVE, getString(R.string.proceed), new Runnable() {
            @Override
            public void run() {
                getNextTriviaQuestion();
            }
        }));

        DialogUtil.showDialogWithOptions(getActivity(),
                R.mipmap.ic_launcher,
                "Oops!",
                "Sorry, you ran out of time!",
                actions);
    }

    /**
     * A non-null result ends the match: the end message is sent, and ScoreResultsActivity is
     * started with the game bundle plus the result under "trivia_scores", replacing this activity.
     * With a null result, only a disconnect broadcasts and finishes; otherwise only the countdown
     * stops.
     */
    @Override
    public void showScoreResults(boolean disconnected, MatchDetails triviaGameScoreEndResult) {
        Logger.f(TAG, "ShowScoreResults: " + triviaGameScoreEndResult);
        stopCountdown();
        if (triviaGameScoreEndResult != null) {
            getGameConnectionManager().sendEndToFinishGame();
            if (getActivity() != null && isAdded()) {
                Intent scoreResultsIntent = new Intent(getActivity(), ScoreResultsActivity.class);
                scoreResultsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                scoreResultsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                final Bundle defaultBundle = new Bundle();
                Utils.copyBundleValues(getGameBundle(), defaultBundle);
                scoreResultsIntent.putExtra("trivia_scores", triviaGameScoreEndResult);
                // putExtras runs after putExtra, so a "trivia_scores" key in the game bundle would
                // replace the result.
                scoreResultsIntent.putExtras(defaultBundle);
                getActivity().startActivity(scoreResultsIntent);
                getActivity().finish();
            }
        } else {
            if (disconnected) {
                Intent intent = new Intent("com.syvotec.linxgames.should_query_uprofile_filter");
                LocalBroadcastManager.getInstance(CoreApplication.getContext()).sendBroadcast(intent);
                getActivity().finish();
            }

        }
    }

    @Override
    public void onGameCountDownStarted(long gameTimeInMilliSeconds) {
        super.onGameCountDownStarted(gameTimeInMilliSeconds);
        // The logged value is in milliseconds even though the message says seconds.
        Logger.f(TAG, "onGameCountDownStarted... User has a total of " + gameTimeInMilliSeconds + "s to answer!");

        updateGameTimer(gameTimeInMilliSeconds);
    }

    @Override
    public void onGameCountDownReset(long defaultTimeInMilliseconds) {
        updateGameTimer(defaultTimeInMilliseconds);
    }

    @Override
    public void onGameCountDownResumed(long timeRemainingInMilliSeconds) {
        super.onGameCountDownResumed(timeRemainingInMilliSeconds);

        // The long is cast to int before dividing. The +1 makes the display count whole seconds
        // still running: 4500 ms shows "5" and 999 ms shows "1", and "0" appears only in
        // onGameCountDownFinished.
        long timeRemainingInSeconds = (int) timeRemainingInMilliSeconds / 1000;
        Logger.f(TAG, "onGameCountDownResumed... User has " + timeRemainingInSeconds + "s left to answer!");

        pbGameTimer.setProgress((int) timeRemainingInMilliSeconds);
        tvTime.setText(String.valueOf(timeRemainingInSeconds + 1));
    }

    /**
     * Recolours the timer on each tick. Example with a 10000 ms max: 7000 left is green and stops
     * the pulse, 4200 left (at most half) is orange and pulses, and 0 is red with a shake.
     */
    @Override
    public void onGameCountDownTick(long timeRemainingInMilliSeconds) {
        int timeRemainingInSeconds = (int) timeRemainingInMilliSeconds / 1000;
        tvTime.setText(String.valueOf(timeRemainingInSeconds + 1));

        pbGameTimer.setProgress((int) timeRemainingInMilliSeconds);

        final double currentProgress = Math.floor(pbGameTimer.getProgress());
        final double maxProgress = Math.floor(pbGameTimer.getMax());

        if (currentProgress == 0) {
            //Time is up, shake the timer
            tvTime.startAnimation(animationTimeEnded);
            tvTime.setTextColor(Color.RED);
            tvTimeLabel.setTextColor(Color.RED);
        } else {
            // startTimeNearingEndAnimation only starts the pulse when tvTime has no animation, so
            // ticks below half do not restart it.
            if ((maxProgress / 2) >= currentProgress) {
                //Fire Animation of a scaling effect blinking its way to zero, less than 50%
                startTimeNearingEndAnimation();
                tvTime.setTextColor(ContextCompat.getColor(CoreApplication.getContext(), R.color.DarkOrange));
                tvTimeLabel.setTextColor(ContextCompat.getColor(CoreApplication.getContext(), R.color.DarkOrange));
            } else {
                stopTimeNearEndAnimation();
                tvTime.setTextColor(ContextCompat.getColor(CoreApplication.getContext(), R.color.LimeGreen));
                tvTimeLabel.setTextColor(ContextCompat.getColor(CoreApplication.getContext(), R.color.LimeGreen));
            }
        }
    }

    @Override
    public void onGameCountDownFinished() {
        // A timeout counts as an answer: the buttons lock, the buzzer plays, a loading dialog
        // appears, and "-1" is submitted as the choice. onVerifyAnswer dismisses the dialog.
        super.onGameCountDownFinished();
        Logger.f(TAG, "onGameCountDownFinished");
        enableButtonChoices(false);
        tvTime.setText("0");

        animationTimeNearingEnd.cancel();
        animationTimeNearingEnd.reset();

        soundController.playBuzzerSound();

        if (isAdded()) {
            DialogUtil.showSimpleLoadingProgressDialog(getActivity());
        }

        if (isAdded()) {
            submitAnswer("-1");
        } else {
            Logger.f(TAG, "onGameCountDownFinished NOT ADDED");
        }

    }

    /**
     * Does nothing while the activity is not visible. For a 10000 ms round, max is 10000 and
     * progress is set to 999999, which ProgressBar clamps to the max, so the bar starts full and
     * the text shows "10".
     */
    private void updateGameTimer(final long timeMilliseconds) {
        if (CoreApplication.isActivityVisible()) {
            pbGameTimer.setMax((int) timeMilliseconds);
            pbGameTimer.setProgress((int) timeMilliseconds * 100 - 1);

            int gameTimeInSeconds = (int) timeMilliseconds / 1000;
            tvTime.setText(String.valueOf(gameTimeInSeconds));
            tvTime.setTextColor(ContextCompat.getColor(CoreApplication.getContext(), R.color.LimeGreen));
            tvTimeLabel.setTextColor(ContextCompat.getColor(CoreApplication.getContext(), R.color.LimeGreen));
        }
    }

    /**
     * Started only when tvTime has no animation, so calling it on every tick does not restart the
     * pulse from the beginning.
     */
    private void startTimeNearingEndAnimation() {
        if (tvTime.getAnimation() == null) {
            tvTime.startAnimation(animationTimeNearingEnd);
        }
    }

    /**
     * Cancels, resets and clears whatever animation tvTime is running, the time-up shake included.
     */
    private void stopTimeNearEndAnimation() {
        if (tvTime.getAnimation() != null) {
            tvTime.getAnimation().cancel();
            tvTime.getAnimation().reset();
            tvTime.clearAnimation();
        }
    }

    /**
     * Resets only the round index. The scores are not touched here, and the score bars are sized
     * from the stored question count.
     */
    @Override
    public void onGameLoading() {
        super.onGameLoading();
        Logger.f(TAG, "onGameLoading");

        currentQuestionIndex = 0;

        loadQuestions();

        initializeScoreBoards();
    }

    /**
     * Here the category icon comes from a resource id, while showNextRoundView loads it from the
     * category's URL. The round labels always use round_no here, even when the match has one
     * question.
     */
    @Override
    public void onGameStarted() {
        super.onGameStarted();
        Logger.f(TAG, "onGameStarted");

        TriviaCategory triviaCategory = getTriviaGameCategory();
        if (triviaCategory != null) {
            ivTriviaCategoryIcon.setImageResource(triviaCategory.getIconResId());
            tvTriviaCategoryName.setText(triviaCategory.getName());
        } else {
            tvTriviaCategoryName.setText("Unknown Trivia Category");
        }

        tvCurrentRound.setText(Html.fromHtml(getString(R.string.round_no, currentQuestionIndex + 1)));
        tvTotalRoundRatio.setText(Html.fromHtml(getString(R.string.round_no_ratio, currentQuestionIndex + 1, totalQuestionsSize)));
    }

    @Override
    public void onGamePaused() {
        super.onGamePaused();
        Logger.f(TAG, "onGamePaused isTimePausable() ? " + isTimePausable());
        // The countdown is stopped only when GameFragment reports the time as pausable.
        // onReceiveGameResult sets it non-pausable once the opponent surrenders.
        if (isTimePausable()) {
            stopCountdown();
        }
    }

    @Override
    public void onGameResumed() {
        super.onGameResumed();
        Logger.f(TAG, "onGameResumed.. isTimePausable: " + isTimePausable() + " isGameCountdownFinished: " + isGameCountdownFinished());
        if (isTimePausable()) {
            resumeCountdown();
        } else {
            if (isGameCountdownFinished()) {
            }
        }
    }

    @Override
    public void onGameStopped() {
        super.onGameStopped();
        Logger.f(TAG, "onGameStopped");
    }

    @Override
    public void onGameFinished(boolean surrendered) {
        super.onGameFinished(surrendered);
        Logger.f(TAG, "onGameFinished");
        // Surrendering sends the drop message, zeroes the local score, and goes to
        // showScoreResults with disconnected true, which broadcasts and finishes the activity.
        // Otherwise showScoreResults gets a null result, which only stops the countdown, and it is
        // skipped entirely once the opponent has dropped.
        if (surrendered) {
            getGameConnectionManager().sendDropToSurrenderGame(false);
            leftCurrentScore = 0;

            Logger.f(TAG, "Show score results, surrendered");
            showScoreResults(true, null);
        } else {
            Logger.f(TAG, "Show score results, isOpponentDropped? " + isOpponentDropped);
            if (!isOpponentDropped) {
                showScoreResults(false, null);
            }
        }


    }

    @Override
    public void stopCountdown() {
        // Also stops the half-time pulse, so a stopped timer does not keep scaling.
        super.stopCountdown();
        stopTimeNearEndAnimation();
    }

    @Override
    public void shouldStopBgMusic() {
        // soundController is only set in onCreateView, so these guards skip music calls before the
        // view exists. The calls themselves are static.
        if (isAdded() && soundController != null) {
            TriviaSoundController.stopBackgroundMusic();
        }

    }

    @Override
    public void shouldPauseBgMusic() {
        if (isAdded() && soundController != null) {
            TriviaSoundController.pauseBackgroundMusic();
        }

    }

    @Override
    public void shouldResumeBgMusic() {
        if (isAdded() && soundController != null) {
            TriviaSoundController.resumeBackgroundMusic();
        }

    }

    @Override
    public void shouldStartBgMusic() {
        if (isAdded() && soundController != null) {
            TriviaSoundController.playBackgroundMusic();
        }

    }

    //Override Receive Functions

    @Override
    protected void onRunQuestion(final TriviaGameQuestion tgQuestion, final int timer) {
        // Stores the question id at once for submitAnswer, then displays the question after 1000
        // ms for the first round or 500 ms for later ones. A question that arrives after
        // isGameEnabled was cleared is dropped. A null question is only logged.
        if (tgQuestion != null) {
            Logger.f(TAG, "RUNNING QUESTION: " + tgQuestion);

            currentTriviaQuestionId = tgQuestion.getQuestionId();

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.f(TAG, "Post Delayed RAN! isGameEnabled:" + isGameEnabled);

                    if (isGameEnabled) {
                        // Only the first question switches the ViewSwitcher here; later rounds
                        // switch it through the round screen in displayQuestion.
                        if (currentQuestionIndex == 0) {
                            viewSwitcherTriviaGame.showNext();
                        }
                        // Set initial time
                        setDefaultStartTime(timer);

                        displayQuestion(tgQuestion);
                    }
                }
            }, ((currentQuestionIndex == 0) ? 1000 : 500));
        } else {
            Logger.e(TAG, "Question NOT FOUND!");
        }
    }

    @Override
    protected void onVerifyAnswer(final TriviaGameAnswerResult triviaGameAnswerResult) {
        // The Boolean results are unboxed by the if statements below. Both players can score on
        // the same question, since the two checks are independent.
        final Boolean isUserWinner = triviaGameAnswerResult.isUserWinner();
        final Boolean isOpponentWinner = triviaGameAnswerResult.isOpponentWinner();

        final String correctChoiceId = triviaGameAnswerResult.getCorrectChoiceId();

        //Update Scores
        if (isUserWinner) {
            leftCurrentScore++;
        }

        if (isOpponentWinner) {
            rightCurrentScore++;
        }

        Logger.f(TAG, "leftCurrentScore: " + leftCurrentScore + " rightCurrentScore:" + rightCurrentScore);


        //Show the correct answer, then animate the scoreboards and ask for the next question

        postDelayed(new Runnable() {
            @Override
            public void run() {
                showAnswers(correctChoiceId, currentUserAnswerId, new Runnable() {
                    @Override
                    public void run() {
                        updateScoreBoards(true);
                    }
                });

                DialogUtil.dismissLoadingDialog(null);
            }
        }, 750);

    }

    @Override
    protected void onReceiveGameResult(final MatchDetails triviaGameScoreEndResult) {
        Logger.f(TAG, "OnReceiveGameResult.. " + (triviaGameScoreEndResult != null ? triviaGameScoreEndResult.toString() : "null"));
        // A null result is only logged. An opponent surrender stops the timer and the game and
        // shows a dialog whose OK closes the activity, without the score screen. Any other result
        // opens the score screen after 500 ms.
        if (triviaGameScoreEndResult != null) {
            Logger.f(TAG, "isOpponentSurrendered() ? " + triviaGameScoreEndResult.isOpponentSurrendered());
            if (triviaGameScoreEndResult.isOpponentSurrendered()) {
                setTimePausable(false);
                stopCountdown();
                enableButtonChoices(false);

                isGameEnabled = false;
                isOpponentDropped = true;

                ArrayList<DialogUtil.DialogAction> actions = new ArrayList<DialogUtil.DialogAction>();
                actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getActivity().getString(R.string.btn_ok), new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();
                    }
                }));

                // Only WIN and LOSE add text. Any other state, or no state at all, leaves the
                // surrender message as it is.
                String status = "";
                if (triviaGameScoreEndResult.getUserGameResultState() != null) {
                    switch (triviaGameScoreEndResult.getUserGameResultState()) {
                        case WIN: {
                            status += " You win.";
                            break;
                        }

                        case LOSE: {
                            status += " You lose.";
                            break;
                        }
                    }
                }

                DialogUtil.showSimpleDialogWithOptions(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.err_opponent_surrendered) + status,
                        actions);

                return;
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.f(TAG, "Show score results");
                    showScoreResults(false, triviaGameScoreEndResult);
                }
            }, 500);

        }
    }

    @Override
    protected void onReceiveGameError(TCPError tcpError) {
        Logger.f(TAG, "OnReceiveError: " + (tcpError != null));
        // Ping-without-response errors are ignored. Any other error stops the timer, locks the
        // choices, drops further questions through isGameEnabled, and shows the server error
        // dialog.
        if (tcpError.getErrorCode() != TCPError.ERROR_CODE.ERR_PINGNORESP) {
            //Show Popup to Exit Game
            stopCountdown();
            enableButtonChoices(false);

            isGameEnabled = false;

            DialogUtil.showServerErrorDialog(getActivity(), tcpError);
        }

    }
}
