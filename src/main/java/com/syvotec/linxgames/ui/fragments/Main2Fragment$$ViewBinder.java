/*
 * Connects the dashboard fragment to the views in its layout and sends their clicks to one
 * handler. bind looks up each view by id in source, casts it to the field's type and stores it on
 * the target. For the nine clickable ids it also installs a listener that forwards to
 * target.onClick(View), so the fragment tells buttons apart by view id. unbind clears only the ten
 * stored fields. bind must run on an inflated layout before the fragment touches any bound field.
 */
package com.syvotec.linxgames.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.views.StatsBadge2;
import com.syvotec.linxgames.views.StreakBadge;

// Generated code from Butter Knife. Do not modify!
public class Main2Fragment$$ViewBinder<T extends Main2Fragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, with an error naming the quoted description, when an id is missing
   * from the inflated layout. So every id listed here must exist in the layout, including the five
   * that only get a click listener.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One local view variable is reassigned for each id. A cast only ever applies to the view
    // found just before it.
    view = finder.findRequiredView(source, R.id.listView, "field 'profileStatusListView'");
    target.profileStatusListView = finder.castView(view, R.id.listView, "field 'profileStatusListView'");
    view = finder.findRequiredView(source, R.id.iv_profile, "field 'iv_profile'");
    target.iv_profile = finder.castView(view, R.id.iv_profile, "field 'iv_profile'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    // btn_play is both stored and made clickable, so its description names the field and the
    // method. The DebouncingOnClickListener drops clicks that arrive in quick succession before
    // passing them to target.onClick.
    view = finder.findRequiredView(source, R.id.btn_play, "field 'btnPlay' and method 'onClick'");
    target.btnPlay = finder.castView(view, R.id.btn_play, "field 'btnPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tvWelcomeUser, "field 'tvWelcomeUser'");
    target.tvWelcomeUser = finder.castView(view, R.id.tvWelcomeUser, "field 'tvWelcomeUser'");
    view = finder.findRequiredView(source, R.id.statsBadge2Profile, "field 'statsBadge2Profile'");
    target.statsBadge2Profile = finder.castView(view, R.id.statsBadge2Profile, "field 'statsBadge2Profile'");
    // The lives, cannonballs and prizes badges follow the same pattern as the play button: field
    // plus click forwarding.
    view = finder.findRequiredView(source, R.id.statsBadge2Lives, "field 'statsBadge2Lives' and method 'onClick'");
    target.statsBadge2Lives = finder.castView(view, R.id.statsBadge2Lives, "field 'statsBadge2Lives'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.statsBadge2Cannonballs, "field 'statsBadge2Cannonballs' and method 'onClick'");
    target.statsBadge2Cannonballs = finder.castView(view, R.id.statsBadge2Cannonballs, "field 'statsBadge2Cannonballs'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.statsBadge2Prizes, "field 'statsBadge2Prizes' and method 'onClick'");
    target.statsBadge2Prizes = finder.castView(view, R.id.statsBadge2Prizes, "field 'statsBadge2Prizes'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.streakBadge, "field 'streakBadge'");
    target.streakBadge = finder.castView(view, R.id.streakBadge, "field 'streakBadge'");
    // From here on, the ids only receive click listeners and no field. That is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.statsBadgeCoins, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.statsBadgeCannonballs, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.statsBadgeWins, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.statsBadgeLives, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_vid_ad, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls exactly the ten fields that bind assigned. Click listeners stay on the views, and
   * fragment code that reads a field after this gets null.
   */
  @Override public void unbind(T target) {
    target.profileStatusListView = null;
    target.iv_profile = null;
    target.tv_name = null;
    target.btnPlay = null;
    target.tvWelcomeUser = null;
    target.statsBadge2Profile = null;
    target.statsBadge2Lives = null;
    target.statsBadge2Cannonballs = null;
    target.statsBadge2Prizes = null;
    target.streakBadge = null;
  }
}
