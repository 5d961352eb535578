/*
 * Binds a TriviaCategoryGridAdapter.ViewHolder to a grid cell. bind finds the name text view, the
 * icon image view and the StatsBadge2 badge by id, fails with a message naming the field if any is
 * absent, and casts each into the same-named field. unbind sets all three back to null, so the
 * holder no longer refers to the cell's views.
 */
package com.syvotec.linxgames.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

public class TriviaCategoryGridAdapter$ViewHolder$$ViewBinder<T extends TriviaCategoryGridAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTriviaCategoryName, "field 'tvTriviaCategoryName'");
    target.tvTriviaCategoryName = finder.castView(view, R.id.tvTriviaCategoryName, "field 'tvTriviaCategoryName'");
    view = finder.findRequiredView(source, R.id.ivTriviaCategoryIcon, "field 'ivTriviaCategoryIcon'");
    target.ivTriviaCategoryIcon = finder.castView(view, R.id.ivTriviaCategoryIcon, "field 'ivTriviaCategoryIcon'");
    view = finder.findRequiredView(source, R.id.badgeTriviaCategory, "field 'badgeTriviaCategory'");
    target.badgeTriviaCategory = finder.castView(view, R.id.badgeTriviaCategory, "field 'badgeTriviaCategory'");
  }

  @Override public void unbind(T target) {
    target.tvTriviaCategoryName = null;
    target.ivTriviaCategoryIcon = null;
    target.badgeTriviaCategory = null;
  }
}
