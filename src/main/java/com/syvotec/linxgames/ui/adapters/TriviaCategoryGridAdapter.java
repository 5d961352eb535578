/*
 * Fills a GridView with trivia category cells, each showing the lowercased category name and an
 * icon inside a StatsBadge2, shaped by the transformation from
 * ImageUtil.getCropCircleTransformation. The icon comes from the category's URL if it has one,
 * else from its resource id, else from a fallback drawable. A click is accepted only while the
 * adapter-wide allowItemClick flag is true. An accepted click clears the flag, plays a sound and
 * runs one shared scale animation on the cell, and 100 ms after the animation ends it passes the
 * category to the listener. The caller re-enables clicks with setAllowItemClick(true).
 */
package com.syvotec.linxgames.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.models.TriviaCategory;
import com.syvotec.linxgames.ui.controllers.TriviaSoundController;
import com.syvotec.linxgames.utilities.ImageUtil;
import com.syvotec.linxgames.views.StatsBadge2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the logic for {@link android.widget.GridView} of trivia categories.
 * Contains callbacks for category item clicks
 */
public class TriviaCategoryGridAdapter extends BaseAdapter {

    private Context context;

    private List<TriviaCategory> triviaCategoriesList;

    /**
     * Loaded once and shared by every cell, so each new click restarts the same Animation object
     * and replaces its listener.
     */
    private Animation animationTriviaCategoryClick;

    private OnTriviaCategoryClickListener triviaCategoryClickListener;

    private boolean animationEnded = false;
    /**
     * One flag for the whole grid, not one per cell. After any accepted click, every cell ignores
     * clicks until setAllowItemClick(true) is called.
     */
    private boolean allowItemClick = true;

    /**
     * Padding in pixels applied on every side of each badge icon: the 1dp dimen resolved to
     * pixels. Example: at density 2.0 it is 2.
     */
    int offsetDp;

    private TriviaCategoryGridAdapter() {

    }

    /**
     * Constructor for a {@link TriviaCategoryGridAdapter}
     *
     * @param context               {@link android.content.Context} used for inflating and loading resources
     * @param trivaCategoriesList   list of arranged {@link com.syvotec.linxgames.models.TriviaCategory} categories
     * @param triviaCategoryClickListener listener notified when a category item is clicked, may be null
     */
    public TriviaCategoryGridAdapter(Context context, List<TriviaCategory> trivaCategoriesList, OnTriviaCategoryClickListener triviaCategoryClickListener) {
        this.context = context;
        // Copies the list, so later changes to the caller's list do not change the grid. A null
        // list throws NullPointerException here.
        this.triviaCategoriesList = new ArrayList<>(trivaCategoriesList);
        animationTriviaCategoryClick = AnimationUtils.loadAnimation(context, R.anim.scale_up_short);
        animationEnded = false;
        this.triviaCategoryClickListener = triviaCategoryClickListener;

        // Must be set before the first getView, which pads each badge icon with it.
        offsetDp = context.getResources().getDimensionPixelSize(R.dimen.dp_1);
    }

    public TriviaCategoryGridAdapter(Context context, List<TriviaCategory> triviaCategoryList) {
        // Passes a null listener, so clicks still play the sound and the animation but notify no
        // one until setOnTriviaCategoryClickListener is called.
        this(context, triviaCategoryList, null);

        //dp offset for image sizing
        offsetDp = context.getResources().getDimensionPixelSize(R.dimen.dp_1);
    }

    /**
     * Enables or disables clicks on the category items
     *
     * @param allow
     */
    public void setAllowItemClick(boolean allow) {
        this.allowItemClick = allow;
    }

    @Override
    public int getCount() {
        return triviaCategoriesList.size();
    }

