/*
 * Connects the three widget fields of the products dialog to views in its layout, and clears them
 * again on unbind. bind has to run after the content view is set, and after unbind the fields are
 * null.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

public class ProductsListActivity$$ViewBinder<T extends ProductsListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with an error naming the field if the id is missing. The grid
    // field is filled from the gvUserLevelList id, the same id its @Bind annotation uses.
    view = finder.findRequiredView(source, R.id.gvUserLevelList, "field 'gvProductList'");
    target.gvProductList = finder.castView(view, R.id.gvUserLevelList, "field 'gvProductList'");
    view = finder.findRequiredView(source, R.id.tvHeader, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.tvHeader, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.btnClose, "field 'closeBtn'");
    target.closeBtn = finder.castView(view, R.id.btnClose, "field 'closeBtn'");
  }

  @Override public void unbind(T target) {
    target.gvProductList = null;
    target.titleTv = null;
    target.closeBtn = null;
  }
}
