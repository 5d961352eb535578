/*
 * Connects RankingsFragment's listView and swipeRefreshLayout fields to views in its inflated
 * layout, and clears them again on unbind.
 */
package com.syvotec.linxgames.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

public class RankingsFragment$$ViewBinder<T extends com.syvotec.linxgames.ui.fragments.RankingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is absent, findRequiredView fails with the field name in its message rather than
    // leaving the field null.
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    target.listView = finder.castView(view, android.R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'");
  }

  @Override
  public void unbind(T target) {
    // Clearing these fields lets the fragment drop its references to views once the view is torn
    // down.
    target.listView = null;
    target.swipeRefreshLayout = null;
  }
}
