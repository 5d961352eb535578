/*
 * Wires the views of an inflated trivia game layout into the fields of a TriviaGameFragment, and
 * sends clicks on the four answer buttons to its onClick, using ButterKnife's Finder. bind looks
 * up each id in the source, casts the view to the field's type and assigns it, and unbind clears
 * the same fields. The fragment calls ButterKnife.bind right after it inflates its layout, so the
 * fields can be used from that point. The fields are package-private, which lets this class, in
 * the same package, assign them directly.
 */
package com.syvotec.linxgames.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;

public class TriviaGameFragment$$ViewBinder<T extends TriviaGameFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so bind throws at the first id the layout lacks
   * and names the field in the message built from the description string; fields assigned before
   * that point stay set. castView fails the same way when the view is not of the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pbGameTimer, "field 'pbGameTimer'");
    target.pbGameTimer = finder.castView(view, R.id.pbGameTimer, "field 'pbGameTimer'");
    view = finder.findRequiredView(source, R.id.tvTimeLabel, "field 'tvTimeLabel'");
    target.tvTimeLabel = finder.castView(view, R.id.tvTimeLabel, "field 'tvTimeLabel'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.ivLeftUserProfilePic, "field 'ivLeftUserProfilePic'");
    target.ivLeftUserProfilePic = finder.castView(view, R.id.ivLeftUserProfilePic, "field 'ivLeftUserProfilePic'");
    view = finder.findRequiredView(source, R.id.ivRightUserProfilePic, "field 'ivRightUserProfilePic'");
    target.ivRightUserProfilePic = finder.castView(view, R.id.ivRightUserProfilePic, "field 'ivRightUserProfilePic'");
    view = finder.findRequiredView(source, R.id.tvLeftUserName, "field 'tvLeftUserName'");
    target.tvLeftUserName = finder.castView(view, R.id.tvLeftUserName, "field 'tvLeftUserName'");
    view = finder.findRequiredView(source, R.id.tvRightUserName, "field 'tvRightUserName'");
    target.tvRightUserName = finder.castView(view, R.id.tvRightUserName, "field 'tvRightUserName'");
    // The four answer buttons follow one pattern: the view is stored in its field and also gets a
    // listener. Every listener forwards to the same target.onClick, which tells the choices apart
    // only through the clicked view it receives.
    view = finder.findRequiredView(source, R.id.btnChoice1, "field 'btnChoice1' and method 'onClick'");
    target.btnChoice1 = finder.castView(view, R.id.btnChoice1, "field 'btnChoice1'");
    // ButterKnife's DebouncingOnClickListener drops further clicks, on any of these buttons, until
    // the main thread has run the message it posts after the first click. Two quick taps therefore
    // do not both reach onClick before it has disabled the choices.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnChoice2, "field 'btnChoice2' and method 'onClick'");
    target.btnChoice2 = finder.castView(view, R.id.btnChoice2, "field 'btnChoice2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnChoice3, "field 'btnChoice3' and method 'onClick'");
    target.btnChoice3 = finder.castView(view, R.id.btnChoice3, "field 'btnChoice3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnChoice4, "field 'btnChoice4' and method 'onClick'");
    target.btnChoice4 = finder.castView(view, R.id.btnChoice4, "field 'btnChoice4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // Field names and ids differ here: ivPicQuestion holds the view with id picGameQuestion, and
    // tvQxnMock holds the one with id mocktextview. The description strings quote the field names,
    // so error messages name the fields.
    view = finder.findRequiredView(source, R.id.picGameQuestion, "field 'ivPicQuestion'");
    target.ivPicQuestion = finder.castView(view, R.id.picGameQuestion, "field 'ivPicQuestion'");
    view = finder.findRequiredView(source, R.id.mocktextview, "field 'tvQxnMock'");
    target.tvQxnMock = finder.castView(view, R.id.mocktextview, "field 'tvQxnMock'");
    view = finder.findRequiredView(source, R.id.pbLeftUserScore, "field 'pbLeftUserScore'");
    target.pbLeftUserScore = finder.castView(view, R.id.pbLeftUserScore, "field 'pbLeftUserScore'");
    view = finder.findRequiredView(source, R.id.pbRightUserScore, "field 'pbRightUserScore'");
    target.pbRightUserScore = finder.castView(view, R.id.pbRightUserScore, "field 'pbRightUserScore'");
    view = finder.findRequiredView(source, R.id.tsGameQuestion, "field 'tsGameQuestion'");
    target.tsGameQuestion = finder.castView(view, R.id.tsGameQuestion, "field 'tsGameQuestion'");
    view = finder.findRequiredView(source, R.id.viewSwitcherTriviaGame, "field 'viewSwitcherTriviaGame'");
    target.viewSwitcherTriviaGame = finder.castView(view, R.id.viewSwitcherTriviaGame, "field 'viewSwitcherTriviaGame'");
    view = finder.findRequiredView(source, R.id.buttonPanel, "field 'buttonPanel'");
    target.buttonPanel = finder.castView(view, R.id.buttonPanel, "field 'buttonPanel'");
    view = finder.findRequiredView(source, R.id.llAnswersContainer1, "field 'llAnswersContainer1'");
    target.llAnswersContainer1 = finder.castView(view, R.id.llAnswersContainer1, "field 'llAnswersContainer1'");
    view = finder.findRequiredView(source, R.id.llAnswersContainer2, "field 'llAnswersContainer2'");
    target.llAnswersContainer2 = finder.castView(view, R.id.llAnswersContainer2, "field 'llAnswersContainer2'");
    view = finder.findRequiredView(source, R.id.tvTriviaCategoryName, "field 'tvTriviaCategoryName'");
    target.tvTriviaCategoryName = finder.castView(view, R.id.tvTriviaCategoryName, "field 'tvTriviaCategoryName'");
    view = finder.findRequiredView(source, R.id.tvCurrentRound, "field 'tvCurrentRound'");
    target.tvCurrentRound = finder.castView(view, R.id.tvCurrentRound, "field 'tvCurrentRound'");
    view = finder.findRequiredView(source, R.id.tvTotalRoundRatio, "field 'tvTotalRoundRatio'");
    target.tvTotalRoundRatio = finder.castView(view, R.id.tvTotalRoundRatio, "field 'tvTotalRoundRatio'");
    view = finder.findRequiredView(source, R.id.ivTriviaCategoryIcon, "field 'ivTriviaCategoryIcon'");
    target.ivTriviaCategoryIcon = finder.castView(view, R.id.ivTriviaCategoryIcon, "field 'ivTriviaCategoryIcon'");
  }

  /**
   * Sets to null every field that bind assigned, 24 in all, so the fragment holds no view
   * references afterwards. Only the fields are cleared; the click listeners set in bind stay
   * attached to the button views.
   */
  @Override public void unbind(T target) {
    target.pbGameTimer = null;
    target.tvTimeLabel = null;
    target.tvTime = null;
    target.ivLeftUserProfilePic = null;
    target.ivRightUserProfilePic = null;
    target.tvLeftUserName = null;
    target.tvRightUserName = null;
    target.btnChoice1 = null;
    target.btnChoice2 = null;
    target.btnChoice3 = null;
    target.btnChoice4 = null;
    target.ivPicQuestion = null;
    target.tvQxnMock = null;
    target.pbLeftUserScore = null;
    target.pbRightUserScore = null;
    target.tsGameQuestion = null;
    target.viewSwitcherTriviaGame = null;
    target.buttonPanel = null;
    target.llAnswersContainer1 = null;
    target.llAnswersContainer2 = null;
    target.tvTriviaCategoryName = null;
    target.tvCurrentRound = null;
    target.tvTotalRoundRatio = null;
    target.ivTriviaCategoryIcon = null;
  }
}
