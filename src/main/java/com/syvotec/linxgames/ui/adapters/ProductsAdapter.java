/*
 * Lists in-app products in an AdapterView, one row per SkuDetails, each showing an icon and a
 * "title - price" line. The list starts empty and is filled with addItem or replaced with setList.
 * Nothing here calls notifyDataSetChanged, so the caller must do that after changing the list.
 * Each row reuses the ViewHolder stored in its view tag. The icon depends on the product type
 * given at construction and, for CANNONBALLS, on the row position.
 */
package com.syvotec.linxgames.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.billing.util.IabUtil;
import com.syvotec.linxgames.utilities.billing.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends BaseAdapter {
    static final String TAG = "ProductsAdapter";

    private Context context;
    private List<SkuDetails> list;

    private IabUtil.ProductType productType;

    public ProductsAdapter(Context context, IabUtil.ProductType productType) {
        this.context = context;
        this.list = new ArrayList<SkuDetails>();
        this.productType = productType;
    }

    public List<SkuDetails> getList() {
        return list;
    }

    /**
     * Keeps the passed list itself, not a copy. A null list makes getCount report 0.
     */
    public void setList(List<SkuDetails> list) {
        this.list = list;
    }

    public void addItem(SkuDetails item) {
        this.list.add(item);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public SkuDetails getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries the ViewHolder that the else branch stored in its tag.
        if (view != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_product_item, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        SkuDetails item = getItem(i);
        switch (productType) {
            case CANNONBALLS:
                // Only the first three rows get their own cannonball images. Row 3 and later share
                // ic_bomb, so position 4, for example, shows ic_bomb.
                switch (i) {
                    case 0 : viewHolder.ivSkuDetailsIcon.setImageResource(R.drawable.cb1); break;
                    case 1 : viewHolder.ivSkuDetailsIcon.setImageResource(R.drawable.cb2); break;
                    case 2: viewHolder.ivSkuDetailsIcon.setImageResource(R.drawable.cb3); break;
                    default: viewHolder.ivSkuDetailsIcon.setImageResource(R.drawable.ic_bomb); break;
                }
                break;
            default:
                viewHolder.ivSkuDetailsIcon.setImageResource(R.drawable.ic_heart);
        }
        if (item != null) {
            String title = item.getTitle();
            if (!TextUtils.isEmpty(title)) {
                // Removes only the literal text and keeps the rest of the title, spaces included.
                // For example, "100 Balls (Quiz Booty)" becomes "100 Balls ", and the row then
                // reads "100 Balls  - " followed by the price.
                title = title.replace("(Quiz Booty)", "");
            }
            Logger.f(TAG, "<title> " + title);
            viewHolder.tvSkuDetail.setText(title + " - " + item.getPrice());
        }
        return view;
    }

    final static class ViewHolder {
        @Bind(R.id.tvHeader)
        TextView tvSkuDetail;

        @Bind(R.id.ivIcon)
        ImageView ivSkuDetailsIcon;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
