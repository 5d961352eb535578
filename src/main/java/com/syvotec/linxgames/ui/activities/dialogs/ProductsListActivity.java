/*
 * Shows a modal list of in-app products and starts a purchase when one is tapped. onCreate checks
 * connectivity, reads the product ids and product type from the intent extras, and sets the header
 * and grid columns from the type. It then creates the billing helper and an empty adapter.
 * Inventory arrives later through receivedInventoryBroadcast, which fills the adapter, and a tap
 * on a grid item goes to confirmPurchase. Purchase results come back through onActivityResult to
 * the helper, and onDestroy disposes of what onCreate set up.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.syvotec.linxgames.R;
import com.syvotec.linxgames.ui.adapters.ProductsAdapter;
import com.syvotec.linxgames.utilities.ConnectivityUtil;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.billing.util.IabHelper;
import com.syvotec.linxgames.utilities.billing.util.IabUtil;
import com.syvotec.linxgames.utilities.billing.util.Inventory;
import com.syvotec.linxgames.utilities.billing.util.SkuDetails;

import java.util.ArrayList;

public class ProductsListActivity extends BaseDialogActivity implements IabUtil.IabUtilQueryInventoryFinishedListener{
    public static final String TAG = "ProductsListActivity";

    /**
     * Keys for the intent extras: PRODUCT_TYPE holds a serializable IabUtil.ProductType, and
     * PRODUCT_ID holds a string list of product ids.
     */
    public static final String PRODUCT_TYPE = "product_type";

    public static final String PRODUCT_ID = "product_ids";

    @Bind(R.id.gvUserLevelList)
    GridView gvProductList;

    @Bind(R.id.tvHeader)
    TextView titleTv;

    @Bind(R.id.btnClose)
    ImageButton closeBtn;

    /**
     * Ids read from the extras. This stays null when the intent has no extras, and then
     * receivedInventoryBroadcast adds nothing.
     */
    private ArrayList<String> product_ids;
    private ProductsAdapter productsAdapter;
    IabUtil mIabUtil;
    IabHelper mHelper;
    IabUtil.ProductType productType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userlevel_list);
        // Touches outside the dialog are ignored, so it closes only through the close button,
        // back, or an error dialog's OK.
        setFinishOnTouchOutside(false);
        ButterKnife.bind(this);

        // Without a network connection an error dialog is shown whose OK button finishes the
        // activity. The early return skips the billing and adapter setup entirely.
        if(!ConnectivityUtil.isConnected(this)){
            ArrayList<DialogUtil.DialogAction> actions = new ArrayList<>();
            actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }));
            DialogUtil.showSimpleDialogWithOptions(this, getString(R.string.app_name), getString(R.string.err_inet), actions);
            return;
        }

        if(getIntent() != null && getIntent().getExtras() != null){
            Bundle bundle = getIntent().getExtras();
            product_ids = bundle.getStringArrayList(PRODUCT_ID);
            productType = (IabUtil.ProductType) bundle.getSerializable(PRODUCT_TYPE);

            // A CANNONBALLS type gets its own header and a single-column grid. Every other type is
            // titled as a lives refill and laid out in two columns.
            switch (productType){
                case CANNONBALLS:
                    titleTv.setText("Purchase Cannonballs to Select Categories");
                    gvProductList.setNumColumns(1);
                    break;
                default:
                    titleTv.setText("Refill Lives");
                    gvProductList.setNumColumns(2);
                    break;
            }
        }else{
            ArrayList<DialogUtil.DialogAction> actions = new ArrayList<>();
            actions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, getString(R.string.btn_ok), new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }));
            DialogUtil.showSimpleDialogWithOptions(this, getString(R.string.app_name), "Unable to Show Products List", actions);
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Logs how many ids were read, or the word null when the extras were missing.
        Logger.f(TAG, "<product_ids> " + (product_ids!=null?product_ids.size():"null"));

        mIabUtil = new IabUtil();
        // The helper returned here is kept for onActivityResult. Registering the listener lets
        // this activity receive the inventory result.
        mHelper = mIabUtil.init(this, product_ids, productType);
        mIabUtil.setInventoryFinishedListener(this);

        // The adapter starts empty and is filled only by receivedInventoryBroadcast, so taps
        // before the inventory arrives find no items.
        productsAdapter = new ProductsAdapter(context, productType);
        gvProductList.setAdapter(productsAdapter);
        gvProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the adapter is empty, and positions that yield no details.
                if (productsAdapter != null && productsAdapter.getCount() > 0){
                    SkuDetails skuDetails = productsAdapter.getItem(position);
                    if (skuDetails != null)
                        mIabUtil.confirmPurchase(skuDetails);
                }
            }
        });
    }

    @Override
    public void receivedInventoryBroadcast(Inventory inventory) {
        // Adds products in the order of product_ids and skips ids the inventory has no details
        // for. With ids [a, b] where only b has details, the grid shows one item.
        if (product_ids !=  null){
            for(String productId: product_ids){
                SkuDetails skuDetails = inventory.getSkuDetails(productId);
                if (skuDetails !=  null){
                    Logger.f(TAG, "<skuDetails - lives> " +skuDetails.toString());
                    productsAdapter.addItem(skuDetails);
                    productsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity and still reaches the superclass call, which supplies the
            // return value.
            case android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Logger.f(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // With no helper, the result goes neither to the helper nor to the superclass.
        if (mHelper != null) {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.f(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIabUtil != null) {
            mIabUtil.disposeHelper();
        }
    }
}
