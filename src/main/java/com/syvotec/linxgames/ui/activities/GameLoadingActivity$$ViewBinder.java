/*
 * Looks up each of the seven views the game loading screen uses and assigns them to the same-named
 * fields of a GameLoadingActivity, then sets those fields back to null on unbind. The activity's
 * ButterKnife.bind call runs bind, so the fields are only usable after it.
 */
package com.syvotec.linxgames.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

public class GameLoadingActivity$$ViewBinder<T extends GameLoadingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the given description when an id is absent from the source instead
   * of yielding null. castView then casts the view to the field's declared type, TextView or
   * ImageView.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvGameName, "field 'tvGameName'");
    target.tvGameName = finder.castView(view, R.id.tvGameName, "field 'tvGameName'");
    view = finder.findRequiredView(source, R.id.tvCategoryName, "field 'tvCategoryName'");
    target.tvCategoryName = finder.castView(view, R.id.tvCategoryName, "field 'tvCategoryName'");
    view = finder.findRequiredView(source, R.id.tvRoundNumber, "field 'tvRoundNumber'");
    target.tvRoundNumber = finder.castView(view, R.id.tvRoundNumber, "field 'tvRoundNumber'");
    view = finder.findRequiredView(source, R.id.tvPracticeMode, "field 'tvPracticeMode'");
    target.tvPracticeMode = finder.castView(view, R.id.tvPracticeMode, "field 'tvPracticeMode'");
    view = finder.findRequiredView(source, R.id.ivGameIcon, "field 'ivGameIcon'");
    target.ivGameIcon = finder.castView(view, R.id.ivGameIcon, "field 'ivGameIcon'");
    view = finder.findRequiredView(source, R.id.tvLoadingText, "field 'tvLoadingText'");
    target.tvLoadingText = finder.castView(view, R.id.tvLoadingText, "field 'tvLoadingText'");
    view = finder.findRequiredView(source, R.id.ivCircle, "field 'ivCircle'");
    target.ivCircle = finder.castView(view, R.id.ivCircle, "field 'ivCircle'");
  }

  /**
   * After this, every bound field is null, so any later read of one of them needs a fresh bind.
   */
  @Override public void unbind(T target) {
    target.tvGameName = null;
    target.tvCategoryName = null;
    target.tvRoundNumber = null;
    target.tvPracticeMode = null;
    target.ivGameIcon = null;
    target.tvLoadingText = null;
    target.ivCircle = null;
  }
}
