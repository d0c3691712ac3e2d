/*
 * Gson-bound model of one element in AppleAPI's latest_receipt_info list; its keys and field types
 * match InApp, but the classes are separate, so changes to one don't carry over.
 */
package com.cg.android.countdownlibrary.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatestReceiptInfo {
    @SerializedName("original_purchase_date")
    @Expose
    public String originalPurchaseDate;
    @SerializedName("original_purchase_date_ms")
    @Expose
    public String originalPurchaseDateMs;
    @SerializedName("original_purchase_date_pst")
    @Expose
    public String originalPurchaseDatePst;
    @SerializedName("expires_date")
    @Expose
    public String expiresDate;
    /**
     * Expiry in milliseconds as a string; with no expires_date_ms key Gson leaves it null, so
     * check for null before Long.parseLong.
     */
    @SerializedName("expires_date_ms")
    @Expose
    public String expiresDateMs;
    @SerializedName("expires_date_pst")
    @Expose
    public String expiresDatePst;
    @SerializedName("product_id")
    @Expose
    public String productId;
    /**
     * Quantity is text too; Integer.parseInt is needed for arithmetic, e.g. "2" becomes 2.
     */
    @SerializedName("quantity")
    @Expose
    public String quantity;
    @SerializedName("purchase_date")
    @Expose
    public String purchaseDate;
    @SerializedName("purchase_date_ms")
    @Expose
    public String purchaseDateMs;
    @SerializedName("purchase_date_pst")
    @Expose
    public String purchaseDatePst;
    @SerializedName("is_trial_period")
    @Expose
    public String isTrialPeriod;
    @SerializedName("is_in_intro_offer_period")
    @Expose
    public String isInIntroOfferPeriod;
    @SerializedName("transaction_id")
    @Expose
    public String transactionId;
    @SerializedName("original_transaction_id")
    @Expose
    public String originalTransactionId;
    @SerializedName("web_order_line_item_id")
    @Expose
    public String webOrderLineItemId;

}
