/*
 * Inflates a badge layout (a circular icon, an optional upper-right icon, a text label and a
 * horizontal progress bar) into this RelativeLayout and configures it from StatsBadge XML
 * attributes in init. Progress, secondary progress and max are all scaled by PROGRESS_MULTIPLIER
 * before they reach the ProgressBar. In countdown mode a CountDownTimer writes the formatted
 * remaining time into the label every 100 ms and calls the finish listener when it ends. init only
 * builds the timer, so it runs only after startCountDownTimer, or setCountDownTime with startNow,
 * is called.
 */
package com.syvotec.linxgames.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;

public class StatsBadge2 extends RelativeLayout {

    private static final String TAG = "StatsBadge2";
    
    /**
     * Each progress value is multiplied by 100, so setMaxProgress(5) gives a bar max of 500 and
     * setProgress(3) gives 300, showing 60%.
     */
    private static final int PROGRESS_MULTIPLIER = 100;

    private ProgressBar progressBar;
    private ImageView mainCircleIcon;
    private ImageView upperRightCircleIcon;
    private ViewGroup upperRightCircleIconContainer;
    private TextView tvProgressLabel;
    private FrameLayout progressFrameLayout;

    // Attrs
    private int mainCircleIconResId;
    private int progress;
    private int secondaryProgress;
    private int maxProgress;
    private boolean badgeProgressBarVisible;
    private int badgeProgressTextColor;

    /**
     * Held in milliseconds; the 10000 default (10 s) is replaced by the countDownTime attribute or
     * by setCountDownTime.
     */
    private long defaultCountDownTime = 10000l;
    /**
     * Written only in onTick, so it reads 0 before the first tick and keeps the last tick's value
     * after the timer is cancelled or finishes.
     */
    private long countDownTimeRemainingMillis;
    private CountDownTimer countDowntimer;
    /**
     * Only decides whether init builds a timer; the timer methods do not check it.
     */
    private boolean timerEnabled;

    private OnCountDownTimeFinishListener onCountDownTimeFinishListener;

    public StatsBadge2(Context context) {
        super(context);
        // With null attrs every styled attribute read in init falls back to its default.
        init(null);
    }

    public StatsBadge2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatsBadge2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public long getRemainingCountDownTimeMillis(){
        return countDownTimeRemainingMillis;
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout's children to the badge, so the
        // findViewById calls below search the badge itself.
        View view = inflater.inflate(R.layout.stats_badge2, this);
        progressFrameLayout = (FrameLayout) view.findViewById(R.id.progressBarLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mainCircleIcon = (ImageView) view.findViewById(R.id.mainCircleIcon);
        upperRightCircleIcon = (ImageView) view.findViewById(R.id.upperRightCircleIcon);
        upperRightCircleIconContainer = (ViewGroup) view.findViewById(R.id.circle);
        tvProgressLabel = (TextView) view.findViewById(R.id.tvProgressLabel);

        timerEnabled = false;
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.StatsBadge, 0, 0);
        try {
            timerEnabled = attr.getBoolean(R.styleable.StatsBadge_countDownTimerMode, false);
            defaultCountDownTime = attr.getInt(R.styleable.StatsBadge_countDownTime, (int) defaultCountDownTime);
            if (timerEnabled) {
                // Builds the timer without starting it.
                initiateCountdownTimer(defaultCountDownTime);
            }

            progress = attr.getInteger(R.styleable.StatsBadge_progress, 0);
            secondaryProgress = attr.getInteger(R.styleable.StatsBadge_secondaryProgress, 0);
            // Max is set before progress because ProgressBar clamps progress to the current max;
            // with max 10 and progress 7 the bar gets 1000 and 700, but set the other way 700
            // would be clamped to the ProgressBar's default max of 100. A max left at its default
            // of 0 clamps any progress to 0.
            maxProgress = attr.getInteger(R.styleable.StatsBadge_maxProgress, 0);
            setMaxProgress(maxProgress);
            setProgress(progress);
            setSecondaryProgress(secondaryProgress);

            int outerCircleColor = attr.getColor(R.styleable.StatsBadge_outerCircleColor, ContextCompat.getColor(getContext(), android.R.color.white));
            setOuterCircleColor(outerCircleColor);

            progressBar.setVisibility(View.VISIBLE);
            // The cast requires the layout's progress drawable to be a LayerDrawable.
            LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            int progressBarBackgroundColor = attr.getColor(R.styleable.StatsBadge_progressBarBackgroundColor, -1);
            int progressBarPrimaryColor = attr.getColor(R.styleable.StatsBadge_progressBarPrimaryColor, -1);
            int progressBarSecondaryColor = attr.getColor(R.styleable.StatsBadge_progressBarSecondaryColor, -1);

            // Each color is applied only when its attribute is present, so the layout's own
            // drawable colors stay in place otherwise.
            if (attr.hasValue(R.styleable.StatsBadge_progressBarBackgroundColor)) {
                progressBarBackgroundColor = attr.getColor(R.styleable.StatsBadge_progressBarBackgroundColor, progressBarBackgroundColor);
                setProgressBarBackgroundColor(progressBarBackgroundColor);
            }

            if (attr.hasValue(R.styleable.StatsBadge_progressBarPrimaryColor)) {
                progressBarPrimaryColor = attr.getColor(R.styleable.StatsBadge_progressBarPrimaryColor, progressBarPrimaryColor);
                setProgressBarProgressColor(progressBarPrimaryColor);
            }

            if (attr.hasValue(R.styleable.StatsBadge_progressBarSecondaryColor)) {
                ShapeDrawable secondaryShapeDrawable = new ShapeDrawable();
                secondaryShapeDrawable.getPaint().setColor(attr.getColor(R.styleable.StatsBadge_progressBarSecondaryColor, progressBarSecondaryColor));
                // The secondary layer is replaced by a ClipDrawable clipped horizontally from the
                // left, so it shows the fraction set by setSecondaryProgress.
                ClipDrawable secondaryProgress = new ClipDrawable(secondaryShapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress);
            }

            progressDrawable.invalidateSelf();
            // Setting the drawable again makes the bar pick up the replaced layers.
            progressBar.setProgressDrawable(progressDrawable);

            mainCircleIconResId = attr.getResourceId(R.styleable.StatsBadge_mainCircleIcon, -1);
            // With no icon attribute the id falls back to the launcher mipmap but the icon view is
            // hidden and no image is set.
            if (mainCircleIconResId == -1) {
                mainCircleIconResId = R.mipmap.ic_launcher;
                mainCircleIcon.setVisibility(GONE);
            } else {
                mainCircleIcon.setVisibility(VISIBLE);
                mainCircleIcon.setImageResource(mainCircleIconResId);
            }

            int upperRightIcon = attr.getResourceId(R.styleable.StatsBadge_upperRightCircleIcon, -1);
            setUpperRightCircleIcon(upperRightIcon);
            // A missing attribute gives null, which setBadgeProgressText treats as empty and hides
            // the label.
            String badgeProgressText = attr.getString(R.styleable.StatsBadge_badgeProgressText);
            setBadgeProgressText(badgeProgressText);
            badgeProgressBarVisible = attr.getBoolean(R.styleable.StatsBadge_badgeProgressBarVisible, true);
            setBadgeProgressBarVisible(badgeProgressBarVisible);

            badgeProgressTextColor = attr.getColor(R.styleable.StatsBadge_badgeProgressTextColor, ContextCompat.getColor(getContext(), android.R.color.black));
            setBadgeProgressTextColor(badgeProgressTextColor);
        } finally {
            attr.recycle(); // release the resources
        }

    }