    @Override
    public TriviaCategory getItem(int i) {
        return triviaCategoriesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // Recycled cells already carry the ViewHolder that the else branch stored as the tag.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_trivia_category_item, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }

        TriviaCategory triviaCategoryItem = triviaCategoriesList.get(i);

        if (triviaCategoryItem != null) {
            int iconResId = triviaCategoryItem.getIconResId();
            // Ids of zero or below fall back to ic_owl. For example, a category with icon id 0 and
            // no URL shows ic_owl.
            int triviaCategoryIconResId = iconResId > 0 ? iconResId : R.drawable.ic_owl;
            if (!TextUtils.isEmpty(triviaCategoryItem.getName())) {
                // Only non-empty names are written. toLowerCase uses the device's default locale.
                viewHolder.tvTriviaCategoryName.setText(triviaCategoryItem.getName().toLowerCase());
            }

            viewHolder.badgeTriviaCategory.hideBadgeProgressViewVisible(true);

            // Pad the badge icon and load the category image into it, from its URL or a resource
            viewHolder.badgeTriviaCategory.getIconImageView().setPadding(offsetDp, offsetDp, offsetDp, offsetDp);
            // A URL takes priority over the resource id. While the image loads, the icon shows
            // m_home, and fit() sizes the image to the icon view.
            if (!TextUtils.isEmpty(triviaCategoryItem.getIconUrl())) {
                Picasso.with(context)
                        .load(triviaCategoryItem.getIconUrl())
                        .fit()
                        .placeholder(R.drawable.m_home)
                        .transform(ImageUtil.getCropCircleTransformation())
                        .into(viewHolder.badgeTriviaCategory.getIconImageView());
            } else {
                // This branch loads the resource id chosen above, with no placeholder.
                Picasso.with(context)
                        .load(triviaCategoryIconResId)
                        .fit()
                        .transform(ImageUtil.getCropCircleTransformation())
                        .into(viewHolder.badgeTriviaCategory.getIconImageView());
            }

            // A new listener is attached each time the cell is bound. On a recycled view it
            // replaces the listener for the previous category, so a click reports the category now
            // shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (allowItemClick) {
                        // The flag is cleared before anything else, so a second tap during the
                        // animation, on this or any other cell, is ignored.
                        allowItemClick = false;
                        TriviaSoundController.playUserSelectedCategorySound();
                        v.startAnimation(animationTriviaCategoryClick);
                        // getAnimation returns the animation just started, which is the shared
                        // instance, so this listener replaces any listener set by an earlier
                        // click.
                        v.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The listener field is read when the animation ends, not when the
                                // cell is clicked, so a listener set in between is still notified.
                                if (triviaCategoryClickListener != null) {
                                    // Delays the callback by 100 ms after the animation ends by
                                    // posting it to the cell view's queue.
                                    v.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            triviaCategoryClickListener.onTriviaCategoryClicked(triviaCategoryItem);
                                        }
                                    }, 100);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });
        }

        return view;
    }

    public void performClickOnTriviaCategoryIndex(int itemIndex) {

    }

    /**
     * Sets the listener notified when a category item is clicked
     *
     * @param triviaCategoryClickListener {@link OnTriviaCategoryClickListener}
     */
    public void setOnTriviaCategoryClickListener(OnTriviaCategoryClickListener triviaCategoryClickListener) {
        this.triviaCategoryClickListener = triviaCategoryClickListener;
    }

    /**
     * Click callback for category items
     */
    public interface OnTriviaCategoryClickListener {
        /**
         * Called on the UI thread, from the runnable posted by the cell, with the category of the
         * clicked cell.
         */
        public void onTriviaCategoryClicked(TriviaCategory triviaCategory);
    }

    /**
     * Holds a cell's views, found once through ButterKnife when the cell is inflated and then
     * reused from the view tag.
     */
    final static class ViewHolder {
        @Bind(R.id.tvTriviaCategoryName)
        TextView tvTriviaCategoryName;

        @Bind(R.id.ivTriviaCategoryIcon)
        ImageView ivTriviaCategoryIcon;

        @Bind(R.id.badgeTriviaCategory)
        StatsBadge2 badgeTriviaCategory;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
