/*
 * Looks up each view that WhatsNewDialogActivity's annotated fields name in the given source,
 * casts it to that field's type and stores it on the target, then nulls the same six fields on
 * unbind. Every lookup is required, so a layout that lacks any of these ids makes bind throw with
 * the quoted field description instead of leaving a field null.
 */
package com.syvotec.linxgames.ui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

/**
 * T is bounded by WhatsNewDialogActivity so the binder can assign that class's package-private
 * view fields directly.
 */
public class WhatsNewDialogActivity$$ViewBinder<T extends WhatsNewDialogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for every lookup, and each find is followed by a cast of the same id, so a wrong view
    // type is reported with the field's name.
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.tvWhatsNewInVersion, "field 'tvWhatsNewInVersion'");
    target.tvWhatsNewInVersion = finder.castView(view, R.id.tvWhatsNewInVersion, "field 'tvWhatsNewInVersion'");
    view = finder.findRequiredView(source, R.id.newGamesContainer, "field 'newGamesContainer'");
    target.newGamesContainer = finder.castView(view, R.id.newGamesContainer, "field 'newGamesContainer'");
    view = finder.findRequiredView(source, R.id.tvWhatsNewNewGamesLabel, "field 'tvWhatsNewNewGamesLabel'");
    target.tvWhatsNewNewGamesLabel = finder.castView(view, R.id.tvWhatsNewNewGamesLabel, "field 'tvWhatsNewNewGamesLabel'");
    view = finder.findRequiredView(source, R.id.newGameItemsContainer, "field 'newGameItemsContainer'");
    target.newGameItemsContainer = finder.castView(view, R.id.newGameItemsContainer, "field 'newGameItemsContainer'");
    view = finder.findRequiredView(source, R.id.changelogItemsContainer, "field 'changelogItemsContainer'");
    target.changelogItemsContainer = finder.castView(view, R.id.changelogItemsContainer, "field 'changelogItemsContainer'");
  }

  /**
   * Clears exactly the fields that bind sets, so the target no longer holds references to those
   * views.
   */
  @Override public void unbind(T target) {
    target.container = null;
    target.tvWhatsNewInVersion = null;
    target.newGamesContainer = null;
    target.tvWhatsNewNewGamesLabel = null;
    target.newGameItemsContainer = null;
    target.changelogItemsContainer = null;
  }
}
