/*
 * Builds a composite badge from the stats_badge layout: a circle showing an icon or a label, a
 * rectangle showing a label plus either a sub-label or a progress bar, and an outer label. init
 * reads the StatsBadge XML attributes once and passes them through the same public setters callers
 * use later, and each setter both stores its field and repaints the view or drawable it owns.
 * Progress values are scaled by PROGRESS_MULTIPLIER before they reach the ProgressBar. An optional
 * countdown writes the remaining time into the rectangle label and notifies a listener when it
 * ends.
 */
package com.syvotec.linxgames.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;

public class StatsBadge extends RelativeLayout {

    /**
     * Scale between the badge's progress units and the ProgressBar's: each progress setter
     * multiplies by 100, so a max of 100 becomes 10000 and setProgress(50) becomes 5000. Inputs
     * above about 21 million overflow the int product.
     */
    private final static int PROGRESS_MULTIPLIER = 100;
    private static final String TAG = "StatsBadge";

    private RelativeLayout circle;
    private RelativeLayout rectangle;
    private ProgressBar progressBar;
    private TextView outerLabel;
    private TextView circleLabel;
    private ImageView circleIcon;

    private TextView rectangleLabel;
    private TextView rectangleSubLabel;

    private int rectangleFillColor;
    private int rectangleBorderColor;
    private int rectangleBorderWidth;
    private Drawable rectangleBackgroundDrawable;

    private int circleIconResId;
    private int circleFillColor;
    private int circleBorderColor;
    private int circleBorderWidth;

    private int rectangleTextColor;
    private int rectangleSubTextColor;
    private int textColor;
    private int circleTextColor;

    private String text;
    private String circleText;
    private String rectangleText;
    private String rectangleSubText;

    private boolean isProgressBarVisible;
    private int progress;
    private int secondaryProgress;
    private int maxProgress;

    private CountDownTimer countDowntimer;
    /**
     * Written only by the countdown's onTick, so it is 0 before the first tick and keeps the last
     * ticked value after the countdown ends or is cancelled.
     */
    private long countDownTimeRemainingMillis;
    /**
     * Countdown length in milliseconds: 10 s unless the countDownTime attribute or
     * setCountDownTime replaces it. Every later startCountDownTimer uses it.
     */
    private long defaultCountDownTime = 10_000;

    private boolean timerEnabled;

    private OnCountDownTimeFinishListener onCountDownTimeFinishListener;

    public StatsBadge(Context context) {
        super(context);

        init(null);
    }

