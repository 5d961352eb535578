/*
 * Connects the current-level dialog's labels, level icons, progress bar and close button to its
 * fields. Clicks on both the close button and the view-all-grades button go to the activity's
 * single onClick. Each lookup fails with an error naming the missing field or method. unbind nulls
 * the eight fields but leaves both click listeners attached.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;

public class ViewCurrentUserLevelDialogActivity$$ViewBinder<T extends ViewCurrentUserLevelDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvProgressLabel, "field 'tvProgressLabel'");
    target.tvProgressLabel = finder.castView(view, R.id.tvProgressLabel, "field 'tvProgressLabel'");
    view = finder.findRequiredView(source, R.id.tvHeader, "field 'tvHeader'");
    target.tvHeader = finder.castView(view, R.id.tvHeader, "field 'tvHeader'");
    view = finder.findRequiredView(source, R.id.ivCurrentLevelIcon, "field 'ivCurrentLevelIcon'");
    target.ivCurrentLevelIcon = finder.castView(view, R.id.ivCurrentLevelIcon, "field 'ivCurrentLevelIcon'");
    view = finder.findRequiredView(source, R.id.ivNextLevelIcon, "field 'ivNextLevelIcon'");
    target.ivNextLevelIcon = finder.castView(view, R.id.ivNextLevelIcon, "field 'ivNextLevelIcon'");
    view = finder.findRequiredView(source, R.id.pbUntilNextLevel, "field 'pbUntilNextLevel'");
    target.pbUntilNextLevel = finder.castView(view, R.id.pbUntilNextLevel, "field 'pbUntilNextLevel'");
    // The close button both fills btnClose and gets a debouncing listener, and the same looked-up
    // view is reused for the cast and the listener.
    view = finder.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'onClick'");
    target.btnClose = finder.castView(view, R.id.btnClose, "field 'btnClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvCurrentLevelName, "field 'tvCurrentLevelName'");
    target.tvCurrentLevelName = finder.castView(view, R.id.tvCurrentLevelName, "field 'tvCurrentLevelName'");
    view = finder.findRequiredView(source, R.id.tvNextLevelName, "field 'tvNextLevelName'");
    target.tvNextLevelName = finder.castView(view, R.id.tvNextLevelName, "field 'tvNextLevelName'");
    // The view-all-grades button has no field and is looked up only to attach a listener. That
    // listener calls the same onClick, which tells the two buttons apart by view id.
    view = finder.findRequiredView(source, R.id.btnViewAllGrades, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvProgressLabel = null;
    target.tvHeader = null;
    target.ivCurrentLevelIcon = null;
    target.ivNextLevelIcon = null;
    target.pbUntilNextLevel = null;
    target.btnClose = null;
    target.tvCurrentLevelName = null;
    target.tvNextLevelName = null;
  }
}
