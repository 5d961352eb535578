/*
 * Builds a compound badge by inflating a layout into this RelativeLayout: a circle that shows
 * either text or an icon, a rectangle holding a horizontal ProgressBar, and a separate label.
 * Construction reads the StatsBadge attribute set once, colours and strokes the GradientDrawable
 * layers behind the circle and rectangle, and replaces layers of the bar's progress drawable.
 * Progress values pass through a fixed multiplier before they reach the bar, so callers work in
 * whole units. When a divisions list is given, ticks and labels are placed by posted runnables,
 * because they need the bar's laid-out width and each label's measured width.
 */
package com.syvotec.linxgames.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.utilities.Logger;

/**
 * Badge made of a circle (text or icon) next to a rectangle holding a progress bar,
 * optionally split into labelled divisions.
 */
public class StreakBadge extends RelativeLayout {
    private static final String TAG = "StreakBadge";
    /**
     * Every progress value is multiplied by this before it reaches the ProgressBar. With
     * maxProgress 5 and progress 3 the bar gets max 500 and progress 300, which is 60 percent, and
     * setProgressAnimated steps through 100 integer values per unit.
     */
    private static final int PROGRESS_MULTIPLIER = 100;

    /**
     * Set once in init from the inflated layout and dereferenced by every setter, so no setter may
     * run before init.
     */
    private RelativeLayout rectangle;
    private ProgressBar progressBar;
    private RelativeLayout circle;
    private TextView circleLabel;
    private ImageView circleIcon;

    //Rectangle attributes
    private int rectangleFillColor;
    /**
     * Both setStroke calls pass the stored width and the stored colour together, so each setter
     * reuses the other's last value; until its setter runs, a field holds 0.
     */
    private int rectangleBorderColor;
    private int rectangleBorderWidth;
    /**
     * The rectangle's background as found in the layout, replaced only through
     * setRectangleBackgroundDrawable.
     */
    private Drawable rectangleBackgroundDrawable;

    //Circle attributes
    private int circleFillColor;
    /**
     * The circle keeps the same width-and-colour pairing as the rectangle: either setter redraws
     * the stroke from both fields.
     */
    private int circleBorderColor;
    private int circleBorderWidth;
    /**
     * Holds -1 when the layout gives no icon; init then shows the text label instead of the image.
     */
    private int circleIconResId;
    private String circleText;
    private int circleTextColor;

    //Progress bar attributes
    private String divisions;
    private boolean isProgressBarVisible;
    /**
     * Unscaled values as read from the layout; setProgress and its siblings write only to the bar
     * and do not update these fields.
     */
    private int progress;
    private int secondaryProgress;
    private int maxProgress;

    /**
     * Shown or removed by hideStreakBadgeLabel.
     */
    private TextView tvStreakBadgeLabel;

    /**
     * Badge built in code: with null attributes, every styled value in init falls back to its
     * default.
     */
    public StreakBadge(Context context) {
        super(context);
        init(null);
    }

