/*
 * Binds a RankingsAdapter.ViewHolder to a rankings row. bind finds ivRankedUserProfilePic and
 * tvRankedUserName by id, fails with a message naming the field if either is missing, and casts
 * them into the same-named fields. unbind sets both fields to null.
 */
package com.syvotec.linxgames.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

public class RankingsAdapter$ViewHolder$$ViewBinder<T extends RankingsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivRankedUserProfilePic, "field 'ivRankedUserProfilePic'");
    target.ivRankedUserProfilePic = finder.castView(view, R.id.ivRankedUserProfilePic, "field 'ivRankedUserProfilePic'");
    view = finder.findRequiredView(source, R.id.tvRankedUserName, "field 'tvRankedUserName'");
    target.tvRankedUserName = finder.castView(view, R.id.tvRankedUserName, "field 'tvRankedUserName'");
  }

  @Override public void unbind(T target) {
    target.ivRankedUserProfilePic = null;
    target.tvRankedUserName = null;
  }
}
