/*
 * Binds the view holder's two ImageView fields to views looked up by id in a source view, and
 * clears them again on unbind. bind must run before the holder's fields are read.
 */
package com.syvotec.linxgames.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

//ButterKnife view binder for UserLevelListGridViewAdapter.ViewHolder
public class UserLevelListGridViewAdapter$ViewHolder$$ViewBinder<T extends UserLevelListGridViewAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails, naming the field, if the id is absent from source, so a layout
        // missing either id never leaves a half-bound holder.
        view = finder.findRequiredView(source, R.id.ivUserLevelIcon, "field 'ivUserLevelIcon'");
        target.ivUserLevelIcon = finder.castView(view, R.id.ivUserLevelIcon, "field 'ivUserLevelIcon'");
        view = finder.findRequiredView(source, R.id.ivUserLevelSpecialBadge, "field 'ivUserLevelSpecialBadge'");
        target.ivUserLevelSpecialBadge = finder.castView(view, R.id.ivUserLevelSpecialBadge, "field 'ivUserLevelSpecialBadge'");
    }

    @Override
    public void unbind(T target) {
        // Nulling both fields drops the holder's references to the cell's views.
        target.ivUserLevelIcon = null;
        target.ivUserLevelSpecialBadge = null;
    }

}
