package com.syvotec.linxgames.utilities.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store lists it: SKU, title and price, read from the store's JSON.
 */
public class SkuDetails {
    String mSku;
    String mTitle;
    String mPrice;
    String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
