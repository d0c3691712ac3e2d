/*
 * Plain mutable holder for one purchase record: every field is public and starts as an empty
 * string, a null date or a true flag, so callers fill it in directly after the no-argument
 * constructor.
 */
package com.cg.android.countdownlibrary.models;

import java.util.Date;

public class PurchaseModel {

    public String recipient = "";
    public String receiptBlob = "";
    public String platform = "";
    public String productId = "";
    public String purchaseUDID = "";
    public String packageName = "";
    public Date expirationDate = null;
    public Date purchaseDate = null;
    public String originalTransactionId = "";
    public String receiptBlobFromApple = "";
    public boolean doesRecipientCorrespondsToPurchaseUDID = true;
    public boolean autoRenewing = true;

    public PurchaseModel(){

    }
}
