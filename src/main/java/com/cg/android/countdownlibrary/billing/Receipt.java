/*
 * Gson-bound model of the receipt object nested in AppleAPI: receipt type, app and download
 * identifiers, version strings, creation, request and original purchase times, and the list of
 * InApp entries.
 */
package com.cg.android.countdownlibrary.billing;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Receipt {
    @SerializedName("receipt_type")
    @Expose
    public String receiptType;
    /**
     * Numeric identifiers use boxed Integer, so a missing key gives null, not 0; a JSON value
     * beyond Integer's range makes Gson fail the parse.
     */
    @SerializedName("adam_id")
    @Expose
    public Integer adamId;
    @SerializedName("app_item_id")
    @Expose
    public Integer appItemId;
    @SerializedName("bundle_id")
    @Expose
    public String bundleId;
    @SerializedName("application_version")
    @Expose
    public String applicationVersion;
    @SerializedName("download_id")
    @Expose
    public Integer downloadId;
    @SerializedName("version_external_identifier")
    @Expose
    public Integer versionExternalIdentifier;
    @SerializedName("receipt_creation_date")
    @Expose
    public String receiptCreationDate;
    @SerializedName("receipt_creation_date_ms")
    @Expose
    public String receiptCreationDateMs;
    @SerializedName("receipt_creation_date_pst")
    @Expose
    public String receiptCreationDatePst;
    @SerializedName("request_date")
    @Expose
    public String requestDate;
    @SerializedName("request_date_ms")
    @Expose
    public String requestDateMs;
    @SerializedName("request_date_pst")
    @Expose
    public String requestDatePst;
    @SerializedName("original_purchase_date")
    @Expose
    public String originalPurchaseDate;
    @SerializedName("original_purchase_date_ms")
    @Expose
    public String originalPurchaseDateMs;
    @SerializedName("original_purchase_date_pst")
    @Expose
    public String originalPurchaseDatePst;
    @SerializedName("original_application_version")
    @Expose
    public String originalApplicationVersion;
    /**
     * Null, not empty, when the JSON has no in_app key, since Gson leaves the initializer's null
     * in place; callers iterating it need a null check.
     */
    @SerializedName("in_app")
    @Expose
    public List<InApp> inApp = null;

}