    public StreakBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StreakBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Runs once per constructor. It inflates the child views, applies each styled attribute
     * through the public setters, and schedules the division layout for after the first layout
     * pass.
     */
    private void init(AttributeSet attrs) {

        // Passing this as the root attaches the inflated views to the badge, so the lookups below
        // search this badge's own children.
        View streakRoot = View.inflate(getContext(), R.layout.streak_badge,this);

        rectangle = streakRoot.findViewById(R.id.rectangle);
        progressBar = streakRoot.findViewById(R.id.progressBar);
        circle = streakRoot.findViewById(R.id.circle);
        circleLabel = streakRoot.findViewById(R.id.circleLabel);
        circleIcon = streakRoot.findViewById(R.id.circleIcon);
        tvStreakBadgeLabel = streakRoot.findViewById(R.id.tvStreakBadgeLabel);

            // Clears any text from the layout before the attribute text is applied. setCircleText
            // below may receive null, which a TextView shows as empty text.
            circleLabel.setText("");

        rectangleBackgroundDrawable = rectangle.getBackground();

        // Load the styled attributes and set their properties
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.StatsBadge, 0, 0);
        // The finally block recycles the TypedArray even when a setter throws, for example on a
        // background that is not a LayerDrawable.
        try {

            setRectangleFillColor(attributes.getColor(R.styleable.StatsBadge_rectangleFillColor, ContextCompat.getColor(getContext(),android.R.color.white)));
            // The width is set before the border colour, so the colour setter's setStroke call is
            // the last one and applies both values.
            setRectangleBorderWidth(attributes.getDimensionPixelSize(R.styleable.StatsBadge_rectangleBorderWidth, 1));
            setRectangleBorderColor(attributes.getColor(R.styleable.StatsBadge_rectangleBorderColor, ContextCompat.getColor(getContext(),android.R.color.darker_gray)));
            // At this point circleBorderColor is still 0, so the stroke keeps that colour unless a
            // circleBorderColor attribute reruns setStroke below.
            setCircleBorderWidth(attributes.getDimensionPixelSize(R.styleable.StatsBadge_circleBorderWidth, 1));

            // Only a color the layout sets is applied. hasValue tells it, not a -1 default, since
            // an explicit opaque white (0xFFFFFFFF) equals -1.
            int circleFillColorValue = attributes.getColor(R.styleable.StatsBadge_circleFillColor, -1);
            if (attributes.hasValue(R.styleable.StatsBadge_circleFillColor)) {
                setCircleFillColor(circleFillColorValue);
            }

            int circleBorderColorValue = attributes.getColor(R.styleable.StatsBadge_circleBorderColor, -1);
            if (attributes.hasValue(R.styleable.StatsBadge_circleBorderColor)) {
                setCircleBorderColor(circleBorderColorValue);
            }

            int circleTextColorValue = attributes.getColor(R.styleable.StatsBadge_circleTextColor, -1);
            if (attributes.hasValue(R.styleable.StatsBadge_circleTextColor)) {
                setCircleTextColor(circleTextColorValue);
            }

            // Read now but used only inside the posted runnable, which runs after layout.
            divisions = attributes.getString(R.styleable.StatsBadge_divisions);

            // getDimension gives pixels, so the size is applied as pixels. The default is the
            // label's own pixel size, so the size is unchanged when the attribute is absent.
            float calculatedTextSize = circleLabel.getTextSize();
            float circleTextSize = attributes.getDimension(R.styleable.StatsBadge_circleTextSize, calculatedTextSize);
            circleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, circleTextSize);

            circleText = attributes.getString(R.styleable.StatsBadge_circleText);
            setCircleText(circleText);

            // Set to true here, so the check below shows the bar.
            isProgressBarVisible = true;
            progress = attributes.getInteger(R.styleable.StatsBadge_progress, 0);
            secondaryProgress = attributes.getInteger(R.styleable.StatsBadge_secondaryProgress, 0);
            maxProgress = attributes.getInteger(R.styleable.StatsBadge_maxProgress,100);

            // Max goes first because ProgressBar clamps progress to its current max. If progress 3
            // (scaled to 300) were set while the bar's max was still 100, it would be cut to 100.
            setMaxProgress(maxProgress);
            setProgress(progress);
            setSecondaryProgress(secondaryProgress);

            if(isProgressBarVisible)
            {
                progressBar.setVisibility(View.VISIBLE);
            }else
            {
                progress = -1;
                secondaryProgress = -1;
                maxProgress = -1;
                progressBar.setVisibility(View.INVISIBLE);
            }

            // The bar's progress drawable must be a LayerDrawable. Each colour attribute the
            // layout sets swaps one layer by id, and layers without an attribute keep their look
            // from the layout.
            LayerDrawable background = (LayerDrawable) progressBar.getProgressDrawable();
            int backgroundColor = attributes.getColor(R.styleable.StatsBadge_progressBackColor,-1);
            int progressColor = attributes.getColor(R.styleable.StatsBadge_progressColor,-1);
            int secondaryProgressColor = attributes.getColor(R.styleable.StatsBadge_secondaryProgressColor,-1);

