/*
 * Shows a ranking list as rows, each with a user name and a profile picture. The adapter keeps the
 * caller's list itself rather than a copy, so changes to that list appear once the view is
 * notified. Each row gets a ViewHolder when it is first inflated and reuses it from the view tag
 * after that.
 */
package com.syvotec.linxgames.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.models.RankingsItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingsAdapter extends BaseAdapter {

    private Context context;

    private List<RankingsItem> rankingItemsList;

    private RankingsAdapter(){

    }

    public RankingsAdapter(Context context, List<RankingsItem> rankingItemsList) {
        this.context = context;
        // The list is not copied. A null list makes getCount throw NullPointerException.
        this.rankingItemsList = rankingItemsList;
    }

    @Override
    public int getCount() {
        return rankingItemsList.size();
    }

    @Override
    public RankingsItem getItem(int position) {
        return rankingItemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if(rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.layout_rankings_item, parent, false);
            ViewHolder vh = new ViewHolder(rowView);
            rowView.setTag(vh);
        }

        RankingsItem rItem = getItem(position);
        if(rItem != null){
            // The tag is read only here, so it must have been set when the row was inflated above.
            ViewHolder vh = (ViewHolder) rowView.getTag();
            vh.tvRankedUserName.setText(rItem.getName());
            // Every row loads the same ic_owl drawable whatever the item, so only the name differs
            // between rows.
            Picasso.with(context).load(R.drawable.ic_owl).into(vh.ivRankedUserProfilePic);
        }
        return rowView;
    }

    static class ViewHolder {
        @Bind(R.id.ivRankedUserProfilePic) ImageView ivRankedUserProfilePic;
        @Bind(R.id.tvRankedUserName) TextView tvRankedUserName;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
