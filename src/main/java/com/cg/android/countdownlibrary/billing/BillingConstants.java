/*
 * Product ID strings for premium in-app items; GoogleBillingManager.initiatePurchaseFlow matches
 * its skuId exactly, case included, against returned SKU IDs.
 */
package com.cg.android.countdownlibrary.billing;

/**
 * All billing IDs
 */
public final class BillingConstants {
    public static final String SKU_PREMIUM_INAPP = "cd_premium";

    public static final String SKU_PREMIUM_INAPP_BIRTHDAY = "birthday_premium";

    public static final String SKU_PREMIUM_INAPP_WEDDING = "wcd_premium";

    public static final String SKU_PREMIUM_INAPP_BABY = "bcd_premium";
}
