/*
 * Gson-bound model of one pending_renewal_info element of AppleAPI, pairing a product with its
 * auto-renew product, auto-renew status and original transaction ID, all held as strings.
 */
package com.cg.android.countdownlibrary.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingRenewalInfo {

    @SerializedName("auto_renew_product_id")
    @Expose
    public String autoRenewProductId;
    @SerializedName("original_transaction_id")
    @Expose
    public String originalTransactionId;
    @SerializedName("product_id")
    @Expose
    public String productId;
    @SerializedName("auto_renew_status")
    @Expose
    public String autoRenewStatus;

}
