// Stands in for the store's billing service (the binder that the store hands out when an app binds
// "com.android.vending.billing.InAppBillingService.BIND"). The store can't be had here, so this one
// answers UNPAID: details for the SKUs asked (title and price made from the SKU id), no owned
// purchases, a buy intent whose flow ends without payment (StoreBuyActivity), nothing to consume.
// It has no paid switch; only test code may answer otherwise, by subclassing it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StoreBillingBinder extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    protected final Context context;

    public StoreBillingBinder(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return (apiVersion >= 3 && "inapp".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                JSONObject o = new JSONObject();
                o.put("productId", sku);
                o.put("type", type);
                o.put("title", title(sku));
                o.put("price", price(sku));
                details.add(o.toString());
            }
        } catch (JSONException e) {
            answer.putInt("RESPONSE_CODE", RESULT_ERROR);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", buyIntent(sku, developerPayload));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Nothing was ever paid here, so nothing is owned.
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // No purchase is owned, so no token names one.
        return RESULT_ITEM_NOT_OWNED;
    }

    /** "qb.lives.5" gives "Lives 5". */
    protected String title(String sku) {
        String[] parts = sku.split("\\.");
        StringBuilder title = new StringBuilder();
        for (int i = parts.length > 1 ? 1 : 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) continue;
            if (title.length() > 0) title.append(' ');
            title.append(Character.toUpperCase(parts[i].charAt(0))).append(parts[i].substring(1));
        }
        return title.toString();
    }

    /** The number in the SKU id in dollars ("qb.lives.5" gives "$5.00"), else "$0.99". */
    protected String price(String sku) {
        String digits = sku.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 6) {
            return "$0.99";
        }
        return "$" + Integer.parseInt(digits) + ".00";
    }

    /** The purchase flow: StoreBuyActivity, which ends it without payment. */
    protected PendingIntent buyIntent(String sku, String developerPayload) {
        Intent intent = new Intent(context, StoreBuyActivity.class);
        intent.putExtra("sku", sku);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
