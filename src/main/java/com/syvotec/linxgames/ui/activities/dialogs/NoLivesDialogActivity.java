/*
 * Dialog that counts down to the next free life and offers lives products for sale. onCreate
 * resolves the user data and the lives SKU list from the extras or their fallbacks, then starts
 * the countdown. Only when the device is online does it create IabUtil for those SKUs and an empty
 * ProductsAdapter. IabUtil then calls receivedInventoryBroadcast, which fills the grid, and a tap
 * hands that product's SkuDetails to IabUtil.confirmPurchase. The store's answer comes back
 * through onActivityResult to the IabHelper that IabUtil.init returned, and onDestroy stops the
 * timer and disposes that helper.
 */
package com.syvotec.linxgames.ui.activities.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.models.UserData;
import com.syvotec.linxgames.ui.adapters.ProductsAdapter;
import com.syvotec.linxgames.utilities.ConnectivityUtil;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.StringUtil;
import com.syvotec.linxgames.utilities.UserManager;
import com.syvotec.linxgames.utilities.billing.util.IabHelper;
import com.syvotec.linxgames.utilities.billing.util.IabUtil;
import com.syvotec.linxgames.utilities.billing.util.Inventory;
import com.syvotec.linxgames.utilities.billing.util.SkuDetails;

import java.util.ArrayList;

/**
 * Dialog shown when the player has no lives left. It counts down to the next free life and lists
 * the lives products, bought through IabUtil as in ProductsListActivity. Main2Fragment passes
 * "user_data" (next free life in seconds) and "sku_lives"; opened without extras, it takes the
 * user data that UserManager holds and the lives SKUs of the loaded config.
 */
public class NoLivesDialogActivity extends BaseDialogActivity implements IabUtil.IabUtilQueryInventoryFinishedListener {
    public static final String TAG = "NoLivesDialogActivity";

    GridView gvProductList;
    TextView tvNextLifeTime;

    /**
     * The product ids to show. This stays null when neither the extras nor the config supply them,
     * and then receivedInventoryBroadcast adds nothing.
     */
    private ArrayList<String> sku_lives;
    private ProductsAdapter productsAdapter;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer nextLifeTimer;
    /**
     * mHelper is the helper returned by IabUtil.init, which onActivityResult needs to route
     * purchase results. Both fields stay null when onCreate stops early because the device is
     * offline.
     */
    IabUtil mIabUtil;
    IabHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_lives_dialog);
        // A touch outside the dialog does not dismiss it. The close button goes through
        // onBackPressed, so it behaves like the back key.
        setFinishOnTouchOutside(false);

        gvProductList = (GridView) findViewById(R.id.gvProductList);
        tvNextLifeTime = (TextView) findViewById(R.id.tvNextLifeTime);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        UserData userData = null;
        // Values from the extras take priority, and each missing value is filled in separately
        // below.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            userData = bundle.getParcelable("user_data");
            sku_lives = bundle.getStringArrayList("sku_lives");
        }
        if (userData == null) {
            userData = UserManager.getInstance(this).getUserData();
        }
        // Same split as Main2Fragment.readConfig: ids containing "lives" are lives products.
        if (sku_lives == null && CoreApplication.config != null && CoreApplication.config.product_ids != null) {
            // Example: from the ids "lives_5" and "hints_10", only "lives_5" is kept.
            sku_lives = new ArrayList<>();
            for (String item : CoreApplication.config.product_ids) {
                if (item.contains("lives")) sku_lives.add(item);
            }
        }
        // The countdown starts before the connectivity check, so it runs even offline. Example:
        // with 90 seconds left, the text for 90000 ms shows at once and then updates about every
        // second.
        startNextLifeTimer(userData.getNextFreeLifeTimeLeft());

        // When offline, the dialog shows a message whose OK button finishes the activity, and all
        // billing setup and the product grid are skipped.
        if (!ConnectivityUtil.isConnected(this)) {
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

        Logger.f(TAG, "<sku_lives> " + (sku_lives != null ? sku_lives.size() : "null"));

        mIabUtil = new IabUtil();
        mHelper = mIabUtil.init(this, sku_lives, IabUtil.ProductType.LIVES);
        mIabUtil.setInventoryFinishedListener(this);

        // The adapter starts empty and gets items only through receivedInventoryBroadcast.
        productsAdapter = new ProductsAdapter(context, IabUtil.ProductType.LIVES);
        gvProductList.setAdapter(productsAdapter);
        gvProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps that come before any product has been loaded.
                if (productsAdapter != null && productsAdapter.getCount() > 0) {
                    SkuDetails skuDetails = productsAdapter.getItem(position);
                    if (skuDetails != null)
                        mIabUtil.confirmPurchase(skuDetails);
                }
            }
        });
    }

    /**
     * Counts down the seconds left to the next free life in the "mm : ss" form of the lives badge.
     */
    private void startNextLifeTimer(long secondsLeft) {
        Logger.f(TAG, "Next free life in <seconds> " + secondsLeft);
        // The text is set now so it is right before the first tick. CountDownTimer works in
        // milliseconds, hence the multiplication by 1000.
        tvNextLifeTime.setText(StringUtil.formatRemainingTimeLeft(secondsLeft * 1000));
        nextLifeTimer = new CountDownTimer(secondsLeft * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvNextLifeTime.setText(StringUtil.formatRemainingTimeLeft(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Only sets the display to zero. It does not restart the countdown or change the
                // user's lives.
                tvNextLifeTime.setText(StringUtil.formatRemainingTimeLeft(0));
            }
        };
        nextLifeTimer.start();
    }

    @Override
    public void receivedInventoryBroadcast(Inventory inventory) {
        // Each SKU that has details in the inventory is appended in sku_lives order. SKUs without
        // details are skipped.
        if (sku_lives != null) {
            for (String productId : sku_lives) {
                SkuDetails skuDetails = inventory.getSkuDetails(productId);
                if (skuDetails != null) {
                    Logger.f(TAG, "<skuDetails - lives> " + skuDetails.toString());
                    productsAdapter.addItem(skuDetails);
                    // Refreshes the grid after each product is added.
                    productsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Logger.f(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            // The helper returns false for results that do not belong to its pending purchase, and
            // only those reach the base class.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.f(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops ticks from writing to the view after the activity is destroyed.
        if (nextLifeTimer != null) {
            nextLifeTimer.cancel();
        }
        // mIabUtil is still null when onCreate returned early for lack of a connection.
        if (mIabUtil != null) {
            mIabUtil.disposeHelper();
        }
    }
}
