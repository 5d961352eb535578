/*
 * Connects the trivia result fragment's layout to its fields and button handlers. bind looks up
 * each view by resource id in the given source, casts it to the field's type and stores it on the
 * target. It then attaches click listeners to the home and play-again buttons that forward to the
 * target's onClick. unbind sets the same fourteen view fields back to null, so the fields are only
 * usable between the two calls.
 */
package com.syvotec.linxgames.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.views.StreakBadge;

public class TriviaScoreResultsFragment2$$ViewBinder<T extends TriviaScoreResultsFragment2> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the quoted field or method when the id is absent
   * from source, so a layout missing any of these ids breaks binding. castView likewise reports a
   * view of the wrong type. The lookups are independent of one another, since each pair writes
   * only its own field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.headerContainer_a, "field 'leftView'");
    target.leftView = finder.castView(view, R.id.headerContainer_a, "field 'leftView'");
    view = finder.findRequiredView(source, R.id.headerContainer_b, "field 'rightView'");
    target.rightView = finder.castView(view, R.id.headerContainer_b, "field 'rightView'");
    view = finder.findRequiredView(source, R.id.tvScoreHeader1, "field 'tvScoreHeader1'");
    target.tvScoreHeader1 = finder.castView(view, R.id.tvScoreHeader1, "field 'tvScoreHeader1'");
    view = finder.findRequiredView(source, R.id.tvScoreHeader2, "field 'tvScoreHeader2'");
    target.tvScoreHeader2 = finder.castView(view, R.id.tvScoreHeader2, "field 'tvScoreHeader2'");
    view = finder.findRequiredView(source, R.id.tvScoreHeaderSummary1, "field 'tvScoreHeaderSummary1'");
    target.tvScoreHeaderSummary1 = finder.castView(view, R.id.tvScoreHeaderSummary1, "field 'tvScoreHeaderSummary1'");
    view = finder.findRequiredView(source, R.id.tvScoreHeaderSummary2, "field 'tvScoreHeaderSummary2'");
    target.tvScoreHeaderSummary2 = finder.castView(view, R.id.tvScoreHeaderSummary2, "field 'tvScoreHeaderSummary2'");
    view = finder.findRequiredView(source, R.id.pbLeftUserScore, "field 'pbLeftUserScore'");
    target.pbLeftUserScore = finder.castView(view, R.id.pbLeftUserScore, "field 'pbLeftUserScore'");
    view = finder.findRequiredView(source, R.id.pbRightUserScore, "field 'pbRightUserScore'");
    target.pbRightUserScore = finder.castView(view, R.id.pbRightUserScore, "field 'pbRightUserScore'");
    view = finder.findRequiredView(source, R.id.tvLeftUsername, "field 'tvLeftUsername'");
    target.tvLeftUsername = finder.castView(view, R.id.tvLeftUsername, "field 'tvLeftUsername'");
    view = finder.findRequiredView(source, R.id.tvRightUsername, "field 'tvRightUsername'");
    target.tvRightUsername = finder.castView(view, R.id.tvRightUsername, "field 'tvRightUsername'");
    view = finder.findRequiredView(source, R.id.ivLeftProfilePic, "field 'ivLeftProfilePic'");
    target.ivLeftProfilePic = finder.castView(view, R.id.ivLeftProfilePic, "field 'ivLeftProfilePic'");
    view = finder.findRequiredView(source, R.id.ivRightProfilePic, "field 'ivRightProfilePic'");
    target.ivRightProfilePic = finder.castView(view, R.id.ivRightProfilePic, "field 'ivRightProfilePic'");
    view = finder.findRequiredView(source, R.id.ivLeftScorePic, "field 'ivLeftScorePic'");
    target.ivLeftScorePic = finder.castView(view, R.id.ivLeftScorePic, "field 'ivLeftScorePic'");
    view = finder.findRequiredView(source, R.id.ivRightScorePic, "field 'ivRightScorePic'");
    target.ivRightScorePic = finder.castView(view, R.id.ivRightScorePic, "field 'ivRightScorePic'");
    // Both buttons share the target's single onClick, which tells them apart by view id. The
    // debouncing listener drops a second click that arrives before the first has been handled, so
    // a quick double tap does not run the handler twice.
    view = finder.findRequiredView(source, R.id.btnHome, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnPlayAgain, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fourteen view fields are cleared here; the click listeners attached in bind stay on
   * the buttons.
   */
  @Override public void unbind(T target) {
    target.leftView = null;
    target.rightView = null;
    target.tvScoreHeader1 = null;
    target.tvScoreHeader2 = null;
    target.tvScoreHeaderSummary1 = null;
    target.tvScoreHeaderSummary2 = null;
    target.pbLeftUserScore = null;
    target.pbRightUserScore = null;
    target.tvLeftUsername = null;
    target.tvRightUsername = null;
    target.ivLeftProfilePic = null;
    target.ivRightProfilePic = null;
    target.ivLeftScorePic = null;
    target.ivRightScorePic = null;
  }
}
