/*
 * Connects six views of GameVersusActivity's layout to its fields and releases them again. bind
 * looks up each id through the finder, casts the view to the field's type and assigns it. unbind
 * sets the same fields to null so the activity no longer holds the views.
 */
package com.syvotec.linxgames.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.views.StatsBadge2;

public class GameVersusActivity$$ViewBinder<T extends GameVersusActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup and cast pairs one id with one field. The quoted text names that field in the
    // error raised when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.statsBadgeLeft, "field 'statsBadgeLeft'");
    target.statsBadgeLeft = finder.castView(view, R.id.statsBadgeLeft, "field 'statsBadgeLeft'");
    view = finder.findRequiredView(source, R.id.statsBadgeRight, "field 'statsBadgeRight'");
    target.statsBadgeRight = finder.castView(view, R.id.statsBadgeRight, "field 'statsBadgeRight'");
    view = finder.findRequiredView(source, R.id.tvSearchingOpponent, "field 'tvSearchingOpponent'");
    target.tvSearchingOpponent = finder.castView(view, R.id.tvSearchingOpponent, "field 'tvSearchingOpponent'");
    view = finder.findRequiredView(source, R.id.tvOpponentUsername, "field 'tvOpponentUsername'");
    target.tvOpponentUsername = finder.castView(view, R.id.tvOpponentUsername, "field 'tvOpponentUsername'");
    view = finder.findRequiredView(source, R.id.opponentContainer, "field 'opponentContainer'");
    target.opponentContainer = finder.castView(view, R.id.opponentContainer, "field 'opponentContainer'");
    view = finder.findRequiredView(source, R.id.tvLeftUsername, "field 'tvLeftUsername'");
    target.tvLeftUsername = finder.castView(view, R.id.tvLeftUsername, "field 'tvLeftUsername'");
  }

  @Override public void unbind(T target) {
    // Clears every field that bind sets, in the same order.
    target.statsBadgeLeft = null;
    target.statsBadgeRight = null;
    target.tvSearchingOpponent = null;
    target.tvOpponentUsername = null;
    target.opponentContainer = null;
    target.tvLeftUsername = null;
  }
}
