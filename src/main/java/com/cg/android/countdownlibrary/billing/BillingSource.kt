/*
 * Wraps GoogleBillingManager for the premium in-app purchase and turns Play Billing Purchase
 * objects into PurchaseModel values for callers. One shared instance is created lazily from the
 * first context given to getInstance. Both the purchase flow and the purchase query give the
 * manager an anonymous listener. That listener maps each Purchase through purchaseModelMapper and
 * hands the list to PurchasesListener.onSuccess, or forwards onError. The product id for a
 * purchase is picked from CommonConstants.appType before the flow starts.
 */
package com.cg.android.countdownlibrary.billing

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsResponseListener
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.models.PurchaseModel

import java.util.Date

class BillingSource private constructor(context: Context) {

    val billingManager = GoogleBillingManager(context)
    val localDataSource = LocalDataSource.getInstance(context)

    companion object {

        private var ourInstance: BillingSource? = null

        // Only the first call's context is used to build the instance; later calls return the
        // cached one whatever context they pass.
        fun getInstance(context: Context): BillingSource {
            if (ourInstance == null) {
                ourInstance = BillingSource(context)
            }
            return ourInstance!!
        }
    }

    fun initiatePurchaseFlowForPremium(activity: Activity, purchasesListener: PurchasesListener) {
        // This default also covers UNKNOWN and COUNTDOWN; for example, appType WEDDING replaces it
        // with "wcd_premium" before the flow starts.
        var productId = "cd_premium"
        when (CommonConstants.appType) {
            CommonConstants.AppType.UNKNOWN -> productId = "cd_premium"
            CommonConstants.AppType.BIRTHDAY -> productId = "birthday_premium"
            CommonConstants.AppType.COUNTDOWN -> productId = "cd_premium"
            CommonConstants.AppType.BABY -> productId = "bcd_premium"
            CommonConstants.AppType.WEDDING -> productId = "wcd_premium"
        }
        billingManager.initiatePurchaseFlow(activity, productId, BillingClient.SkuType.INAPP,
            object : GoogleBillingManager.BillingUpdatesListener {
                override fun onPurchasesUpdated(purchaseList: List<Purchase>?) {
                    val purchasesModelList: MutableList<PurchaseModel> = mutableListOf()
                    // A null list and an empty list both end in onSuccess with an empty list, not
                    // in onError.
                    if (purchaseList?.isNotEmpty() == true) {
                        val purchaseModel: MutableList<PurchaseModel> = purchaseList
                            .map {
                                purchaseModelMapper(it)
                            }.toMutableList()
                        purchasesModelList.addAll(purchaseModel)
                    }
                    purchasesListener.onSuccess(purchases = purchasesModelList)
                }

                override fun onError() {
                    purchasesListener.onError()
                }
            })
    }

    fun querySkuDetailsAsync(
        @BillingClient.SkuType itemType: String,
        skuList: List<String>,
        listener: SkuDetailsResponseListener
    ) {
        billingManager.querySkuDetailsAsync(itemType, skuList) { responseCode, skuDetailsList -> }
    }

    fun queryPurchasesFromGoogle(purchasesListener: PurchasesListener) {
        billingManager.queryPurchases(object : GoogleBillingManager.BillingUpdatesListener {
            override fun onPurchasesUpdated(purchaseList: List<Purchase>?) {
                val purchasesModelList: MutableList<PurchaseModel> = mutableListOf()
                // Same mapping as the purchase flow: null or empty input yields onSuccess with an
                // empty list, and otherwise one PurchaseModel per Purchase, in the same order.
                if (purchaseList?.isNotEmpty() == true) {
                    val purchaseModel: MutableList<PurchaseModel> = purchaseList
                        .map {
                            purchaseModelMapper(it)
                        }.toMutableList()
                    purchasesModelList.addAll(purchaseModel)
                }
                purchasesListener.onSuccess(purchases = purchasesModelList)
            }

            override fun onError() {
                purchasesListener.onError()
            }
        })
    }

    /**
     * Receives the whole mapped list at once, as used by both the purchase flow and the purchase
     * query.
     */
    interface PurchasesListener {

        fun onSuccess(purchases: List<PurchaseModel>)

        fun onError()
    }

    /**
     * Reports a single mapped purchase instead of a list.
     */
    interface PurchasesAndRestoreListener {

        fun onSuccess(purchase: PurchaseModel)

        fun onError()
    }

    /**
     * Builds the model field by field from one Purchase. purchaseTime, in epoch milliseconds,
     * becomes a Date.
     */
    internal fun purchaseModelMapper(purchase: Purchase): PurchaseModel {
        val purchaseModel = PurchaseModel()
        purchaseModel.packageName = purchase.packageName
        purchaseModel.platform = "Android"
        var productId = ""
        try {
            // Only the first SKU is kept; if the list is empty, first() throws and the catch
            // leaves productId empty.
            productId = purchase.skus.first()
        } catch (e: Exception) {
            productId = ""
        }
        purchaseModel.productId = productId
        purchaseModel.purchaseUDID = purchase.purchaseToken
        purchaseModel.purchaseDate = Date(purchase.purchaseTime)
        purchaseModel.receiptBlob = "Not Used"
        return purchaseModel
    }
}