    public StatsBadge(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public StatsBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * Milliseconds left as of the most recent countdown tick, not as of this call.
     */
    public long getRemainingCountDownTimeMillis() {
        return countDownTimeRemainingMillis;
    }

    private void init(AttributeSet attrs) {
        // Inflating with the badge as root attaches the layout's views to the badge, so the
        // lookups below find the badge's own children.
        View view = inflate(getContext(), R.layout.stats_badge, this);

        this.rectangle = (RelativeLayout) view.findViewById(R.id.rectangle);
        this.rectangleLabel = (TextView) view.findViewById(R.id.rectangleLabel);
        this.rectangleSubLabel = (TextView) view.findViewById(R.id.rectangleSubLabel);

        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        this.circle = (RelativeLayout) view.findViewById(R.id.circle);
        this.outerLabel = (TextView) view.findViewById(R.id.outerLabel);
        this.circleLabel = (TextView) view.findViewById(R.id.circleLabel);
        this.circleIcon = (ImageView) view.findViewById(R.id.circleIcon);

        outerLabel.setText("");
        circleLabel.setText("");
        rectangleLabel.setText("");
        rectangleSubLabel.setText("");

        rectangleBackgroundDrawable = rectangle.getBackground();

        timerEnabled = false;

        // attrs is null from the code-only constructor, so every read below takes its default.
        TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.StatsBadge, 0, 0);

        try {

            setRectangleFillColor(attr.getColor(R.styleable.StatsBadge_rectangleFillColor, ContextCompat.getColor(getContext(), android.R.color.white)));
            // Width is set before colour because each stroke setter reapplies both stored values.
            // Here the stroke is first drawn with the colour field's initial 0, and the next line
            // gives it its real colour.
            setRectangleBorderWidth(attr.getDimensionPixelSize(R.styleable.StatsBadge_rectangleBorderWidth, 1));
            setRectangleBorderColor(attr.getColor(R.styleable.StatsBadge_rectangleBorderColor, ContextCompat.getColor(getContext(), android.R.color.darker_gray)));


            setCircleFillColor(attr.getColor(R.styleable.StatsBadge_circleFillColor, ContextCompat.getColor(getContext(), android.R.color.white)));
            setCircleBorderWidth(attr.getDimensionPixelSize(R.styleable.StatsBadge_circleBorderWidth, 1));
            setCircleBorderColor(attr.getColor(R.styleable.StatsBadge_circleBorderColor, ContextCompat.getColor(getContext(), android.R.color.darker_gray)));


            setTextColor(attr.getColor(R.styleable.StatsBadge_textColor, ContextCompat.getColor(getContext(), android.R.color.black)));
            setCircleTextColor(attr.getColor(R.styleable.StatsBadge_circleTextColor, ContextCompat.getColor(getContext(), android.R.color.white)));
            setRectangleTextColor(attr.getColor(R.styleable.StatsBadge_rectangleTextColor, ContextCompat.getColor(getContext(), android.R.color.black)));
            setRectangleSubTextColor(attr.getColor(R.styleable.StatsBadge_rectangleSubTextColor, ContextCompat.getColor(getContext(), android.R.color.black)));

            // getDimension gives pixels, so the sizes are applied as pixels. The default is the
            // layout's own pixel size, so the size is unchanged when the attribute is absent.
            outerLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimension(R.styleable.StatsBadge_textSize, outerLabel.getTextSize()));
            circleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimension(R.styleable.StatsBadge_circleTextSize, circleLabel.getTextSize()));
            rectangleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimension(R.styleable.StatsBadge_rectangleTextSize, rectangleLabel.getTextSize()));
            rectangleSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, attr.getDimension(R.styleable.StatsBadge_rectangleSubTextSize, rectangleSubLabel.getTextSize()));

            // getString returns null for an absent attribute. setText then shows an empty label,
            // and a null rectangleSubText also turns the progress bar on by default below.
            circleText = attr.getString(R.styleable.StatsBadge_circleText);
            rectangleText = attr.getString(R.styleable.StatsBadge_rectangleText);
            rectangleSubText = attr.getString(R.styleable.StatsBadge_rectangleSubText);
            text = attr.getString(R.styleable.StatsBadge_text);

            setText(text);
            setCircleText(circleText);
            setRectangleText(rectangleText);
            setRectangleSubText(rectangleSubText);

            //Setup Timer
            timerEnabled = attr.getBoolean(R.styleable.StatsBadge_countDownTimerMode, false);
            // The attribute is read in milliseconds, whereas setCountDownTime takes seconds. The
            // long default is narrowed to int only to serve as getInt's default.
            defaultCountDownTime = attr.getInt(R.styleable.StatsBadge_countDownTime, (int) defaultCountDownTime);
            // Only creates the timer. Nothing ticks until startCountDownTimer runs, and that call
            // replaces this instance with a fresh one.
            if (timerEnabled) {
                initiateCountdownTimer(defaultCountDownTime);
            }

            // By default the bar shows exactly when no sub-text attribute was given, so the badge
            // shows either the progress bar or the sub-label unless progressBarVisible decides
            // otherwise.
            isProgressBarVisible = attr.getBoolean(R.styleable.StatsBadge_progressBarVisible, rectangleSubText == null);

            if (isProgressBarVisible) {
                this.progress = attr.getInteger(R.styleable.StatsBadge_progress, 50);
                this.secondaryProgress = attr.getInteger(R.styleable.StatsBadge_secondaryProgress, 70);
                this.maxProgress = attr.getInteger(R.styleable.StatsBadge_maxProgress, 100);
                // Max is set first because ProgressBar clamps progress to its current max. With
                // the bar's default max of 100, setProgress(50) would send 5000 and be cut to 100
                // before the max became 10000.
                setMaxProgress(maxProgress);
                setProgress(progress);
                setSecondaryProgress(secondaryProgress);
                progressBar.setVisibility(View.VISIBLE);
                rectangleSubLabel.setVisibility(View.GONE);

            } else {
                // -1 marks that no progress values were loaded. INVISIBLE, unlike GONE, keeps the
                // bar's space in the layout while the sub-label stays visible.
                this.progress = -1;
                this.secondaryProgress = -1;
                this.maxProgress = -1;
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Requires the layout's progress drawable to be a LayerDrawable. The blocks below
            // replace its layers in place, looked up by id.
            LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();

            // Only a colour the layout sets replaces its layer; hasValue, not a -1 default, tells
            // it, since opaque white is also -1.
            int progressBarBackgroundColor = attr.getColor(R.styleable.StatsBadge_progressBarBackgroundColor, -1);
            int progressBarPrimaryColor = attr.getColor(R.styleable.StatsBadge_progressBarPrimaryColor, -1);
            int progressBarSecondaryColor = attr.getColor(R.styleable.StatsBadge_progressBarSecondaryColor, -1);

            if (attr.hasValue(R.styleable.StatsBadge_progressBarBackgroundColor)) {
                ShapeDrawable backgroundShapeDrawable = new ShapeDrawable();
                // hasValue is true inside this block, so the layout's colour is always painted and
                // the second default is never used.
                backgroundShapeDrawable.getPaint().setColor(attr.getColor(R.styleable.StatsBadge_progressBarBackgroundColor, progressBarBackgroundColor));
                progressDrawable.setDrawableByLayerId(android.R.id.background, backgroundShapeDrawable);
            }

            if (attr.hasValue(R.styleable.StatsBadge_progressBarPrimaryColor)) {
                ShapeDrawable primaryShapeDrawable = new ShapeDrawable();
                primaryShapeDrawable.getPaint().setColor(attr.getColor(R.styleable.StatsBadge_progressBarPrimaryColor, progressBarPrimaryColor));
                // Left gravity with horizontal clipping lets the ProgressBar's level reveal the
                // shape from the left edge in proportion to progress over max.
                ClipDrawable primaryProgress = new ClipDrawable(primaryShapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                // The same fill goes under both the primary and progress ids. setDrawableByLayerId
                // changes only a layer whose id already exists, so whichever id the layout's
                // drawable uses gets the colour.
                progressDrawable.setDrawableByLayerId(android.R.id.primary, primaryProgress);
                progressDrawable.setDrawableByLayerId(android.R.id.progress, primaryProgress);
            }

            if (attr.hasValue(R.styleable.StatsBadge_progressBarSecondaryColor)) {
                ShapeDrawable secondaryShapeDrawable = new ShapeDrawable();
                secondaryShapeDrawable.getPaint().setColor(attr.getColor(R.styleable.StatsBadge_progressBarSecondaryColor, progressBarSecondaryColor));
                ClipDrawable secondaryProgress = new ClipDrawable(secondaryShapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                progressDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgress);
            }

            // The drawable is set back on the bar after the layer swaps so the bar redraws with
            // the new layers.
            progressDrawable.invalidateSelf();
            progressBar.setProgressDrawable(progressDrawable);

            // -1 is returned when no circleIcon attribute is given.
            circleIconResId = attr.getResourceId(R.styleable.StatsBadge_circleIcon, -1);


            // Without an icon the circle shows its label instead. The stored id falls back to the
            // launcher icon, which is not displayed.
            if (circleIconResId == -1) {
                circleIconResId = R.mipmap.ic_launcher;
                circleIcon.setVisibility(View.GONE);
                circleLabel.setVisibility(View.VISIBLE);
            } else {
                circleIcon.setVisibility(View.VISIBLE);
                circleLabel.setVisibility(View.GONE);
                circleIcon.setImageResource(circleIconResId);
            }

        } finally {
            // Recycled in finally so the TypedArray is released even if a cast or lookup above
            // throws.
            attr.recycle();
        }
    }

    public void setOnCountDownTimeFinishListener(OnCountDownTimeFinishListener onCountDownTimeFinishListener) {
        this.onCountDownTimeFinishListener = onCountDownTimeFinishListener;
    }

    /**
     * Any existing timer is cancelled before a new one is built, so repeated starts never leave
     * two timers writing to the rectangle label.
     */
    private void initiateCountdownTimer(long countDownTime) {
        if (countDowntimer != null) {
            countDowntimer.cancel();
        }

        // Ticks every 100 ms. Each tick records the time left and writes its formatted form into
        // the rectangle label, replacing any rectangleText.
        countDowntimer = new CountDownTimer(countDownTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                StatsBadge.this.countDownTimeRemainingMillis = millisUntilFinished;
                String text = StringUtil.formatRemainingTimeLeft(millisUntilFinished);
                StatsBadge.this.setRectangleText(text);
            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "CountDown Finished");

                // The listener is read only when the countdown ends, so one set after start is
                // still called; with none set, the end is just logged.
                if (onCountDownTimeFinishListener != null) {
                    onCountDownTimeFinishListener.onCountDownTimeFinished();
                }
            }
        };
    }

    /**
     * Takes seconds and stores milliseconds: 30 becomes 30_000. With startNow false, a running
     * countdown keeps its old length until the next startCountDownTimer.
     */
    public void setCountDownTime(long countDownTimeInSeconds, boolean startNow) {
        defaultCountDownTime = 1_000 * countDownTimeInSeconds;
        if (startNow) {
            startCountDownTimer();
        }
    }

    /**
     * Always starts a new timer from the full defaultCountDownTime, so calling this while a
     * countdown runs restarts it rather than resuming it.
     */
    public void startCountDownTimer() {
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
        // cancel leaves the timer object in place, and a later startCountDownTimer still builds a
        // new one.
        if (countDowntimer != null) {
            countDowntimer.cancel();
        }
    }

    /**
     * This and the other shape setters need the background to be a LayerDrawable with a
     * GradientDrawable layer of the matching id, R.id.rectangle or R.id.circle, or the casts
     * throw. A background given to setRectangleBackgroundDrawable must keep that form for the
     * rectangle setters to keep working.
     */
    public void setRectangleFillColor(int color) {
        rectangleFillColor = color;
        LayerDrawable shape = (LayerDrawable) rectangle.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.rectangle);
        gradientDrawable.setColor(rectangleFillColor);
        shape.invalidateSelf();
        invalidate();
        requestLayout();
    }

    /**
     * Reapplies the stroke with the stored width, so after init the width and colour can be set in
     * either order.
     */
    public void setRectangleBorderColor(int color) {
        rectangleBorderColor = color;
        LayerDrawable shape = (LayerDrawable) rectangle.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.rectangle);
        gradientDrawable.setStroke(rectangleBorderWidth, rectangleBorderColor);
        shape.invalidateSelf();
        invalidate();
        requestLayout();
    }

    /**
     * Replaces the whole rectangle background. Later rectangle fill and border setters act on this
     * new drawable.
     */
    public void setRectangleBackgroundDrawable(Drawable backgroundDrawable) {
        rectangleBackgroundDrawable = backgroundDrawable;
        rectangle.setBackgroundDrawable(rectangleBackgroundDrawable);
        invalidate();
        requestLayout();
    }

    public void setRectangleBorderWidth(int borderWidth) {
        rectangleBorderWidth = borderWidth;
        LayerDrawable shape = (LayerDrawable) rectangle.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.rectangle);
        gradientDrawable.setStroke(borderWidth, rectangleBorderColor);
        shape.invalidateSelf();
        invalidate();
        requestLayout();
    }

    public void setCircleBorderWidth(int circleBorderWidth) {
        this.circleBorderWidth = circleBorderWidth;
        LayerDrawable shape = (LayerDrawable) circle.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.circle);
        gradientDrawable.setStroke(circleBorderWidth, this.circleBorderColor);
        shape.invalidateSelf();
        invalidate();
        requestLayout();
    }

    public void setCircleFillColor(int color) {
        this.circleFillColor = color;
        LayerDrawable shape = (LayerDrawable) circle.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.circle);
        gradientDrawable.setColor(circleFillColor);
        shape.invalidateSelf();
        invalidate();
        requestLayout();
    }

    public void setCircleBorderColor(int color) {
        circleBorderColor = color;
        LayerDrawable shape = (LayerDrawable) circle.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) shape.findDrawableByLayerId(R.id.circle);
        gradientDrawable.setStroke(circleBorderWidth, circleBorderColor);
        shape.invalidateSelf();
        invalidate();
        requestLayout();
    }

    /**
     * Colours only the outer label. The circle and rectangle labels have their own colour setters.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.outerLabel.setTextColor(this.textColor);
        invalidate();
        requestLayout();
    }

    public void setCircleTextColor(int circleTextColor) {
        this.circleTextColor = circleTextColor;
        this.circleLabel.setTextColor(this.circleTextColor);
        invalidate();
        requestLayout();
    }

    public void setRectangleTextColor(int rectangleTextColor) {
        this.rectangleTextColor = rectangleTextColor;
        this.rectangleLabel.setTextColor(this.rectangleTextColor);
        invalidate();
        requestLayout();
    }

    public void setRectangleSubTextColor(int rectangleSubTextColor) {
        this.rectangleSubTextColor = rectangleSubTextColor;
        this.rectangleSubLabel.setTextColor(this.rectangleSubTextColor);
        invalidate();
        requestLayout();
    }

    /**
     * Animates from the bar's current scaled value to newProgress × 100 over 800 ms on an
     * accelerating curve, calling ProgressBar.setProgress on each frame. The bar therefore passes
     * through values between whole units: going from 3 to 4 runs from 300 to 400. The Runnable
     * must be non-null, since onAnimationEnd runs it, and Animator also calls onAnimationEnd after
     * a cancel.
     */
    public void setProgressAnimated(int newProgress, final Runnable onAnimtionEnded) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", newProgress * PROGRESS_MULTIPLIER);
        animation.setDuration(800);
        animation.setInterpolator(new AccelerateInterpolator());

        animation.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {
                onAnimtionEnded.run();
            }

            public void onAnimationCancel(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    /**
     * Scaled like every progress input: 7 sets the bar to 700, and ProgressBar clamps the result
     * to its max.
     */
    public void setProgress(int progress) {
        this.progressBar.setProgress(progress * PROGRESS_MULTIPLIER);
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.progressBar.setSecondaryProgress(secondaryProgress * PROGRESS_MULTIPLIER);
    }

    public void setMaxProgress(int maxProgress) {
        this.progressBar.setMax(maxProgress * PROGRESS_MULTIPLIER);
    }

    /**
     * Countdown ticks also call this, so while a countdown runs, text set here is overwritten
     * within 100 ms.
     */
    public void setRectangleText(String text) {
        rectangleLabel.setText(text);
    }

    public void setCircleText(String text) {
        circleLabel.setText(text);
    }

    public void setText(String text) {
        outerLabel.setText(text);
    }

    public void setRectangleSubText(String text) {
        rectangleSubLabel.setText(text);
    }

    /**
     * Called once when a started countdown runs out. It is not called when the countdown is
     * cancelled, replaced or stopped by detaching.
     */
    public interface OnCountDownTimeFinishListener {
        void onCountDownTimeFinished();
    }

}
