/*
 * Gson-bound model of a JSON response: a numeric status, an environment string, one nested
 * Receipt, lists of LatestReceiptInfo and PendingRenewalInfo entries, and a latest receipt string.
 */
package com.cg.android.countdownlibrary.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppleAPI {
    /**
     * Boxed Integer, so a missing key stays null instead of 0.
     */
    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("environment")
    @Expose
    public String environment;
    @SerializedName("receipt")
    @Expose
    public Receipt receipt;
    @SerializedName("latest_receipt_info")
    @Expose
    public List<LatestReceiptInfo> latestReceiptInfo = null;
    @SerializedName("latest_receipt")
    @Expose
    public String latestReceipt;
    @SerializedName("pending_renewal_info")
    @Expose
    public List<PendingRenewalInfo> pendingRenewalInfo = null;

}
