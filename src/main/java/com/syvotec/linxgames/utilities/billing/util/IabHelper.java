/*
 * Wraps the in-app billing service (API version 3, in-app items only) behind callbacks. A caller
 * must run startSetup and wait for a successful result first. Until then, launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync throw IllegalStateException because mSetupDone is false.
 * Queries and consumes each run on a new thread against the service reference captured when
 * called, and post their results through mHandler. The purchase flow instead keeps its request
 * code and listener in fields until handleActivityResult takes them. dispose unbinds and clears
 * that state, after which setup has to run again.
 */
package com.syvotec.linxgames.utilities.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.syvotec.linxgames.utilities.Logger;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service on the device. startSetup binds the service; the inventory
 * asks it for the SKUs' details and the owned purchases; the purchase flow starts the buy intent
 * it hands out and reads the answer in handleActivityResult; consume asks it to consume.
 * Every purchase is accepted only if its signature checks out with the public key given here
 * (base64 X.509 RSA key, SHA1withRSA over the purchase JSON). Listeners are called on the main thread.
 */
public class IabHelper {

    // Response codes of the store's billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Service response codes used here. Other service codes pass through unchanged in IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These codes are negative, so they never equal the service codes defined above.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    // The store's billing service
    public static final String SERVICE_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String SERVICE_PACKAGE = "com.android.vending";
    /**
     * Passed as the API version to every service call.
     */
    static final int API_VERSION = 3;
    /**
     * Every call uses this item type, so subscriptions are never queried, bought or listed.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    // Keys of the service's answers
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    /**
     * The key under which querySkuDetails sends its SKU list in the request bundle.
     */
    static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    /**
     * This switch controls only logDebug. logError always logs.
     */
    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";

    /**
     * Becomes true only when isBillingSupported answers OK in onServiceConnected. checkSetupDone
     * throws while it is false.
     */
    boolean mSetupDone = false;
    // A purchase flow was started and its activity result has not come back yet.
    boolean mPurchasing = false;
    /**
     * The request code of the purchase flow in progress, matched in handleActivityResult together
     * with mPurchasing.
     */
    int mRequestCode;
    /**
     * Held only while a purchase flow is pending. handleActivityResult and dispose clear it.
     */
    OnIabPurchaseFinishedListener mPurchaseListener;

