/*
 * Copies three views of an IntroScreenActivity1 into its fields and later clears them. bind looks
 * up each view by resource id in source and casts it to the field's type. unbind nulls the same
 * three fields, so the fields are only usable between the two calls.
 */
package com.syvotec.linxgames.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.login.widget.LoginButton;
import com.syvotec.linxgames.R;

public class IntroScreenActivity1$$ViewBinder<T extends IntroScreenActivity1> implements ButterKnife.ViewBinder<T>
{
  @Override public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    View view;
    // findRequiredView fails during bind if the layout lacks this id, rather than leaving the
    // field null. The quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.btnFacebookLogin, "field 'btnFacebookLogin'");
    target.btnFacebookLogin = finder.castView(view, R.id.btnFacebookLogin, "field 'btnFacebookLogin'");

    view = finder.findRequiredView(source, R.id.tvTermsOfService, "field 'tvTermsOfService'");
    target.tvTermsOfService = finder.castView(view, R.id.tvTermsOfService, "field 'tvTermsOfService'");

    view = finder.findRequiredView(source, R.id.tvLoadingText, "field 'tvLoadingText'");
    target.tvLoadingText = finder.castView(view, R.id.tvLoadingText, "field 'tvLoadingText'");
  }

  @Override public void unbind(T target)
  {
    target.btnFacebookLogin = null;
    target.tvTermsOfService = null;
    target.tvLoadingText    = null;
  }
}//class
