/*
 * Supplies a grid with one cell per user level from a fixed static table, showing a level's icon
 * only when it is unlocked and a question mark otherwise. The constructor builds the item list
 * once, setting each shared table entry's lock flag against the given points threshold. getView
 * then fetches items by position, reuses a recycled cell's ViewHolder from its tag or inflates a
 * cell and binds a new one, and loads images through Picasso. Because the table entries are shared
 * objects, constructing another adapter rewrites the flags this one reads.
 */
package com.syvotec.linxgames.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.models.UserLevel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserLevelListGridViewAdapter extends BaseAdapter {

    //デモデータ用のマスタリスト
    private static final UserLevel[] USER_LEVELS = {
            new UserLevel(
                    "Third Mate", "Lorem Ipsum", 10, R.mipmap.ic_launcher, "", false, false),

            new UserLevel(
                    "Second Mate", "Lorem Ipsum", 50, R.mipmap.ic_launcher, "", false, false),

            new UserLevel(
                    "First Mate", "Lorem Ipsum", 100, R.mipmap.ic_launcher, "", false, false),


            new UserLevel(
                    "Associate Electrical Engineer", "Lorem Ipsum", 200, R.mipmap.ic_launcher, "", false, true),

            new UserLevel(
                    "Senior Electrical Engineer", "Lorem Ipsum", 300, R.mipmap.ic_launcher, "", false, false),

            new UserLevel(
                    "Chief Electrical Engineer", "Lorem Ipsum", 500, R.mipmap.ic_launcher, "", false, true),


            new UserLevel(
                    "Assistant Navigator", "Lorem Ipsum", 750, R.mipmap.ic_launcher, "", false, false),

            new UserLevel(
                    "Senior Navigator", "Lorem Ipsum", 1000, R.mipmap.ic_launcher, "", false, false),

            new UserLevel(
                    "Captain", "Lorem Ipsum", 1250, R.mipmap.ic_launcher, "", false, false),


            new UserLevel(
                    "Commodore", "Lorem Ipsum", 1600, R.mipmap.ic_launcher, "", false, true),


            new UserLevel(
                    "Admiral", "Lorem Ipsum", 2000, R.mipmap.ic_launcher, "", false, false),
    };

    /**
     * Used both to inflate cells and as the Picasso context.
     */
    private Context context;
    //ユーザーのアップデート用リスト
    private List<UserLevel> userLevelList;
    private int userCurrentLevel;

    //デフォルトコンストラクタのアクセス範囲を非公開化
    private UserLevelListGridViewAdapter() {
    }

    /**
     * The list is built here, so getCount and getItem are valid as soon as construction returns.
     */
    public UserLevelListGridViewAdapter(Context context, int userCurrentLevel) {
        this.context = context;
        this.userCurrentLevel = userCurrentLevel;

        generateUserLevelList(userCurrentLevel);
    }

    /**
     * Every entry is added whether locked or not; only the lock flag depends on the threshold.
     * Example: a threshold of 200 unlocks the 10, 50 and 100 point levels and locks the rest. The
     * 200 point level is locked too, since the check is inclusive. The levels are shared, so an
     * earlier adapter with a lower threshold leaves no flag set here.
     */
    private void generateUserLevelList(int threshHoldLevel) {
        // A fresh list in table order, so position i always maps to USER_LEVELS[i].
        userLevelList = new ArrayList<>();
        int userLevelsLength = USER_LEVELS.length;

        UserLevel userLevel;
        for (int i = 0; i < userLevelsLength; i++) {
            userLevel = USER_LEVELS[i];
            //Set the user level to locked instance that is greater than or
            //equl user current level
            userLevel.setLocked(userLevel.getRequiredPoints() >= threshHoldLevel);

            userLevelList.add(userLevel);
        }
    }

    /**
     * Always the table length, 11, since every entry is added.
     */
    @Override
    public int getCount() {
        return userLevelList.size();
    }

    @Override
    public UserLevel getItem(int position) {
        return userLevelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A recycled cell already carries the holder stored at creation, so no view lookup is
        // repeated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_userlevel_list_gridview_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            // Storing the holder in the tag is what lets the recycled branch above cast getTag
            // back to a ViewHolder.
            convertView.setTag(viewHolder);
        }

        UserLevel userLevel = getItem(position);

        //Set userlevel icon
        if (!userLevel.isLocked()) {
            // Both branches load into the same view, so a recycled cell's previous icon is always
            // replaced.
            Picasso.with(context)
                    .load(userLevel.getIconResId())
                    .into(viewHolder.ivUserLevelIcon);
        } else {
            Picasso.with(context)
                    .load(R.drawable.ic_question_mark)
                    .into(viewHolder.ivUserLevelIcon);
        }

        //Set the special bagde icon
        if (userLevel.hasSpecialBadge()) {
            //A recycled view may have had the badge hidden
            viewHolder.ivUserLevelSpecialBadge.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(android.R.drawable.star_on)
                    .into(viewHolder.ivUserLevelSpecialBadge);
        } else {
            // GONE rather than INVISIBLE, so the badge takes no space in cells without one.
            viewHolder.ivUserLevelSpecialBadge.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Fields are package-private so the generated binder can assign them directly.
     */
    static final class ViewHolder {
        @Bind(R.id.ivUserLevelSpecialBadge)
        ImageView ivUserLevelSpecialBadge;
        @Bind(R.id.ivUserLevelIcon)
        ImageView ivUserLevelIcon;

        public ViewHolder(View view) {
            // Fills both ImageView fields from the inflated cell; if either id is missing from the
            // layout, binding fails.
            ButterKnife.bind(this, view);
        }

    }
}
