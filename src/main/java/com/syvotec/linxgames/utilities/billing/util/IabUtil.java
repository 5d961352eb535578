/*
 * Runs the purchase cycle for consumable products, using the billing helper and the game's REST
 * backend together. init stores the activity, product ids and product type, then starts helper
 * setup; once setup finishes it queries inventory so that owned but unconsumed items are checked
 * again and consumed. confirmPurchase asks the backend to create a purchase and uses the returned
 * transaction id as the developer payload for the billing flow. mPurchaseFinishedListener then
 * checks that payload against the backend record before consuming. A successful consume reports
 * the purchase to the backend, reloads the profile and finishes the activity with RESULT_OK. The
 * activity, helper and last request live in shared fields, so init must be called before the other
 * methods.
 */
package com.syvotec.linxgames.utilities.billing.util;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.R;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.models.ProfileData;
import com.syvotec.linxgames.rest.RestUtil;
import com.syvotec.linxgames.rest.VolleySingleton;
import com.syvotec.linxgames.rest.api.Profile;
import com.syvotec.linxgames.services.socket.GameConnectionManager;
import com.syvotec.linxgames.ui.activities.dialogs.NoLivesDialogActivity;
import com.syvotec.linxgames.utilities.DialogUtil;
import com.syvotec.linxgames.utilities.Logger;
import com.syvotec.linxgames.utilities.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the inventory-change listener: receivedBroadcast runs the inventory query again
 * through the same mGotInventoryListener path.
 */
public class IabUtil implements IabBroadcastReceiver.IabBroadcastListener {

    public static final String IabHelper_TAG = "booty";
    /**
     * Request code handed to launchPurchaseFlow in confirmPurchase when the billing flow starts.
     */
    public static final int RC_REQUEST = 10001;
    public static final String TAG = "IabUtil";
    public static final String bEncodedK = "+SjiFnr19E6ffNpj2bSyqHMRiF9GH0RYSzCzVAl93e82OYox3XQgCxeeFRekyhlO9gs43QwbL4gW/EZPsjl2P42hWDLUpuatRcYY+2D99+70TXF3iD015WoJHu7OY8unepXBQH/";
    public static final String SKU_LIVES = "qb.lives.5";
    IabBroadcastReceiver mBroadcastReceiver;
    Profile profile;
    /**
     * Taken from CoreApplication in init and set to null by disposeHelper; every callback returns
     * early when it is null, so no late result touches a disposed helper.
     */
    IabHelper mHelper;
    private Activity activity;
    private ArrayList<String> product_ids;
    private ProductType productType;
    /**
     * Holds the request most recently returned by RestUtil. Each error listener reads this field
     * only when its error arrives, so it passes on whichever request was stored last.
     */
    private Map<String, Object> request;
    /**
     * Filled by init with a single OK action that cancels and finishes the activity; every error
     * dialog in this class reuses it.
     */
    private ArrayList<DialogUtil.DialogAction> dialogActions = new ArrayList<>();

    /**
     * Optional callback, given the inventory after each successful query and before any purchase
     * in it is checked.
     */
    IabUtilQueryInventoryFinishedListener inventoryFinishedListener;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success, looks at every requested product id that has an owned purchase, asks the
        // backend to confirm its payload, and consumes it if the two match. This recovers
        // purchases that were bought but never consumed.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.f(TAG, "Query inventory finished.");
            DialogUtil.dismissLoadingDialog(null);
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                Logger.f(TAG, "Failed to query inventory: " + result);

