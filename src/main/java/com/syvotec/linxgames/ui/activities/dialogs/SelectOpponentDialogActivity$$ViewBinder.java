/*
 * Wires the opponent dialog's two containers and bot image into its fields, and routes
 * close-button clicks to the activity's onClick. unbind clears only the three fields and leaves
 * the click listener in place.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;

public class SelectOpponentDialogActivity$$ViewBinder<T extends SelectOpponentDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.linxBuddiesContainer, "field 'linxBuddiesContainer'");
    target.linxBuddiesContainer = finder.castView(view, R.id.linxBuddiesContainer, "field 'linxBuddiesContainer'");
    view = finder.findRequiredView(source, R.id.ivLinxGamesBot, "field 'ivLinxGamesBot'");
    target.ivLinxGamesBot = finder.castView(view, R.id.ivLinxGamesBot, "field 'ivLinxGamesBot'");
    // The close button is looked up only to attach a listener, and no field holds it. The
    // debouncing listener drops repeat clicks that arrive in quick succession.
    view = finder.findRequiredView(source, R.id.btnClose, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.linxBuddiesContainer = null;
    target.ivLinxGamesBot = null;
  }
}
