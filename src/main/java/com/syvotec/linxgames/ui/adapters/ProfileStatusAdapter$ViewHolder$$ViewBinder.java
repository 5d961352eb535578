package com.syvotec.linxgames.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

public class ProfileStatusAdapter$ViewHolder$$ViewBinder<T extends ProfileStatusAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // Both views are required. Binding fails if layout_seekbar lacks textView or progressBar, or
    // if either has the wrong view type.
    view = finder.findRequiredView(source, R.id.textView, "field 'label'");
    target.label = finder.castView(view, R.id.textView, "field 'label'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Clears both references so the holder releases the row views.
   */
  @Override public void unbind(T target) {
    target.label = null;
    target.progressBar = null;
  }
}
