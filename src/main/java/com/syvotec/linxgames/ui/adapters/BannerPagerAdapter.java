/*
 * Fills a ViewPager with one banner page per BannerPagerEnum constant, in declaration order, so
 * both the page count and each page's content come from that enum. instantiateItem inflates a
 * page, sets its label from the constant at that position, adds the page to the pager's container
 * and returns the view itself as the page key. isViewFromObject matches pages by identity, and
 * destroyItem removes that same view. The title for a position is the same label string as the
 * page text.
 */
package com.syvotec.linxgames.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotec.linxgames.R;

/**
 * Provides the logic for {@link android.support.v4.view.ViewPager} banner pages.
 *
 * Every page shows the label of its {@link BannerPagerEnum} value.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private static final String TAG = BannerPagerAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * instantiateItem overwrites these on every call, so they hold the views of the most recently
     * created page, not of the page on screen.
     */
    private ImageView ivBannerBackground;
    private TextView tvBannerLabel;

    /**
     * List of {@link BannerPagerEnum} values
     */
    public enum BannerPagerEnum {
        /**
         * The ordinal is the pager position: PAGE1 is position 0 and PAGE4 is position 3.
         * Reordering the constants reorders the pages.
         */
        PAGE1(R.drawable.ic_owl, R.string.banner_page1),
        PAGE2(R.drawable.btn_orange, R.string.banner_page2),
        PAGE3(R.drawable.btn_white, R.string.banner_page3),
        PAGE4(R.drawable.icon_camera, R.string.banner_page4);

        private int backgroundDrawableResId;
        private int bannerLabelResId;

        BannerPagerEnum(int backgroundDrawableResId, int bannerLabelResId) {
            this.backgroundDrawableResId = backgroundDrawableResId;
            this.bannerLabelResId = bannerLabelResId;
        }

        public int getBackgroundDrawableResId() {
            return backgroundDrawableResId;
        }

        public int getBannerLabelResId() {
            return bannerLabelResId;
        }
    }

    /**
     * Default adapter constructor
     *
     * @param context {@link android.content.Context} (should be anything that extends it or the activity context)
     */
    public BannerPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.viewpager_banner_page_item, collection, false);

        ivBannerBackground = (ImageView) layout.findViewById(R.id.ivBannerBackground);
        tvBannerLabel = (TextView) layout.findViewById(R.id.tvBannerLabel);

        // The pager only asks for positions below getCount. Any position of 4 or more would throw
        // ArrayIndexOutOfBoundsException here.
        BannerPagerEnum customPagerEnum = BannerPagerEnum.values()[position];
        tvBannerLabel.setText(mContext.getString(customPagerEnum.getBannerLabelResId()));
        // The background image view is hidden on every page, so the constant's drawable is not
        // shown and only the label is visible.
        ivBannerBackground.setVisibility(View.GONE);

        // The layout was inflated with attachToRoot false, so the page is added here explicitly.
        // destroyItem's removeView undoes this.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return BannerPagerEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BannerPagerEnum customPagerEnum = BannerPagerEnum.values()[position];
        return mContext.getString(customPagerEnum.getBannerLabelResId());
    }
}