    public void setProgressBarBackgroundColor(int color) {
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        // The background layer must be a GradientDrawable; its color is changed in place and then
        // set back into the layer.
        GradientDrawable gradientDrawable = (GradientDrawable) progressDrawable.findDrawableByLayerId(android.R.id.background);
        gradientDrawable.setColor(color);
        progressDrawable.setDrawableByLayerId(android.R.id.background, gradientDrawable);
        progressDrawable.invalidateSelf();
    }

    public void setProgressBarProgressColor(int color) {
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        ShapeDrawable primaryShapeDrawable = new ShapeDrawable();
        primaryShapeDrawable.getPaint().setColor(color);
        ClipDrawable primaryProgress = new ClipDrawable(primaryShapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        // The same ClipDrawable is placed under both ids; LayerDrawable ignores an id that has no
        // matching layer.
        progressDrawable.setDrawableByLayerId(android.R.id.primary, primaryProgress);
        progressDrawable.setDrawableByLayerId(android.R.id.progress, primaryProgress);
        progressDrawable.invalidateSelf();
    }

    public void setOuterCircleColor(int color) {
        LayerDrawable layerDrawable = (LayerDrawable) mainCircleIcon.getBackground();
        // Changes only the circleOuter layer of the icon's background, so the icon background must
        // be a LayerDrawable with that layer.
        GradientDrawable outerCircleDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.circleOuter);
        outerCircleDrawable.setColor(color);
        outerCircleDrawable.invalidateSelf();
    }

    public void setBadgeProgressTextColor(int color) {
        tvProgressLabel.setTextColor(color);
        tvProgressLabel.invalidate();
    }

    public void setBadgeProgressBarVisible(boolean badgeProgressBarVisible) {
        this.badgeProgressBarVisible = badgeProgressBarVisible;
        if (this.badgeProgressBarVisible) {
            progressBar.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space in the layout, unlike hideBadgeProgressViewVisible,
            // which removes the whole frame with GONE.
            progressBar.setVisibility(INVISIBLE);
        }
        progressBar.invalidate();
    }

    public void hideBadgeProgressViewVisible(boolean hide) {
        if (hide) {
            progressFrameLayout.setVisibility(GONE);
        } else {
            progressFrameLayout.setVisibility(VISIBLE);
        }
        progressFrameLayout.invalidate();
    }