    Context mContext;
    /**
     * Set when the service connects. It becomes null on disconnect and on dispose.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * The base64 public key that verifyPurchase checks every purchase against.
     */
    String mSignatureBase64;
    /**
     * Bound to the main looper, so the inventory and consume listeners run on the main thread even
     * though the work runs on background threads.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used so the binding does not hold on to the caller's
        // activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it supports in-app items. The listener
     * hears the outcome once the service is connected, or at once if it can't be bound.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The connection is kept in mServiceConn so dispose can unbind with the same object.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                // asInterface may give null for a null binder, and that is reported as billing
                // unavailable.
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        // Checks that the in-app item type is supported under API version 3 for
                        // this package.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            // This is the only place setup becomes done. Any other outcome leaves
                            // every later operation throwing.
                            mSetupDone = true;
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
                        } else {
                            result = new IabResult(response, "Error checking for billing v3 support.");
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                // The listener is called on whatever thread delivers onServiceConnected, not
                // through mHandler.
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        };

        Intent serviceIntent = new Intent(SERVICE_BIND_ACTION);
        // The package is set so only the store's service can answer this bind action.
        serviceIntent.setPackage(SERVICE_PACKAGE);
        boolean bound;
        try {
            // bindService returns false when no matching service exists. A SecurityException is
            // treated the same way.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logError("Binding the billing service was refused: " + e);
            bound = false;
        }
        // When binding succeeds, the listener hears later from onServiceConnected. When it fails,
        // it hears at once, so it is called exactly once either way.
        if (!bound && listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds the service. Results still on their way are delivered to their listeners.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Clearing the pending flag makes a late purchase result come back unhandled (false) from
        // handleActivityResult.
        mSetupDone = false;
        mPurchasing = false;
        mPurchaseListener = null;
        // Unbinds only if startSetup created a connection. Calling dispose before setup just
        // clears fields.
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
    }

    /**
     * Asks the service for the buy intent of the SKU and starts it; the answer comes back through
     * the activity's onActivityResult with requestCode, which must hand it to handleActivityResult.
     * extraData is sent as the developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        // Throws before touching mService if setup has not succeeded.
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A bundle without a response code counts as OK; see getResponseCodeFromBundle.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, Error response: " + response);
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
                // The request code, listener and flag are stored before the intent starts, so the
                // result can be matched however soon it arrives.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                mPurchasing = true;
                // The fill-in intent is empty and all flags are zero, so the store's pending
                // intent is sent as is.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // On success the listener is not called here. It hears from handleActivityResult.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            // The purchase screen never opened, so no result will come and the pending flag is
            // dropped.
            mPurchasing = false;
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            // A remote failure happens before any field is set, so no pending state is left
            // behind.
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        if (listener != null) {
            // Failures are reported synchronously, on the caller's thread, with a null purchase.
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the answer of the purchase flow. Returns false when the result is not the one of the
     * pending purchase flow (another request code, or none pending), true when it was handled.
     * A purchase reaches the listener as a success only if its signature checks out.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and any result when no flow is pending, are left to the
        // caller.
        if (!mPurchasing || requestCode != mRequestCode) return false;
        // Pending state is cleared before anything else, so a second delivery with the same code
        // returns false instead of calling the listener twice.
        mPurchasing = false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            logError("Null data in IAB activity result.");
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // Read from the extras, where a missing code means OK.
            int responseCode = getResponseCodeFromBundle(data.getExtras());
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Examples: RESULT_OK with response 0 goes on to verification. RESULT_OK with response
            // 7 gives result code 7. RESULT_CANCELED always gives USER_CANCELED, whatever the
            // response. Any other result code gives -1006.
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                logDebug("Purchase data: " + purchaseData);
                // The signature is checked before the JSON is parsed, so data that fails
                // verification is never turned into a Purchase.
                if (!verifyPurchase(purchaseData, dataSignature)) {
                    logError("Purchase signature verification FAILED.");
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                } else {
                    try {
                        // The Purchase constructor parses the JSON and throws JSONException on
                        // malformed data.
                        purchase = new Purchase(purchaseData, dataSignature);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        logError("Failed to parse purchase data.");
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                logDebug("Result code was OK but in-app billing response was not OK: " + responseCode);
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                logDebug("Purchase canceled - Response: " + responseCode);
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
            } else {
                logError("Purchase failed. Result code: " + resultCode + ". Response: " + responseCode);
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        // The purchase is non-null only when the result is a success.
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        // Returns true even with no listener, because the result did belong to this flow.
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Lists the owned purchases only, without fetching SKU details.
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Asks the service, off the main thread, for the owned purchases and, if querySkuDetails, the
     * details of the owned SKUs and of moreSkus.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The check runs on the caller's thread, so the exception reaches the caller and not the
        // worker thread.
        checkSetupDone("queryInventory");
        // Captured now, so the worker thread keeps this reference even if mService changes later.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        // Each call starts its own thread. Calls are not queued, and results may arrive in any
        // order.
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result = queryPurchases(service, packageName, inv);
                // SKU details are fetched only after the purchases query succeeded. The first
                // failure is what gets reported.
                if (result.isSuccess() && querySkuDetails) {
                    result = querySkuDetails(service, packageName, inv, moreSkus);
                }
                final IabResult finalResult = result;
                // With no listener, the result and inventory are dropped.
                if (listener != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // inv may be partly filled when the result is a failure.
                            listener.onQueryInventoryFinished(finalResult, inv);
                        }
                    });
                }
            }
        }).start();
    }

    /** Asks the service, off the main thread, to consume the purchase. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Throws on the caller's thread when setup is not done.
        checkSetupDone("consume");
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                String sku = purchase.getSku();
                // Without a token the service is never called, and the result is the missing-token
                // code -1007.
                if (TextUtils.isEmpty(token)) {
                    logError("Can't consume " + sku + ". No token.");
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
                } else {
                    try {
                        logDebug("Consuming sku: " + sku);
                        // The service answers with a plain response code, where 0 means consumed.
                        int response = service.consumePurchase(API_VERSION, packageName, token);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku);
                        } else {
                            result = new IabResult(response, "Error consuming sku " + sku);
                        }
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                if (listener != null) {
                    // The result is posted to the main thread together with the purchase it
                    // concerns.
                    mHandler.post(new Runnable() {
                        public void run() {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    });
                }
            }
        }).start();
    }

    /** Owned purchases whose signature checks out go into inv; the others are left out. */
    IabResult queryPurchases(IInAppBillingService service, String packageName, Inventory inv) {
        // Starts with a null token for the first page.
        String continueToken = null;
        try {
            // Fetches page after page until the service returns no continuation token.
            do {
                Bundle ownedItems = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCodeFromBundle(ownedItems);
                // An error on any page ends the whole query. Purchases from earlier pages stay in
                // inv even though the result reports a failure.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // Both lists are required. A page missing either one fails the query with -1002.
                if (purchaseDataList == null || signatureList == null) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    // The lists are paired by index. With 3 data entries and 2 signatures, the
                    // third gets a null signature and fails verification.
                    String signature = i < signatureList.size() ? signatureList.get(i) : null;
                    if (verifyPurchase(purchaseData, signature)) {
                        // A malformed purchase JSON throws here and turns the whole query into
                        // -1002.
                        inv.addPurchase(new Purchase(purchaseData, signature));
                    } else {
                        logError("Purchase signature verification FAILED, purchase left out: " + purchaseData);
                    }
                }
                // An empty or missing token ends the loop.
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Details of the owned SKUs and of moreSkus go into inv. */
    IabResult querySkuDetails(IInAppBillingService service, String packageName, Inventory inv, List<String> moreSkus) {
        // Starts from the SKUs of the owned purchases already collected in inv.
        ArrayList<String> skuList = new ArrayList<String>(inv.mPurchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                // Duplicates are dropped while order is kept. Example: owned [a] with moreSkus [a,
                // b] gives [a, b].
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // With nothing to ask for, the service is not called and the result is OK.
        if (skuList.isEmpty()) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "No SKUs to query.");
        }
        try {
            Bundle querySkus = new Bundle();
            // All SKUs go to the service in one request.
            querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
            Bundle skuDetails = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, querySkus);
            int response = getResponseCodeFromBundle(skuDetails);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (responseList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getSkuDetails() doesn't contain required fields.");
            }
            for (String json : responseList) {
                // A malformed entry throws, which turns the result into -1002. Entries added
                // before it stay in inv.
                SkuDetails d = new SkuDetails(json);
                logDebug("Got sku details: " + d);
                inv.addSkuDetails(d);
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying SKU details.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while querying SKU details.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "SKU details query successful.");
    }

    /**
     * The purchase check: true only if signature is the SHA1withRSA signature of signedData made
     * with the private key of the public key given to this helper.
     */
    boolean verifyPurchase(String signedData, String signature) {
        // A missing purchase, signature or key makes verification fail, so no purchase passes
        // without all three.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            logError("Purchase verification failed: missing data or signature.");
            return false;
        }
        try {
            // The key is decoded again on every call.
            byte[] decodedKey = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            // The key must be an X.509 encoded RSA public key.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The check runs over the UTF-8 bytes of the JSON exactly as received, so any change
            // to the text makes it fail.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            logError("Purchase verification failed: bad base64. " + e);
        } catch (GeneralSecurityException e) {
            logError("Purchase verification failed: " + e);
        }
        // Every failure path ends here and returns false.
        return false;
    }

    /** The service's response code in b; a missing code means OK. */
    int getResponseCodeFromBundle(Bundle b) {
        // A null bundle and a missing key both end up as OK below.
        Object o = b != null ? b.get(RESPONSE_CODE) : null;
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Number) {
            // Any numeric type is accepted. For example, an Integer 7 gives 7 and a Long 0 gives
            // 0.
            return ((Number) o).intValue();
        }
        // A non-numeric code, such as the String "0", gives -1002.
        logError("Unexpected type for response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    void checkSetupDone(String operation) {
        if (!mSetupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            // Unchecked, so callers that do not wait for setup fail at once.
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Logger.f(mDebugTag, msg);
    }

    void logError(String msg) {
        // Always logged, whether or not debug logging is enabled.
        Logger.e(mDebugTag, "In-app billing error: " + msg);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * The inv passed to this listener is never null, but it may be incomplete when the result is a
     * failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is null unless the result is a success.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Posted to the main thread with the same Purchase that was given to consumeAsync.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
