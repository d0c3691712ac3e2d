package com.cg.android.countdownlibrary.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cg.android.countdownlibrary.executor.DefaultExecutorSupplier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Billing Manager class for finding owned items and buying items from the play console store
 */
public class GoogleBillingManager {
    /**
     * Base64-encoded RSA public key used to verify purchase signatures
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Log tag for this class.
     */
    private static final String TAG = "BillingManager";
    /**
     * Listener to specify when users buy items or
     * after this class has made the connection to Play Store, this listener will be called back.
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onError();
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(BillingClient.BillingResponseCode resultCode);
    }

    /**
     * Listener specified by the client.
     */

    private BillingUpdatesListener mBillingUpdatesListener = null;
    private BillingClient mBillingClient;
    /**
     * Determine whether the client's billing service is connected.
     */
    private boolean mIsServiceConnected;

    /**
     * List of all the purchases made by the user.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Not assigned in this class, so it stays null here.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Holds -1 until the first setup callback stores the Play response code.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /**
     * Instantiate a new BillingManager
     */
    public GoogleBillingManager(Context context) {
        // Since the BillingClient can only be used once, a new instance is needed after
        // ending the previous connection to the Google Play Store in destroy().

        mBillingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Respond to new purchases through this listener.
     * Verify the purchase with signature verification. The verified purchases are
     * reported to the client listener.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        /**
         * get the latest purchase and then verify and acknowledge that purchase
         */
        @Override
        public void onPurchasesUpdated(final BillingResult responseCode,
                                       List<Purchase> purchases) {
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null) {
                    List<Purchase> filteredPurchases = filterOnlyValidPurchases(purchases);
                    mPurchases.addAll(filteredPurchases);
                    // Only the first valid purchase is acknowledged; any others in the same update
                    // are stored but left as they are.
                    if (filteredPurchases.size() > 0) {
                        //get the latest one
                        final Purchase latestPurchase = filteredPurchases.get(0);

                        //if first time acknowledge purchase
                        if (latestPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                                !latestPurchase.isAcknowledged()) {
                            // Purchases left unacknowledged may be refunded by Play, so a newly
                            // purchased item is acknowledged here.
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(latestPurchase.getPurchaseToken())
                                            .build();
                            // The acknowledge result is ignored, so a failed acknowledge is not
                            // retried until the next update delivers the purchase again.
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(
                                                final BillingResult billingResult) {

                                        }
                                    });

                        }
                    }
                }
            } else {
                responseCode.getResponseCode();
            }

            // The listener receives the whole accumulated list, not just this update, and is
            // called even when the response code was not OK.
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(mPurchases);
            }
        }
    };

    /**
     * Start a fresh connection to Play Store and query the purchases once connected.
     * @param billingUpdatesListener - the listener which will receive the purchases
     */
    public void startServiceConnection(BillingUpdatesListener billingUpdatesListener) {
        // Replaces any earlier listener; this class keeps only one at a time.
        mBillingUpdatesListener = billingUpdatesListener;

        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Runs on a background executor once setup succeeds, so listener callbacks may
                // arrive off the main thread.
                queryPurchases(mBillingUpdatesListener);
            }
        });
    }

    /**
     * This is the first method that is called while starting the purchase flow of the subscription
     * once the user has initiated by the purchase of subscription from the buy screen
     *
     * @param activity     - the activity which is initiating this purchase.
     * @param skuId        - the selected sku id for which the purchase flow has to be initiated.
     * @param billingType  - the sku type, for ex, BillingClient.SkuType.INAPP
     * @param billingUpdatesListener - the listener which will provide any updates of purchase to the caller.
     */
    public void initiatePurchaseFlow(final Activity activity,
                                     final String skuId,
                                     final String billingType,
                                     BillingUpdatesListener billingUpdatesListener) {
        // Purchase results come back through purchasesUpdatedListener, which reports to this
        // listener.
        mBillingUpdatesListener = billingUpdatesListener;
        initiatePurchaseFlow(activity, skuId, null, billingType);
    }

    /**
     * This is the first method that is called while starting the purchase flow of the subscription
     * once the user has initiated by the purchase of subscription from the buy screen
     *
     * @param activity     - the activity which is initiating this purchase.
     * @param skuId        - the selected sku id for which the purchase flow has to be initiated.
     * @param oldSkus      - ArrayList of old SKUs to upgrade/downgrade. This will be null if
     *                     user is doing a purchase flow for the first time.
     * @param billingType  - the sku type, for ex, BillingClient.SkuType.INAPP
     */
    private void initiatePurchaseFlow(final Activity activity, final String skuId,
                                      final ArrayList<String> oldSkus,
                                      final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {

                // A single sku is queried, so the loop below only guards against Play returning a
                // different id.
                List<String> skuList = Arrays.asList(skuId);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(billingType);

                //get sku details and launch flow
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

                    @Override
                    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {

                        // When details are missing or the sku is not found no flow starts and the
                        // caller gets no callback.
                        if (skuDetailsList != null) {

                            //get right sku details using skuId
                            SkuDetails currentSku = null;
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (skuDetails.getSku().equals(skuId)) {
                                    currentSku = skuDetails;
                                    break;
                                }
                            }

                            if (currentSku != null) {
                                //launch purchase flow
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(currentSku)
                                        .build();
                                // Must run with an activity that is still alive, because Play
                                // shows its purchase screen over it.
                                mBillingClient.launchBillingFlow(activity, billingFlowParams);
                            }
                        }
                    }
                });
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Cleanup the billing manager and return the mBillingClient to the initial state if the app
     * is still alive. Likewise, when the app is destroyed, we need to release
     * the mBillingClient and this method should be called.
     */
    public void destroy() {
        // The client is only ended and cleared while ready; otherwise it is kept, and later calls
        // still reach it.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Since default sku details queries or queries for other types of in-app products could be
     * implemented with the skuDetailsResponseListener in the caller. The SKU details can be queried
     * for other skuKeyList.
     *
     * @param itemType   - product type, for ex, BillingClient.SkuType.INAPP
     * @param skuList      - item SKU
     * @param listener   - receives the sku details response
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {

        Runnable querySkuDetailsRequest = new Runnable() {
            @Override
            public void run() {
                // Specify a runnable to start when connection to Billing client is established
                // Query the sku details.

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                        // Passes the Play result through unchanged, including failures and a null
                        // list.
                        listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }

                });
            }
        };
        executeServiceRequest(querySkuDetailsRequest);

    }

    /**
     * Returns -1 until setup has finished, then the latest setup response code.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Keep only the purchases whose signature is valid
     */
    private List<Purchase> filterOnlyValidPurchases(List<Purchase> purchases) {
        //  Verify the signature of each purchase on the client
        final List<Purchase> validPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Purchases whose signature check fails or throws are dropped without notice.
            if (verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                validPurchases.add(purchase);
            }
        }
        return validPurchases;
    }

    /**
     * Called when the query of purchases has returned.
     *
     * @param resultCode        the resultCode of the query
     * @param purchasesList the list of purchases returned
     */
    private void onQueryPurchasesFinished(BillingResult resultCode, List<Purchase> purchasesList) {
        // Have we been disposed of in the meantime? If so, or bad result code,
        // then quit.
        if (mBillingClient == null || resultCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A failed query reports onError and leaves the previously stored purchases in place.
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onError();
            }
            return;
        }

        // Clearing first makes a successful query replace the stored list instead of adding
        // duplicates to it.
        mPurchases.clear();
        // A synthetic OK result sends the queried purchases through the same filtering and
        // acknowledging path as new purchases.
        BillingResult purchaseResultCode = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        purchasesUpdatedListener.onPurchasesUpdated(purchaseResultCode, purchasesList);
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    private boolean areSubscriptionsSupported() {
        // Needs a connected client; a disconnected one gives false and this method does not
        // reconnect.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        boolean succeeded;
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                succeeded = false;
                break;
            case BillingClient.BillingResponseCode.OK:
                succeeded = true;
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                succeeded = false;
        }
        return succeeded;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases(final BillingUpdatesListener billingUpdatesListener) {

        mBillingUpdatesListener = billingUpdatesListener;

        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // In-app products and subscriptions have to be queried separately
                QueryPurchasesParams inAppParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.SkuType.INAPP)
                        .build();
                // In-app items are queried first, then subscriptions; both lists are merged before
                // reporting.
                mBillingClient.queryPurchasesAsync(inAppParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(final BillingResult responseCode, final List<Purchase> purchasesList) {
                        // An in-app failure ends the chain here, so subscriptions are not queried.
                        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || mBillingClient == null) {
                            onQueryPurchasesFinished(responseCode, purchasesList);
                            return;
                        }
                        QueryPurchasesParams subsParams = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.SkuType.SUBS)
                                .build();
                        mBillingClient.queryPurchasesAsync(subsParams, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult subsResponseCode, List<Purchase> subsPurchasesList) {
                                if (subsResponseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    onQueryPurchasesFinished(subsResponseCode, subsPurchasesList);
                                    return;
                                }
                                // Either list may be null; a null is treated as empty.
                                List<Purchase> allPurchases = new ArrayList<>();
                                if (purchasesList != null) {
                                    allPurchases.addAll(purchasesList);
                                }
                                if (subsPurchasesList != null) {
                                    allPurchases.addAll(subsPurchasesList);
                                }
                                onQueryPurchasesFinished(subsResponseCode, allPurchases);
                            }
                        });
                    }
                });
            }
        };

        executeServiceRequest(queryToExecute);
    }

    /**
     * Start a fresh connection to Play Store, an instance has "disconnected" and needs to reconnect
     * in order to do any further operations.
     *
     * @param executeOnSuccess - any work to do once billing service is connected
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a new connection attempt, and it is not repeated when the connection
        // drops.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        // Queued on a background thread rather than run in the setup callback.
                        DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().execute(executeOnSuccess);
                    }
                } else {
                    // A setup failure drops the pending work; only the listener is told.
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onError();
                    }
                }

                // Stored for both outcomes, so it reflects the most recent setup attempt.
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request sees this flag and reconnects before running.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runnable that can be executed once the billing service connection is either
     * connected or an attempt is made to connect.
     *
     * @param runnable the action to execute once the billing service is connected.
     *                 If billing service is not currently connected, then we will attempt to connect
     *                 and start the action.
     */
    private void executeServiceRequest(Runnable runnable) {
        // The flag is only set by the setup callback, so a request before the first connection
        // always starts one.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }


    /**
     * To check that our purchase signing agrees with our signature
     *
     * @param signedData - signedData
     * @param signature - signature
     * @return validation result
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        try {
            // An IOException while checking counts as an invalid signature.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }
}