    public void setOnCountDownTimeFinishListener(OnCountDownTimeFinishListener onCountDownTimeFinishListener){
        this.onCountDownTimeFinishListener = onCountDownTimeFinishListener;

        // Setting a listener cancels any running timer, so the countdown must be started again
        // afterwards.
        if(countDowntimer != null){
            countDowntimer.cancel();
        }
    }

    private void initiateCountdownTimer(long countDownTime){
        // Cancelling the previous timer keeps two timers from ticking into the same label.
        if(countDowntimer != null){
            countDowntimer.cancel();
        }

        // Ticks every 100 ms for countDownTime milliseconds.
        countDowntimer = new CountDownTimer(countDownTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                countDownTimeRemainingMillis = millisUntilFinished;
                String text = StringUtil.formatRemainingTimeLeft(millisUntilFinished);
                // If the formatted text is empty, setBadgeProgressText hides the label.
                setBadgeProgressText(text);
            }

            @Override
            public void onFinish() {
                // Neither the label nor the remaining time is reset here, so the last tick's text
                // stays shown.
                Logger.d(TAG, "CountDown Finished");
                if(onCountDownTimeFinishListener != null){
                    onCountDownTimeFinishListener.onCountDownTimeFinished();
                }
            }
        };
    }

    public void setCountDownTime(long countDownTimeInSeconds, boolean startNow) {
        // Converts seconds to milliseconds: 30 becomes 30000 and starts the timer if startNow is
        // true; 1 becomes 1000, which is not greater than 1000, so nothing starts, though the
        // value is still kept for a later startCountDownTimer.
        defaultCountDownTime = countDownTimeInSeconds * 1000;
        if (defaultCountDownTime > 1000 && startNow) {
            startCountDownTimer();
        }
    }

    public void stopCountDownTimer() {
        if (countDowntimer != null) {
            countDowntimer.cancel();
        }
    }

    public void startCountDownTimer() {
        // A new timer is built from the full defaultCountDownTime each time, so a restart begins
        // again from the full time, not from countDownTimeRemainingMillis.
        initiateCountdownTimer(defaultCountDownTime);
        countDowntimer.start();
        Logger.d(TAG, "Starting CountdownTimer");
    }

    /**
     * A badge that counts down is detached only when its screen closes, so the countdown ends
     * there and nothing ticks on or calls the listener after that.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling leaves the last remaining time and label text as they were.
        stopCountDownTimer();
    }

    /**
     * Unlike setBadgeProgressText, this does not change visibility, so a label hidden by empty
     * text stays hidden.
     */
    public void setProgressText(String text) {
        tvProgressLabel.setText(text);
        tvProgressLabel.invalidate();
    }

    public void setUpperRightCircleIcon(int resId) {
        // -1 is the same value init uses as the attribute default, so a badge declared without the
        // attribute hides both the icon and its container.
        if (resId != -1) {
            upperRightCircleIcon.setImageResource(resId);
            upperRightCircleIcon.setVisibility(VISIBLE);
            upperRightCircleIconContainer.setVisibility(VISIBLE);
        } else {
            upperRightCircleIcon.setVisibility(GONE);
            upperRightCircleIconContainer.setVisibility(GONE);
        }
        invalidate();
        // A layout pass is requested because switching to or from GONE changes the badge's size.
        requestLayout();
    }

    public void setProgress(int newProgress) {
        // Multiplied by PROGRESS_MULTIPLIER so it matches the scaled max; e.g. 3 becomes 300.
        progressBar.setProgress(newProgress * PROGRESS_MULTIPLIER);
        invalidate();
        requestLayout();
    }

    public void setSecondaryProgress(int newProgress) {
        progressBar.setSecondaryProgress(newProgress * PROGRESS_MULTIPLIER);
        invalidate();
        requestLayout();
    }

    public void setMaxProgress(int newMaxProgress) {
        progressBar.setMax(newMaxProgress * PROGRESS_MULTIPLIER);
        // Re-setting the current progress clamps it to the new max: progress 700 with a new max of
        // 5 becomes 500.
        progressBar.setProgress(progressBar.getProgress());
        invalidate();
        requestLayout();
    }

    public void setBadgeProgressText(String title) {
        // TextUtils.isEmpty is true for both null and "", and either case removes the label with
        // GONE.
        if (!TextUtils.isEmpty(title)) {
            tvProgressLabel.setText(title);
            tvProgressLabel.setVisibility(VISIBLE);
        } else {
            tvProgressLabel.setVisibility(GONE);
        }
        invalidate();
        requestLayout();

    }

    /**
     * These getters return the child views themselves, so callers can change them directly.
     */
    public ImageView getIconImageView() {
        return mainCircleIcon;
    }

    public TextView getProgressTextView(){
        return tvProgressLabel;
    }

    /**
     * Called from the timer's onFinish, but only when a listener is set at that moment.
     */
    public interface OnCountDownTimeFinishListener{
        public void onCountDownTimeFinished();
    }
}
