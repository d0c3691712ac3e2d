/*
 * Forwards purchase results from BillingSource: on success only the first PurchaseModel is stored
 * in LocalDataSource and passed on, an empty list is reported as an error, and onError needs a
 * non-null listener because it dereferences it with !!.
 */
package com.cg.android.countdownlibrary.utils

import com.cg.android.countdownlibrary.billing.BillingSource
import com.cg.android.countdownlibrary.data_source.LocalDataSource
import com.cg.android.countdownlibrary.models.PurchaseModel

class PurchaseFlowForPremiumListener(
    private val localDataSource: LocalDataSource,
    private val purchasesAndRestoreListener: BillingSource.PurchasesAndRestoreListener?
) :
    BillingSource.PurchasesListener {

    override fun onSuccess(purchaseModelList: List<PurchaseModel>) {
        val purchaseModel = purchaseModelList.firstOrNull()
        if (purchaseModel != null) {
            localDataSource.setPurchaseModelObject(purchaseModel)
            purchasesAndRestoreListener?.onSuccess(purchaseModel)
        } else {
            purchasesAndRestoreListener?.onError()
        }
    }

    override fun onError() {
        purchasesAndRestoreListener!!.onError()
    }
}
