/*
 * Binds RegistrationActivity's view fields and click handlers to the views found in the source by
 * id, and clears those fields again on unbind. bind looks up each view, casts it into the matching
 * target field, and attaches click listeners to the profile picture and to the create-account and
 * cancel buttons. unbind nulls the eleven view fields but leaves the listeners attached to their
 * views.
 */
package com.syvotec.linxgames.ui.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;

// Generated code from Butter Knife. Do not modify!
public class RegistrationActivity$$ViewBinder<T extends com.syvotec.linxgames.ui.activities.RegistrationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call takes a description naming the field or method that needs the id,
   * which Butter Knife uses when it reports a view missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The statsBadgeLeft view is both the ivUserProfilePic field and the click target for
    // showProfilePicOptions, so one lookup gets both the cast and the listener.
    view = finder.findRequiredView(source, R.id.statsBadgeLeft, "field 'ivUserProfilePic' and method 'showProfilePicOptions'");
    target.ivUserProfilePic = finder.castView(view, R.id.statsBadgeLeft, "field 'ivUserProfilePic'");
    // Butter Knife's DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap
    // does not open the picture options dialog twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showProfilePicOptions();
        }
      });
    view = finder.findRequiredView(source, R.id.etFirstName, "field 'etFirstName'");
    target.etFirstName = finder.castView(view, R.id.etFirstName, "field 'etFirstName'");
    view = finder.findRequiredView(source, R.id.etLastName, "field 'etLastName'");
    target.etLastName = finder.castView(view, R.id.etLastName, "field 'etLastName'");
    view = finder.findRequiredView(source, R.id.etUsername, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.etUsername, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.etEmailAddress, "field 'etEmailAddress'");
    target.etEmailAddress = finder.castView(view, R.id.etEmailAddress, "field 'etEmailAddress'");
    view = finder.findRequiredView(source, R.id.etPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.tvFirstNameError, "field 'tvFirstNameError'");
    target.tvFirstNameError = finder.castView(view, R.id.tvFirstNameError, "field 'tvFirstNameError'");
    view = finder.findRequiredView(source, R.id.tvLastNameError, "field 'tvLastNameError'");
    target.tvLastNameError = finder.castView(view, R.id.tvLastNameError, "field 'tvLastNameError'");
    view = finder.findRequiredView(source, R.id.tvUsernameError, "field 'tvUsernameError'");
    target.tvUsernameError = finder.castView(view, R.id.tvUsernameError, "field 'tvUsernameError'");
    view = finder.findRequiredView(source, R.id.tvEmailAddressError, "field 'tvEmailAddressError'");
    target.tvEmailAddressError = finder.castView(view, R.id.tvEmailAddressError, "field 'tvEmailAddressError'");
    view = finder.findRequiredView(source, R.id.tvPasswordError, "field 'tvPasswordError'");
    target.tvPasswordError = finder.castView(view, R.id.tvPasswordError, "field 'tvPasswordError'");
    // The two buttons are bound only to a method, not to a field, so there is no castView call for
    // them and nothing for unbind to clear.
    view = finder.findRequiredView(source, R.id.btnCreateAcct, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed through so that onClick can tell the create-account and
          // cancel buttons apart by id.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btnCancel, "method 'onClick'");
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
   * Only the fields are released here; the click listeners stay on the views until those views are
   * discarded.
   */
  @Override public void unbind(T target) {
    target.ivUserProfilePic = null;
    target.etFirstName = null;
    target.etLastName = null;
    target.etUsername = null;
    target.etEmailAddress = null;
    target.etPassword = null;
    target.tvFirstNameError = null;
    target.tvLastNameError = null;
    target.tvUsernameError = null;
    target.tvEmailAddressError = null;
    target.tvPasswordError = null;
  }
}
