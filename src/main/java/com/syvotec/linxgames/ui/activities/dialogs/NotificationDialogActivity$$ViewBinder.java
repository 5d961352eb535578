/*
 * Binds NotificationDialogActivity's accept and reject buttons, two image views and the message
 * text from the source, sending clicks on both buttons to the target's onClick; unbind clears all
 * five fields. The image fields take their views from the ids statsBadgeLeft and statsBadgeRight.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;

public class NotificationDialogActivity$$ViewBinder<T extends NotificationDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnAccept, "field 'btnAccept' and method 'onClick'");
    target.btnAccept = finder.castView(view, R.id.btnAccept, "field 'btnAccept'");
    // Debounced, so repeated taps on accept within one frame start Main2Activity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btnReject, "field 'btnReject' and method 'onClick'");
    target.btnReject = finder.castView(view, R.id.btnReject, "field 'btnReject'");
    // Reject shares the same onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The left badge view becomes ivUserProfilePic and the right one ivOpponentProfilePic; both
    // are required, so a missing id throws.
    view = finder.findRequiredView(source, R.id.statsBadgeLeft, "field 'ivUserProfilePic'");
    target.ivUserProfilePic = finder.castView(view, R.id.statsBadgeLeft, "field 'ivUserProfilePic'");
    view = finder.findRequiredView(source, R.id.statsBadgeRight, "field 'ivOpponentProfilePic'");
    target.ivOpponentProfilePic = finder.castView(view, R.id.statsBadgeRight, "field 'ivOpponentProfilePic'");
    view = finder.findRequiredView(source, R.id.tvNotificationMessage, "field 'tvNotificationMessage'");
    target.tvNotificationMessage = finder.castView(view, R.id.tvNotificationMessage, "field 'tvNotificationMessage'");
  }

  /**
   * Only field references are cleared; the listeners stay attached to the buttons.
   */
  @Override public void unbind(T target) {
    target.btnAccept = null;
    target.btnReject = null;
    target.ivUserProfilePic = null;
    target.ivOpponentProfilePic = null;
    target.tvNotificationMessage = null;
  }
}
