/*
 * Connects this screen's eight layout views to the matching fields of ChooseCategoryActivity, and
 * releases them again. bind looks up each view by its resource id in the given source and casts it
 * to the field's declared type. unbind sets the same fields back to null. ButterKnife.bind(this)
 * in the activity ends up here, so the field list must stay in step with the activity's @Bind
 * fields.
 */
package com.syvotec.linxgames.ui.activities;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.views.StatsBadge2;

public class ChooseCategoryActivity$$ViewBinder<T extends ChooseCategoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair first looks up the view by id in source. ButterKnife's findRequiredView fails with
    // the quoted field description when no view has that id. castView then casts the view to the
    // target field's type, which the generic return infers from the assignment.
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.gvTriviaCategoryContainer, "field 'gvTriviaCategoryContainer'");
    target.gvTriviaCategoryContainer = finder.castView(view, R.id.gvTriviaCategoryContainer, "field 'gvTriviaCategoryContainer'");
    view = finder.findRequiredView(source, R.id.tvTimeLeft, "field 'tvTimeLeft'");
    target.tvTimeLeft = finder.castView(view, R.id.tvTimeLeft, "field 'tvTimeLeft'");
    view = finder.findRequiredView(source, R.id.pbGameTimer, "field 'pbGameTimer'");
    target.pbGameTimer = finder.castView(view, R.id.pbGameTimer, "field 'pbGameTimer'");
    view = finder.findRequiredView(source, R.id.statsBadgeProfile1, "field 'profile1'");
    target.profile1 = finder.castView(view, R.id.statsBadgeProfile1, "field 'profile1'");
    view = finder.findRequiredView(source, R.id.statsBadgeProfile2, "field 'profile2'");
    target.profile2 = finder.castView(view, R.id.statsBadgeProfile2, "field 'profile2'");
    view = finder.findRequiredView(source, R.id.tvLeftUserName, "field 'tvLeftUserName'");
    target.tvLeftUserName = finder.castView(view, R.id.tvLeftUserName, "field 'tvLeftUserName'");
    view = finder.findRequiredView(source, R.id.tvRightUserName, "field 'tvRightUserName'");
    target.tvRightUserName = finder.castView(view, R.id.tvRightUserName, "field 'tvRightUserName'");
  }

  @Override 
  public void unbind(T target) {
    // Clears every field that bind assigned, so the target keeps no references to views after
    // unbinding. Any field added to bind needs a matching line here.
    target.coordinatorLayout = null;
    target.gvTriviaCategoryContainer = null;
    target.tvTimeLeft = null;
    target.pbGameTimer = null;
    target.profile1 = null;
    target.profile2 = null;
    target.tvLeftUserName = null;
    target.tvRightUserName = null;
  }
}