            if(attributes.hasValue(R.styleable.StatsBadge_progressBackColor)) {
                ShapeDrawable shape = new ShapeDrawable();
                Paint paint = shape.getPaint();
                paint.setColor(attributes.getColor(R.styleable.StatsBadge_progressBackColor,backgroundColor));
                background.setDrawableByLayerId(android.R.id.background,shape);
            }
            if(attributes.hasValue(R.styleable.StatsBadge_progressColor))
            {
                ShapeDrawable shape = new ShapeDrawable();
                Paint paint = shape.getPaint();
                paint.setColor(attributes.getColor(R.styleable.StatsBadge_progressColor,progressColor));
                // ProgressBar drives a drawable's level in proportion to progress, and a
                // left-gravity horizontal ClipDrawable reveals only that share from the left.
                // Progress 300 of 500 therefore shows the left 60 percent of the colour.
                ClipDrawable progressDrawable = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                // The same clipped drawable is registered under both the primary and the progress
                // layer ids, so whichever id the drawable uses is replaced.
                background.setDrawableByLayerId(android.R.id.primary,progressDrawable);
                background.setDrawableByLayerId(android.R.id.progress,progressDrawable);
            }
            if(attributes.hasValue(R.styleable.StatsBadge_secondaryProgressColor))
            {
                ShapeDrawable shape = new ShapeDrawable();
                Paint paint = shape.getPaint();
                paint.setColor(attributes.getColor(R.styleable.StatsBadge_secondaryProgressColor,secondaryProgressColor));
                ClipDrawable progressDrawable = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                background.setDrawableByLayerId(android.R.id.secondaryProgress,progressDrawable);
            }

            // The drawable is set back on the bar so the bar picks up the replaced layers.
            background.invalidateSelf();
            progressBar.setProgressDrawable(background);

