/*
 * Binds a ProductsAdapter.ViewHolder to a row view. bind looks up ivIcon and tvHeader, fails with
 * a message naming the field if either is absent, and casts them into ivSkuDetailsIcon and
 * tvSkuDetail. unbind clears both fields.
 */
package com.syvotec.linxgames.ui.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.syvotec.linxgames.R;

public class ProductsAdapter$ViewHolder$$ViewBinder<T extends ProductsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivSkuDetailsIcon'");
    target.ivSkuDetailsIcon = finder.castView(view, R.id.ivIcon, "field 'ivSkuDetailsIcon'");
    view = finder.findRequiredView(source, R.id.tvHeader, "field 'tvSkuDetail'");
    target.tvSkuDetail = finder.castView(view, R.id.tvHeader, "field 'tvSkuDetail'");
  }

  @Override public void unbind(T target) {
    target.ivSkuDetailsIcon = null;
    target.tvSkuDetail = null;
  }
}
