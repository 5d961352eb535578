/*
 * Shows each TriviaCategory as a row with its name and a progress bar set from the category's
 * progress value. The constructor copies the given list, so later changes to the caller's list are
 * not seen by this adapter. Rows reuse the ViewHolder stored in the view tag, and each holder
 * makes its label text autofit when it is created.
 */
package com.syvotec.linxgames.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.models.TriviaCategory;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

public class ProfileStatusAdapter extends BaseAdapter {

    private Context context;
    private List<TriviaCategory> triviaCategoriesList;

    /**
     * Private, so an adapter cannot be made without a context and a list.
     */
    private ProfileStatusAdapter() {

    }

    public ProfileStatusAdapter(Context context, List<TriviaCategory> triviaCategoriesList) {
        this.context = context;
        // Copies the list. A null list throws NullPointerException here.
        this.triviaCategoriesList = new ArrayList<>(triviaCategoriesList);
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_seekbar, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        TriviaCategory triviaCategoryItem = triviaCategoriesList.get(i);
        if (triviaCategoryItem != null) {
            viewHolder.label.setText(triviaCategoryItem.getName());

            // ProgressBar clamps the value to its range of 0 to its max.
            viewHolder.progressBar.setProgress(triviaCategoryItem.getProgress());
        }

        return view;
    }

    final static class ViewHolder {
        @Bind(R.id.textView)
        TextView label;

        @Bind(R.id.progressBar)
        ProgressBar progressBar;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            // Runs after bind, so label is already set. From then on, the label's text size
            // adjusts to fit the view.
            AutofitHelper.create(label);
        }
    }
}