            // Division ticks and labels need the laid-out width of the progress bar
            progressBar.post(new Runnable() {
                @Override
                public void run() {
                    if(!TextUtils.isEmpty(divisions)) {
                        String[] divs = divisions.split(",");
                        if (divs != null && divisions.length() > 0) {
                            int divLen = divs.length;
                            // Ticks are 5 px wide, so 5 px are taken off the width first. With a
                            // 405 px bar and "a,b,c,d", progressWidth is 400 and marginMultiplier
                            // is 100, and the last tick at margin 400 ends exactly at the bar's
                            // right edge.
                            int progressWidth = progressBar.getWidth() - 5;
                            int marginMultiplier = progressWidth / divLen;
                            Logger.d(TAG, "MarginMult: " + marginMultiplier + " Divisions: " + divisions + " ProgressWidth: " + progressWidth
                                    + " DivLen: " + divLen);

                            // Tick i sits at i times marginMultiplier from the bar's left edge.
                            // For four divisions the margins are 100, 200, 300 and 400, so the
                            // ticks mark the right end of each equal segment.
                            for (int i = 1; i <= divLen; i++) {
                                final View theView = new View(StreakBadge.this.getContext());
                                theView.setBackgroundColor(Color.BLACK);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                        5,   /* width*/
                                        RelativeLayout.LayoutParams.MATCH_PARENT  /* height */);

                                // All three rules name the bar, so each tick's margin is measured
                                // from the bar's left edge and the tick spans the bar's full
                                // height.
                                params.addRule(RelativeLayout.ALIGN_LEFT, progressBar.getId());
                                params.addRule(RelativeLayout.ALIGN_TOP, progressBar.getId());
                                params.addRule(RelativeLayout.ALIGN_BOTTOM, progressBar.getId());
                                params.leftMargin = i * marginMultiplier;
                                rectangle.addView(theView, params);
                                // first and last ticks are not shown
                                if (i == divLen || i == 1) {
                                    theView.setVisibility(View.INVISIBLE);
                                }

                                // Label i takes the (i-1)th comma-separated entry, so it names the
                                // segment that ends at tick i.
                                final TextView divisionText = new TextView(StreakBadge.this.getContext());
                                String text = divs[(i - 1)];
                                divisionText.setText(text);
                                divisionText.setTextColor(Color.BLACK);

                                divisionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                                divisionText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

                                // Draws R.drawable.down2 under the text at its intrinsic size,
                                // with no gap between them.
                                final Drawable dscBlack = ContextCompat.getDrawable(StreakBadge.this.getContext(), R.drawable.down2);

                                divisionText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dscBlack);
                                divisionText.setCompoundDrawablePadding(0);

                                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                params1.setMargins(0, 0, 0, 0);
                                // These rules name the rectangle's id, so they take effect only if
                                // the rectangle's parent is a RelativeLayout. The margin gives a
                                // first guess at the label position, which the runnable below
                                // corrects.
                                params1.addRule(RelativeLayout.ALIGN_LEFT, rectangle.getId());
                                params1.addRule(RelativeLayout.ABOVE, rectangle.getId());
                                params1.leftMargin = i * marginMultiplier;

                                // the first division gets no label
                                if(i> 1) {
                                    // The label for i equal to 1 is built but never attached, so
                                    // for "a,b,c,d" only b, c and d appear.
                                    ViewGroup parentView = (ViewGroup) rectangle.getParent();
                                    parentView.addView(divisionText, params1);
                                }
                                // The parent is invalidated on every pass, including the pass that
                                // adds no label.
                                ViewGroup parentView = (ViewGroup) rectangle.getParent();
                                parentView.invalidate();

                                // Once measured, move the label over its tick
                                divisionText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.d(TAG, "Loc of theView1X: " + theView.getX()
                                        + " theView1LeftMarginX: " + ((ViewGroup.MarginLayoutParams)rectangle.getLayoutParams()).leftMargin
                                        + " RightMargin: " + ((ViewGroup.MarginLayoutParams)rectangle.getLayoutParams()).rightMargin
                                        + " theView1PaddingLeft: " + rectangle.getPaddingLeft()
                                        + " TextViewX: " + divisionText.getX());

                                        // The tick's x is measured inside the rectangle, so the
                                        // rectangle's left margin is added to move it toward the
                                        // parent's coordinates. Taking a third of the label width
                                        // off shifts the label left. With tick x 200, margin 16
                                        // and label width 30, the target is 200 + 16 - 10 - 2 =
                                        // 204.
                                        int sideMargins = ((RelativeLayout.LayoutParams)rectangle.getLayoutParams()).leftMargin;
                                        int left = sideMargins - (divisionText.getWidth() / 3) - 2;
                                        // The ViewPropertyAnimator slides the label to that x with
                                        // its default duration instead of jumping there.
                                        divisionText.animate().x(theView.getX() + left);
                                        divisionText.invalidate();

                                    }
                                });
                            }
                        }

                    }else
                    {
                        // An absent or empty divisions attribute adds no ticks and no labels.
                        Logger.d(TAG, "There are no divisions specified");

                    }
                }
            });

            // getResourceId returns the -1 default when no icon is set, and that value selects the
            // text branch.
            circleIconResId = attributes.getResourceId(R.styleable.StatsBadge_circleIcon, -1);
            if (circleIconResId == -1) {
                // show text instead
                circleIconResId = R.mipmap.ic_launcher;
                circleIcon.setVisibility(View.GONE);
                circleLabel.setVisibility(View.VISIBLE);
            }
            else
            {
                circleIcon.setVisibility(View.VISIBLE);
                circleLabel.setVisibility(View.GONE);
                // Only the icon branch loads an image, and it hides the label so that only one of
                // the two occupies the circle.
                circleIcon.setImageResource(circleIconResId);
            }

        } finally {
            // Don't forget this
            attributes.recycle();
        }

    }

    /**
     * Each rectangle setter casts the rectangle's current background to LayerDrawable and edits
     * the GradientDrawable layer with id rectangle. Any background that is not built that way
     * makes these setters throw.
     */
    public void setRectangleFillColor(int rectangleFillColor) {
        this.rectangleFillColor = rectangleFillColor;
        LayerDrawable rectangleDrawable = (LayerDrawable) rectangle.getBackground();
        GradientDrawable rectangleGradientDrawable = (GradientDrawable) rectangleDrawable.findDrawableByLayerId(R.id.rectangle);
        rectangleGradientDrawable.setColor(this.rectangleFillColor);
        rectangleDrawable.invalidateSelf();
        this.invalidate();
        this.requestLayout();
    }

    /**
     * The stroke is redrawn with the stored width, so a border colour set before any width draws a
     * 0-width stroke until setRectangleBorderWidth runs.
     */
    public void setRectangleBorderColor(int rectangleBorderColor) {
        this.rectangleBorderColor = rectangleBorderColor;
        LayerDrawable rectangleDrawable = (LayerDrawable) rectangle.getBackground();
        GradientDrawable rectangleGradientDrawable = (GradientDrawable) rectangleDrawable.findDrawableByLayerId(R.id.rectangle);
        rectangleGradientDrawable.setStroke(rectangleBorderWidth, rectangleBorderColor);
        rectangleDrawable.invalidateSelf();
        this.invalidate();
        this.requestLayout();
    }

    /**
     * A drawable set here must keep the LayerDrawable-with-rectangle-layer form, or later fill and
     * border calls fail on the cast or the layer lookup.
     */
    public void setRectangleBackgroundDrawable(Drawable rectangleBackgroundDrawable) {
        this.rectangleBackgroundDrawable = rectangleBackgroundDrawable;
        rectangle.setBackgroundDrawable(this.rectangleBackgroundDrawable);
        this.invalidate();
        this.requestLayout();
    }

    /**
     * The stroke is redrawn with the stored colour, which is 0 until setRectangleBorderColor has
     * run.
     */
    public void setRectangleBorderWidth(int rectangleBorderWidth) {
        this.rectangleBorderWidth = rectangleBorderWidth;
        LayerDrawable rectangleDrawable = (LayerDrawable) rectangle.getBackground();
        GradientDrawable rectangleGradientDrawable = (GradientDrawable) rectangleDrawable.findDrawableByLayerId(R.id.rectangle);
        rectangleGradientDrawable.setStroke(rectangleBorderWidth, rectangleBorderColor);
        rectangleDrawable.invalidateSelf();
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Circle setters work like the rectangle ones but look up the layer with id circle in the
     * circle's background.
     */
    public void setCircleBorderWidth(int circleBorderWidth) {
        this.circleBorderWidth = circleBorderWidth;
        LayerDrawable circleDrawable = (LayerDrawable) circle.getBackground();
        GradientDrawable circleGradientDrawable = (GradientDrawable) circleDrawable.findDrawableByLayerId(R.id.circle);
        circleGradientDrawable.setStroke(this.circleBorderWidth, this.circleBorderColor);
        circleDrawable.invalidateSelf();
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Only the fill changes here; the stroke keeps whatever width and colour it last had.
     */
    public void setCircleFillColor(int circleFillColor) {
        this.circleFillColor = circleFillColor;
        LayerDrawable circleDrawable = (LayerDrawable) circle.getBackground();
        GradientDrawable circleGradientDrawable = (GradientDrawable) circleDrawable.findDrawableByLayerId(R.id.circle);
        circleGradientDrawable.setColor(this.circleFillColor);
        circleDrawable.invalidateSelf();
        this.invalidate();
        this.requestLayout();
    }

    /**
     * The width comes from the stored field, which init has already set from circleBorderWidth
     * before this setter is reached.
     */
    public void setCircleBorderColor(int circleBorderColor) {
        this.circleBorderColor = circleBorderColor;
        LayerDrawable circleDrawable = (LayerDrawable) circle.getBackground();
        GradientDrawable circleGradientDrawable = (GradientDrawable) circleDrawable.findDrawableByLayerId(R.id.circle);
        circleGradientDrawable.setStroke(this.circleBorderWidth, this.circleBorderColor);
        circleDrawable.invalidateSelf();
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Affects only the text label, not the icon.
     */
    public void setCircleTextColor(int textColor)
    {
        this.circleTextColor = textColor;
        circleLabel.setTextColor(this.circleTextColor);
        this.invalidate();
        this.requestLayout();
    }


    /**
     * The target is scaled like setProgress, and the bar animates from its current value with an
     * accelerating curve over 800 ms. The callback runs with no null check when the animation
     * ends, so callers must pass a non-null Runnable.
     */
    public void setProgressAnimated(int progress, final Runnable onAnimtionEnded) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress*PROGRESS_MULTIPLIER);
        animation.setDuration(800);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                onAnimtionEnded.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
    }
    /**
     * A value of 3 reaches the bar as 300; the bar clamps values outside 0 to its scaled max.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress* PROGRESS_MULTIPLIER);
        this.invalidate();
        this.requestLayout();
    }
    /**
     * Scaled the same way as primary progress and drawn in the secondaryProgress layer.
     */
    public void setSecondaryProgress(int secondaryProgress) {
        progressBar.setSecondaryProgress(secondaryProgress* PROGRESS_MULTIPLIER);
        this.invalidate();
        this.requestLayout();
    }
    /**
     * Set this before progress, since the bar clamps progress against its current max.
     */
    public void setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress* PROGRESS_MULTIPLIER);

        this.invalidate();
        this.requestLayout();
    }

    /**
     * Writes to the label only; it does not update the circleText field read in init.
     */
    public void setCircleText(String circleText)
    {
        this.circleLabel.setText(circleText);
        this.invalidate();
        this.requestLayout();
    }

    /**
     * GONE also frees the label's space in layout, unlike INVISIBLE, and false makes the label
     * visible again.
     */
    public void hideStreakBadgeLabel(boolean hideBadgeLabel)
    {
        if(hideBadgeLabel) tvStreakBadgeLabel.setVisibility(View.GONE);
        else tvStreakBadgeLabel.setVisibility(View.VISIBLE);
        this.invalidate();
        this.requestLayout();
    }
}
