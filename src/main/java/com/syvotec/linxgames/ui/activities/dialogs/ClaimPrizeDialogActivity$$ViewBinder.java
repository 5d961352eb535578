/*
 * Binds ClaimPrizeDialogActivity's three text views by id and sends clicks on the claim button to
 * the target's onClick. The view with id tvClaimPrizeInstructions is stored in the
 * tvClaimInstructions field.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;

public class ClaimPrizeDialogActivity$$ViewBinder<T extends ClaimPrizeDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvClaimPrizeHeader, "field 'tvClaimPrizeHeader'");
    target.tvClaimPrizeHeader = finder.castView(view, R.id.tvClaimPrizeHeader, "field 'tvClaimPrizeHeader'");
    view = finder.findRequiredView(source, R.id.tvPrizeAmount, "field 'tvPrizeAmount'");
    target.tvPrizeAmount = finder.castView(view, R.id.tvPrizeAmount, "field 'tvPrizeAmount'");
    view = finder.findRequiredView(source, R.id.tvClaimPrizeInstructions, "field 'tvClaimInstructions'");
    target.tvClaimInstructions = finder.castView(view, R.id.tvClaimPrizeInstructions, "field 'tvClaimInstructions'");
    // The button is looked up only to attach the listener; no field holds it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btnClaimPrize, "method 'onClick'");
    // Debounced like the other click listeners, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears only the three text view fields set in bind.
   */
  @Override public void unbind(T target) {
    target.tvClaimPrizeHeader = null;
    target.tvPrizeAmount = null;
    target.tvClaimInstructions = null;
  }
}