                // A failed query leaves the user with only the OK action, which finishes the
                // activity with RESULT_CANCELED.
                DialogUtil.showSimpleDialogWithOptions(activity, activity.getString(R.string.app_name), activity
                        .getString(R.string.err_gplay_inventory), dialogActions);
                return;
            }
            if (inventoryFinishedListener != null) {
                inventoryFinishedListener.receivedInventoryBroadcast(inventory);
            }

            Logger.f(TAG, "Query inventory was successful. (inventoryFinishedListener != null) ? " + (inventoryFinishedListener != null));
            // Ids with no owned purchase are only logged; each owned one starts its own backend
            // request, and each request overwrites the shared request field.
            for (final String oItems : product_ids) {
                final Purchase myPurchase = inventory.getPurchase(oItems);
                Logger.f(TAG, "product_id: + " + oItems + " purchase-info: " + ((myPurchase != null) ? myPurchase.toString() : "there is no purchase"));
                if (myPurchase != null) {
                    // showError is false, so a failed backend check during this background
                    // recovery is passed on without asking for a dialog.
                    verifyDeveloperPayload(myPurchase, new Response.Listener<String>() {

                        public void onResponse(String response) {
                            Logger.f(TAG, "<verifyDeveloperPayload> " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Logger.f(TAG, "jsonObject: " + jsonObject);
                                String payloadFrServer;

                                JSONArray purchases = jsonObject.getJSONArray("purchases");
                                if (purchases != null && purchases.length() > 0) {
                                    // Only the first entry's txn is compared. An empty array
                                    // consumes nothing, and a missing "purchases" key throws
                                    // JSONException, which is only logged.
                                    payloadFrServer = purchases.getJSONObject(0).getString("txn");
                                    Logger.f(TAG, "<payload> " + myPurchase.getDeveloperPayload() + " <payloadFrServer> " + payloadFrServer);
                                    // Example: payload "t42" with server txn "t42" is consumed;
                                    // server txn "t43" leaves the purchase owned and unconsumed
                                    // until the next query.
                                    if (myPurchase.getDeveloperPayload().equals(payloadFrServer)) {
                                        // currently only consume purchases and ignore others
                                        Logger.f(TAG, "Item: " + oItems + " Consuming item.");
                                        // Looks up the same purchase as myPurchase from the same
                                        // inventory.
                                        mHelper.consumeAsync(inventory.getPurchase(oItems), mConsumeFinishedListener);
                                    }
                                }
                            } catch (JSONException e) {
                                Logger.e(TAG, "mGotInventoryListener-JSONException: ", e);
                            } catch (IllegalStateException e) {
                                Logger.e(TAG, "mGotInventoryListener-IllegalStateException: ", e);
                            } catch (Exception e) {
                                Logger.e(TAG, "mGotInventoryListener-Exception: ", e);
                            }

                        }
                    }, false);
                }
            }
            Logger.f(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        // Second step of a new purchase, after launchPurchaseFlow. A failed flow shows the
        // purchase error dialog. On success the payload is checked with the backend before the
        // item is consumed.
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Logger.f(TAG, "Purchase finished <RESULT> " + result + ", <PURCHASE> " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Logger.e(TAG, "Error purchasing: " + result);
                DialogUtil.showSimpleDialogWithOptions(activity, activity.getString(R.string.app_name), activity
                        .getString(R.string.err_gplay_purchase), dialogActions);
                return;
            }

            // A one-element array lets the anonymous listener below assign the message, because a
            // captured local must stay effectively final.
            final String[] errMsg = {null};
            DialogUtil.dismissLoadingDialog(null);
            // showError is true here, so a backend failure asks for a dialog with the per-product
            // message.
            verifyDeveloperPayload(purchase, new Response.Listener<String>() {

                public void onResponse(String response) {
                    String payloadFrServer;
                    boolean err = true;
                    Logger.f(TAG, "<verifyDeveloperPayload> " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Logger.f(TAG, "jsonObject: " + jsonObject);

                        JSONArray purchases = jsonObject.getJSONArray("purchases");
                        if (purchases != null && purchases.length() > 0) {
                            payloadFrServer = purchases.getJSONObject(0).getString("txn");
                            Logger.f(TAG, "<payload> " + purchase.getDeveloperPayload() + " <payloadFrServer> " + payloadFrServer);
                            // Example: purchase payload "t7" and response
                            // {"purchases":[{"txn":"t7"}]} lead to consumption; {"purchases":[]}
                            // or txn "t8" leave err true and show the error dialog.
                            if (purchase.getDeveloperPayload().equals(payloadFrServer)) {
                                Logger.f(TAG, "Purchase successful.");
                                // A purchase with an empty SKU is treated as failed, even when the
                                // payloads match.
                                if (!TextUtils.isEmpty(purchase.getSku())) {

                                    Logger.f(TAG, "purchased");

                                /*
                                 * Very important! Consume the item after purchasing.
								 * Otherwise, it'll be considered NOT bought if you try and purchase it again later
								 */
                                    Logger.f(TAG, "Purchase an item. Starting consumption. <product_id> " + purchase.getSku());
                                    // Consuming makes the item purchasable again;
                                    // mConsumeFinishedListener then reports the purchase to the
                                    // backend.
                                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                    err = false;
                                }
                            }
                        }

                        // Exceptions thrown above skip this block, so a malformed response is only
                        // logged and no dialog is shown.
                        if (err) {
                            Logger.f(TAG, "Failed to purchase item");
                            // The message depends only on productType: LIVES and CANNONBALLS each
                            // map to their own string.
                            switch (productType) {
                                case LIVES:
                                    errMsg[0] = activity.getString(R.string.err_purchase_lives);
                                    break;
                                case CANNONBALLS:
                                    errMsg[0] = activity.getString(R.string.err_purchase_cb);
                                    break;
                            }

                            DialogUtil.showErrorDialog(activity, activity
                                    .getString(R.string.app_name), errMsg[0], dialogActions);
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "mPurchaseFinishedListener-JSONException: ", e);
                    } catch (IllegalStateException e) {
                        Logger.e(TAG, "mPurchaseFinishedListener-IllegalStateException: ", e);
                    } catch (Exception e) {
                        Logger.e(TAG, "mPurchaseFinishedListener-Exception: ", e);
                    }
                }
            }, true);
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        // Only logs the counts and checks for disposal; it does nothing for the purchases
        // themselves.
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            Logger.f(TAG, "Consumption finished. Purchase: " + (purchases != null ? purchases.size() : "null") + ", results: " + (results != null ? results.size() : "null"));

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Last billing step for both new and recovered purchases. A successful consume is reported
        // to the backend through updatePurchase; any other result shows the consume error dialog
        // with the finishing OK action.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger.f(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            final Purchase confirmedPurchase = purchase;

            // The backend report needs the purchase token, so a success with a null purchase or an
            // empty token takes the error branch.
            if (result.isSuccess() && purchase != null && !TextUtils.isEmpty(purchase.getToken())) {

                Logger.f(TAG, "Consumption successful. Provisioning.");
                Logger.f(TAG, "Consumption successful. Stored last purchase data to sharedPref.");

                Response.ErrorListener actionErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogUtil.dismissLoadingDialog(null);
                        Map<String, Object> actionParams = new HashMap<String, Object>();
                        // Errors from this report are handed on with no dialog and an empty
                        // message.
                        actionParams.put(Constants.KEY_SHOWDIALOG, false);
                        actionParams.put(Constants.KEY_VOLLEYERR, error);
                        actionParams.put(Constants.KEY_ERRMSG, "");
                        actionParams.put(Constants.KEY_METHOD, "updatePurchase");
                        actionParams.put(Constants.KEY_TAG, TAG);
                        actionParams.put(Constants.KEY_ACTION, null);
                        actionParams.put(Constants.KEY_REQUEST, request);
                        VolleySingleton.handleVolleyError(activity, actionParams);
                    }
                };

                // Sends the SKU, token and developer payload to the backend. Only a successful
                // response reloads the profile, and that reload finishes the activity.
                request = RestUtil.updatePurchase(confirmedPurchase.getSku(), confirmedPurchase.getToken(), confirmedPurchase.getDeveloperPayload
                        (), activity,

                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.f(TAG, "updatePurchase- resp: " + response);
                                DialogUtil.dismissLoadingDialog(null);
                                queryOwnProfile();
                            }
                        },

                        actionErrorListener
                );
            } else {

                DialogUtil.showSimpleDialogWithOptions(activity, activity.getString(R.string.app_name), activity
                        .getString(R.string.err_gplay_consume), dialogActions);
                Logger.e("Error while consuming: " + result);
            }
            Logger.f(TAG, "End consumption flow.");
        }
    };

    public IabUtilQueryInventoryFinishedListener getInventoryFinishedListener() {
        return inventoryFinishedListener;
    }

    public void setInventoryFinishedListener(IabUtilQueryInventoryFinishedListener inventoryFinishedListener) {
        this.inventoryFinishedListener = inventoryFinishedListener;
    }

    /**
     * Must run before confirmPurchase, receivedBroadcast or verifyDeveloperPayload, because they
     * use the activity, helper and product type stored here. Debug logging for the helper is
     * turned on only when CoreApplication.DEBUGGABLE is set.
     */
    public IabHelper init(final Activity activity, final ArrayList<String> product_ids, ProductType
            productType) {
        mHelper = CoreApplication.getmHelper(activity);
        this.activity = activity;
        this.product_ids = product_ids;
        this.productType = productType;
        // enable debug logging only for debuggable builds
        if (CoreApplication.DEBUGGABLE) {
            mHelper.enableDebugLogging(true, IabHelper_TAG);
        } else {
            mHelper.enableDebugLogging(false);
        }

        // Each call adds one more action to the shared list.
        dialogActions.add(new DialogUtil.DialogAction(DialogUtil.DialogActions.NEUTRAL, activity
                .getString(R.string.btn_ok), new Runnable() {
            @Override
            public void run() {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }));

        // Setup finishes asynchronously. The inventory query is started from its callback, so it
        // never runs before setup has ended.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // A failed setup is only logged; the query below is still tried whenever mHelper
                // is non-null, and the catch blocks handle what that throws.
                if (!result.isSuccess()) {
                    // There was a problem.
                    Logger.f(TAG, "Problem setting up In-app Billing: " + result);
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper != null) {

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Logger.f(TAG, "Setup successful. Querying inventory.");
                    try {

                        // try to query inventory and catch e.g. IllegalStateException
                        if (product_ids != null) {
                            DialogUtil.showSimpleLoadingProgressDialog(activity);

                            mHelper.queryInventoryAsync(true, product_ids, mGotInventoryListener);
                        }

                    } catch (IllegalStateException e) {
                        // An IllegalStateException from starting the query shows a dialog whose OK
                        // action finishes the activity; other exceptions are only logged.
                        DialogUtil.showSimpleDialogWithOptions(activity, activity.getString(R.string.app_name), "Unable to load In-App Products",
                                dialogActions);
                    } catch (Exception e) {
                        Logger.e(TAG, "queryInventoryAsync:Exception ", e);
                    }

                }

            }
        });

        // Returns the helper right away, before setup has finished.
        return mHelper;
    }

    public IabHelper.OnConsumeFinishedListener getmConsumeFinishedListener() {
        return mConsumeFinishedListener;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Fetches the player's profile after a purchase is recorded. On a parsed response it updates
     * the profile data held by GameConnectionManager and UserManager, then finishes the activity
     * with RESULT_OK.
     */
    private void queryOwnProfile() {
        if (!activity.isFinishing()) {
            DialogUtil.showSimpleLoadingProgressDialog(activity);
        }

        try {
            // With an empty stored user id no request is sent, but the finally block still runs.
            String userId = CoreApplication.getPrefsValue("userid");
            if (!TextUtils.isEmpty(userId)) {
                Response.ErrorListener actionErrorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Map<String, Object> actionParams = new HashMap<String, Object>();
                        actionParams.put(Constants.KEY_VOLLEYERR, error);
                        actionParams.put(Constants.KEY_METHOD, "getProfile");
                        actionParams.put(Constants.KEY_TAG, TAG);
                        actionParams.put(Constants.KEY_ACTION, null);
                        actionParams.put(Constants.KEY_REQUEST, request);
                        VolleySingleton.handleVolleyError(activity, actionParams);
                    }
                };

                request = RestUtil.getProfile(userId, null, activity, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Logger.f(TAG, response.toString());
                        if (response != null) {
                            try {
                                // The response text is parsed with Gson. A JsonSyntaxException is
                                // logged and the activity stays open.
                                profile = new Gson().fromJson(response.toString(), Profile
                                        .class);
                                Logger.jsonToString(TAG, profile);
                                if (profile != null) {
                                    ProfileData profileData = GameConnectionManager.getInstance(activity).getProfileData();
                                    // If GameConnectionManager holds no profile data, no store is
                                    // updated, but the activity still finishes with RESULT_OK.
                                    if (profileData != null) {
                                        profileData.setUserProfile(profile);
                                        GameConnectionManager.getInstance(activity)
                                                .setProfileData(profileData);
                                        UserManager.getInstance(activity)
                                                .updateProfileData(profile.gameProfile);

                                    }
                                }
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();

                            } catch (JsonSyntaxException e) {
                                Logger.e(TAG, "getProfile:JsonSyntaxException ", e);
                            } catch (Exception e) {
                                Logger.e(TAG, "getProfile:Exception ", e);
                            }
                        }
                    }
                }, actionErrorListener);

            }

        } catch (Exception e) {
            Logger.e(TAG, "getProfile:Exception ", e);
        } finally {
            // close it finally
            DialogUtil.dismissLoadingDialog(null);
            // The finally block runs as soon as the request has been queued, not when its response
            // arrives; a NoLivesDialogActivity is sent back at that point.
            try {
                if (activity != null && !activity.isFinishing() && activity instanceof NoLivesDialogActivity) {
                    activity.onBackPressed();
                }
            } catch (Exception e) {
                Logger.e(TAG, "getProfile:Exception ", e);
            }
        }
    }

    /**
     * Queries inventory again through mGotInventoryListener, which uses the product_ids stored by
     * init.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Logger.f(TAG, "Received broadcast notification. Querying inventory.");
        if (mGotInventoryListener != null) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    /**
     * Verifies the developer payload of a purchase.
     *
     * @param responseOKListener
     * @param showError
     */
    public void verifyDeveloperPayload(final Purchase p, final Response.Listener<String>
            responseOKListener, final boolean showError) {

        // Looks up the backend transaction record for this purchase's SKU and payload. The
        // caller's listener receives the raw response and does the comparison itself, so this
        // method decides nothing.
        String payload = p.getDeveloperPayload();

        DialogUtil.showLoadingProgressDialog(activity, "Processing transaction. Please wait.", false);

        Response.ErrorListener actionErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String errMsg=null;
                DialogUtil.dismissLoadingDialog(null);
                // Picks the per-product message; showError controls whether handleVolleyError is
                // asked to display it.
                switch(productType){
                    case LIVES:
                        errMsg = activity.getString(R.string.err_purchase_lives);
                        break;
                    case CANNONBALLS:
                        errMsg = activity.getString(R.string.err_purchase_cb);
                        break;
                }
                Map<String, Object> actionParams = new HashMap<String, Object>();
                actionParams.put(Constants.KEY_SHOWDIALOG, showError);
                actionParams.put(Constants.KEY_VOLLEYERR, error);
                actionParams.put(Constants.KEY_ERRMSG, errMsg);
                actionParams.put(Constants.KEY_METHOD, "getPurchaseTxnInfo");
                actionParams.put(Constants.KEY_TAG, TAG);
                actionParams.put(Constants.KEY_ACTION, null);
                actionParams.put(Constants.KEY_REQUEST, request);
                VolleySingleton.handleVolleyError(activity, actionParams);
            }
        };


        // Stores the request so the error listener above can pass it on.
        request = RestUtil.getPurchaseTxnInfo(activity, p.getSku(), payload,
                responseOKListener, actionErrorListener);

    }

    /**
     * First step of a purchase. The backend creates a transaction, its txn_id becomes the
     * developer payload of the billing flow, and mPurchaseFinishedListener later compares that
     * payload with the backend record. A null item is only logged.
     */
    public void confirmPurchase(final SkuDetails item) {
        if (item != null) {
            DialogUtil.showLoadingProgressDialog(activity, "Loading Store...");
            Logger.f(TAG, "Launching purchase flow");

            Response.ErrorListener actionErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.logVolleyError(TAG, "createPurchase", error);

                    error.printStackTrace();
                    DialogUtil.dismissLoadingDialog(null);
                    Map<String, Object> actionParams = new HashMap<String, Object>();
                    actionParams.put(Constants.KEY_SHOWDIALOG, true);
                    actionParams.put(Constants.KEY_VOLLEYERR, error);
                    // This error path always uses the lives message, whatever productType is set.
                    actionParams.put(Constants.KEY_ERRMSG, activity.getString(R.string.err_purchase_lives));
                    actionParams.put(Constants.KEY_METHOD, "createPurchase");
                    actionParams.put(Constants.KEY_TAG, TAG);
                    actionParams.put(Constants.KEY_ACTION, null);
                    actionParams.put(Constants.KEY_REQUEST, request);
                    VolleySingleton.handleVolleyError(activity, actionParams);
                }
            };

            request = RestUtil.createPurchase(item.getSku(), activity, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.f(TAG, "<PAYLOAD> " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        Logger.f(TAG, "PAYLOAD : jsonObject " + jsonObject);
                        // A response without txn_id throws JSONException, which is logged, so the
                        // billing flow is never launched.
                        String payload = jsonObject.getString("txn_id");
                        mHelper.launchPurchaseFlow(activity, item.getSku(), RC_REQUEST,
                                mPurchaseFinishedListener, payload);
                    } catch (JSONException e) {
                        Logger.e(TAG, "createPurchase-JSONException: ", e);
                    } catch (IllegalStateException e) {
                        Logger.e(TAG, "createPurchase-IllegalStateException: ", e);
                    } catch (Exception e) {
                        Logger.e(TAG, "createPurchase-Exception: ", e);
                    }
                }
            }, actionErrorListener);

        } else {
            Logger.e(TAG, "Cannot confirm Purchase that is NULL");
        }
    }

    /**
     * Disposes the helper and sets it to null, which makes every callback that arrives later
     * return early. Calling it twice does nothing the second time.
     */
    public void disposeHelper() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }


    /**
     * Implemented by callers that want the full inventory after each successful query.
     */
    public interface IabUtilQueryInventoryFinishedListener {
        void receivedInventoryBroadcast(Inventory inventory);
    }

    /**
     * Chooses which error message the purchase and verification paths show.
     */
    public enum ProductType {
        LIVES, CANNONBALLS;
    }

}
