/*
 * Binds AccountDialogActivity's email field and two buttons from the source by id and sends clicks
 * on both buttons to the target's single onClick, clearing the three fields on unbind. The submit
 * button is found under id btn1 but stored in btnSubmit.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;

public class AccountDialogActivity$$ViewBinder<T extends AccountDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etEmail, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.etEmail, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.btn1, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = finder.castView(view, R.id.btn1, "field 'btnSubmit'");
    // The debouncing listener ignores further clicks until the main thread's next posted run, so a
    // rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // Routed to the same onClick as submit, which tells the two buttons apart by view id.
    view = finder.findRequiredView(source, R.id.btnClose, "field 'btnClose' and method 'onClick'");
    target.btnClose = finder.castView(view, R.id.btnClose, "field 'btnClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.etEmail = null;
    target.btnSubmit = null;
    target.btnClose = null;
  }
}
