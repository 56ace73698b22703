/*
 * Wraps the store's in-app billing service behind callbacks. startSetup binds the service and
 * keeps its interface in mService. queryInventoryAsync and launchPurchaseFlow call through
 * mService, so setup must have connected before either is used. An inventory query runs on a new
 * thread and posts its result to the main looper. A purchase starts the store's buy screen and
 * stays pending in mRequestCode and mPurchaseListener until handleActivityResult gets the matching
 * result. Owned items and new purchases both pass verifyPurchase against the constructor's public
 * key before the caller sees them, and dispose unbinds and drops any pending purchase.
 */
package com.teltalix.android.balljugglinggame.util;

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
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, reads what is owned and
 * the prices, and runs the purchase flow. A purchase counts only when its signature checks out
 * against the app's public key.
 */
public class IabHelper {
    private static final String TAG = "IAB_HELPER";

    /**
     * Package-private so IabResult.isFailure can compare against it; every other code, from the
     * store or from this class, counts as failure.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are produced only by this class, for local failures: a failed remote
     * call, an unreadable answer or a signature that does not verify.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These are the keys under which the service's answer Bundles and the buy screen's result
     * Intent carry their values.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Holds the application context, so the helper keeps no activity and its binding is not tied
     * to one screen.
     */
    private Context mContext;
    private String mSignatureBase64;
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; it is null until the
     * connection arrives.
     */
    private IInAppBillingService mService;
    /**
     * Kept only when bindService returned true, so dispose unbinds only a binding that was made.
     */
    private ServiceConnection mServiceConn;

    // The purchase flow in progress, if any
    private int mRequestCode;
    /**
     * Non-null only while a purchase waits for its result; it is cleared before reporting, so each
     * flow reports once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /** The key is the app's Base64 encoded public key, which purchases are checked against. */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** Binds the store's billing service and reports whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The support check answers with the store's code, and that code becomes the setup
                // result, with 0 meaning supported.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                            ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed remote call is reported as a setup failure rather than thrown.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, "Billing setup finished"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package means only the store app's service can answer this bind action.
        intent.setPackage("com.android.vending");
        if (mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = conn;
        } else {
            // A false from bindService means nothing on the device serves the action. The listener
            // hears at once, and no connection is kept to unbind.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /**
     * Reads the owned items and, if asked, the details of the given items off the UI thread, and
     * reports on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The Handler is built on the main looper, so the listener runs on the UI thread whichever
        // thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Inventory is created before the query, so the listener receives it even on
                // failure, partly filled when a later step failed.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryInventory(inv, querySkuDetails, moreSkus);
                } catch (RemoteException | JSONException e) {
                    // Remote and JSON errors become a failed result with the exception text,
                    // instead of ending the thread.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus)
            throws RemoteException, JSONException {
        String packageName = mContext.getPackageName();

        Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        // getInt returns 0 when the key is absent, so an answer without a response code counts as
        // OK.
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error reading owned items");
        }
        List<String> data = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        // The data and signature lists are matched by index: the i-th signature must sign the i-th
        // data string.
        for (int i = 0; i < data.size(); i++) {
            if (verifyPurchase(data.get(i), signatures.get(i))) {
                inv.addPurchase(new Purchase(data.get(i)));
            } else {
                // A bad signature drops only that item; the query goes on and can still succeed.
                Log.w(TAG, "Owned item with a bad signature left out: " + data.get(i));
            }
        }

        // Owned items are read first, so a failure reading details returns its error with
        // purchases already added to inv.
        if (querySkuDetails) {
            Bundle skus = new Bundle();
            // The SKUs are copied into an ArrayList because putStringArrayList accepts only that
            // type.
            skus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(moreSkus));
            Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, skus);
            response = details.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error reading item details");
            }
            for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                // Details are keyed by productId, so a repeated id keeps the last details read.
                inv.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
    }

    /**
     * Asks the store for the buy screen of the item and starts it for result under the request
     * code; the result comes back through handleActivityResult. A refusal goes to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is sent as the developer payload, and Purchase.getDeveloperPayload reads
            // it back from the purchase data.
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable(RESPONSE_BUY_INTENT);
            // The request code and listener are recorded only after the store agreed, so a refused
            // item leaves no pending flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Failed to start the purchase flow: " + e), null);
        }
    }

    /**
     * Handles the result of the purchase flow in progress. Returns false for any other request
     * code, so that the activity handles it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or with no flow pending, is passed back unhandled
        // and leaves any pending flow in place.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before reporting, so a second result under the same code is not
        // handled again.
        mPurchaseListener = null;

        // A missing data Intent gives -1002. Any result other than RESULT_OK becomes 1, user
        // canceled, whatever the Intent held. An Intent without RESPONSE_CODE counts as 0.
        int response = data == null ? IABHELPER_BAD_RESPONSE
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed"), null);
            return true;
        }

        // This point is reached only with data non-null, because a null data always ended above
        // with a nonzero response.
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        // A null data string or signature makes verifyPurchase throw inside its try, so it returns
        // false and the flow ends here.
        if (!verifyPurchase(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed"), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                    "Purchase successful"), new Purchase(purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Bad purchase data"), null);
        }
        return true;
    }

    /** Releases the billing service. */
    public void dispose() {
        // A second call finds mServiceConn null and unbinds nothing.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // With the listener gone, a result that arrives after dispose is returned as not handled.
        mPurchaseListener = null;
    }

    /** True when the signature is the store's SHA1withRSA signature of the data under the key. */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded and parsed on every call. Any failure there, or in decoding the
            // signature, lands in the catch and gives false.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The data is verified as the bytes from getBytes, so a signer must sign those same
            // bytes; changing a single character makes verification fail.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A key, data or signature that can't be read proves nothing
            return false;
        }
    }
}
