/*
 * Drives a screen whose logic lives in PurchasePresenter: the activity only forwards user actions
 * and carries out the presenter's instructions. onCreate inflates the layout, builds the presenter
 * around this activity and wires every clickable view to a presenter callback. The presenter
 * answers through the public notifyViewTo… methods, which toggle the upgrade and restore buttons,
 * show or dismiss the premium dialog, or launch external intents through
 * CommonViewUtils.processStartActivity. The premium dialog is found by a fixed tag, so an
 * already-attached instance is reused instead of stacking a second one.
 */
package com.cg.android.countdownlibrary.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.fragments.PremiumDialogFragment
import com.cg.android.countdownlibrary.presenters.PurchasePresenter
import com.cg.android.countdownlibrary.utils.CommonViewUtils

class PurchaseActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var purchasePresenter: PurchasePresenter

    /**
     * Used both to look up the dialog and to show it, so both paths must use this same value or a
     * reused dialog will not be found.
     */
    private val premiumDialogFragmentTag = "fragment_dialog_premium"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_purchase)
        // Must be assigned here, because onResume, which runs after onCreate, calls the presenter
        // directly.
        purchasePresenter = PurchasePresenter(this)
        initButton()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, including after coming back from
        // any app launched below.
        purchasePresenter.notifyPresenterOfOnResumeComplete()
    }

    private fun initButton() {
        val closeImageView = findViewById<ImageView>(R.id.purchaseTopBarCloseImageView)
        // Enlarges the close icon's hit area; the click listener is then set on the same view,
        // looked up again by id.
        CommonViewUtils.notifyViewToIncreaseTouchableAreaOfCloseImageView(this, closeImageView)
        findViewById<ImageView>(R.id.purchaseTopBarCloseImageView).setOnClickListener {
            purchasePresenter.notifyPresenterOfCloseOnClick()
        }

        findViewById<View>(R.id.purchaseUpgradePremiumButtonView).setOnClickListener {
            purchasePresenter.notifyPresenterOfUpgradePremiumButtonOnClick()
        }
        findViewById<View>(R.id.purchaseRestorePurchasesButtonView).setOnClickListener {
            purchasePresenter.notifyPresenterOfRestorePurchasesButtonOnClick()
        }
        findViewById<View>(R.id.purchaseFacebookView).setOnClickListener {
            purchasePresenter.notifyPresenterOfLikeOnFacebookOnClick()
        }
        findViewById<View>(R.id.purchaseFeedbackView).setOnClickListener {
            purchasePresenter.notifyPresenterOfSendFeedbackOnClick()
        }
        findViewById<View>(R.id.purchasePlayStoreView).setOnClickListener {
            purchasePresenter.notifyPresenterOfRateOnPlayStoreOnClick()
        }
        findViewById<View>(R.id.purchaseShareView).setOnClickListener {
            purchasePresenter.notifyPresenterOfShareAppOnClick()
        }
        findViewById<View>(R.id.purchasePrivacyView).setOnClickListener {
            purchasePresenter.notifyPresenterOfPrivacyPolicyOnClick()
        }
        findViewById<ImageView>(R.id.purchaseGalbetraImageView).setOnClickListener {
            purchasePresenter.notifyPresenterOfLogoImageViewOnClick()
        }
        findViewById<ImageView>(R.id.purchaseFamilyOrganizerImageView).setOnClickListener {
            purchasePresenter.notifyPresenterOfFamilyOrganizerIconOnClick()
        }
        findViewById<ImageView>(R.id.purchaseWeddingPlannerImageView).setOnClickListener {
            purchasePresenter.notifyPresenterOfWeddingPlannerIconOnClick()
        }
        findViewById<ImageView>(R.id.purchasePregnancyTrackerImageView).setOnClickListener {
            purchasePresenter.notifyPresenterOfPregnancyTrackerIconOnClick()
        }
    }


    /**
     * Called back by the presenter, for example after the close icon is tapped and forwarded to
     * it.
     */
    fun notifyViewOfFinishActivity() {
        finish()
    }

    /**
     * Kept as one field so every dialog created by newInstance reports its creation and upgrade
     * taps back to the same presenter.
     */
    private val premiumDialogListenerInterface = object : PremiumDialogFragment.PremiumDialogListener {
        override fun notifyPresenterOfOnCreateDialog() {
            purchasePresenter.notifyPresenterOfPremiumDialogOnCreate()
        }

        override fun notifyPresenterOfUpgradeToPremiumOnClick() {
            purchasePresenter.notifyPresenterOfPremiumDialogUpgradePremiumOnClick()
        }
    }
    /**
     * The safe cast yields null both when no fragment has the tag and when the tagged fragment is
     * of another type.
     */
    private fun getPremiumDialogFragment(): PremiumDialogFragment? {
        return supportFragmentManager.findFragmentByTag(premiumDialogFragmentTag) as? PremiumDialogFragment
    }

    fun notifyViewToShowUpgradePremiumDialog() {
        // Reuses an already-attached dialog, such as one restored after recreation; a new instance
        // is created only when the lookup returns null.
        val dialogFragment = getPremiumDialogFragment() ?: PremiumDialogFragment.newInstance(premiumDialogListenerInterface)
        CommonViewUtils.processShowDialogFragment(this, dialogFragment, premiumDialogFragmentTag)
    }

    fun notifyViewToDismissPremiumDialog() {
        // Does nothing when no premium dialog is currently attached.
        getPremiumDialogFragment()?.notifyViewToDismiss()
    }

    /**
     * The button and its two labels are hidden together; the matching show method restores the
     * same three views, so changes to one list belong in the other.
     */
    fun notifyViewToHidePurchaseUpgradePremiumButton() {
        findViewById<View>(R.id.purchaseUpgradePremiumButtonView).visibility = View.GONE
        findViewById<TextView>(R.id.purchaseUpgradePremiumUpperTextView).visibility = View.GONE
        findViewById<TextView>(R.id.purchaseUpgradePremiumBottomTextView).visibility = View.GONE
    }

    /**
     * Hides the restore button with its label; notifyViewToShowRestorePurchaseButton makes the
     * same pair visible again.
     */
    fun notifyViewToHideRestorePurchaseButton() {
        findViewById<View>(R.id.purchaseRestorePurchasesButtonView).visibility = View.GONE
        findViewById<TextView>(R.id.purchaseRestoreButtonTextView).visibility = View.GONE
    }

    fun notifyViewToShowPurchaseUpgradePremiumButton() {
        findViewById<View>(R.id.purchaseUpgradePremiumButtonView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.purchaseUpgradePremiumUpperTextView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.purchaseUpgradePremiumBottomTextView).visibility = View.VISIBLE
    }

    fun notifyViewToShowRestorePurchaseButton() {
        findViewById<View>(R.id.purchaseRestorePurchasesButtonView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.purchaseRestoreButtonTextView).visibility = View.VISIBLE
    }

    fun notifyViewToShowFacebookPage() {
        // Only the BIRTHDAY app type gets its own page; every other type, UNKNOWN included, opens
        // the general URL.
        val facebookURLStringResId =
            if (CommonConstants.appType == CommonConstants.AppType.BIRTHDAY)
                R.string.birthday_facebook_url
            else
                R.string.facebook_url
        val facebookIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(applicationContext.getString(facebookURLStringResId))
        }
        CommonViewUtils.processStartActivity(this, facebookIntent)
    }

    fun notifyViewToShowGalbetraPrivacyPolicy() {
        val galbetraPrivacyPolicyURLIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(applicationContext.getString(R.string.privacy_url))
        }
        CommonViewUtils.processStartActivity(this, galbetraPrivacyPolicyURLIntent)
    }

    fun notifyViewToStartSendFeedbackWithEmail() {
        // For example, SDK_INT 33 gives "OS Version: 33"; this and the device line go into the
        // email body.
        val osVersionString = String.format("OS Version: %s", Build.VERSION.SDK_INT)
        val deviceString = String.format("Device: %s %s", Build.MANUFACTURER, Build.MODEL)
        val feedbackEmailIntent =
            Intent(Intent.ACTION_SEND).apply {
                val feedbackEmail = applicationContext.getString(R.string.feedback_email)
                // Used as an expression, this when must cover every AppType, so adding a type will
                // not compile until it gets a subject here.
                val subjectStr = when (CommonConstants.appType) {
                    CommonConstants.AppType.UNKNOWN, CommonConstants.AppType.COUNTDOWN -> R.string.feedback_subject
                    CommonConstants.AppType.BIRTHDAY -> R.string.feedback_subject_birthday
                    CommonConstants.AppType.BABY -> R.string.feedback_subject_baby
                    CommonConstants.AppType.WEDDING -> R.string.feedback_subject_wedding
                }
                val subject = applicationContext.getString(subjectStr)
                putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                // The body opens with two blank lines so the user writes above the diagnostic
                // block of app version, device and OS lines.
                putExtra(
                    Intent.EXTRA_TEXT, "\n\nApp Version: 1.0.19" + "\n" +
                            deviceString + "\n" +
                            osVersionString
                )
                // This MIME type narrows the chooser to apps that handle email messages.
                type = "message/rfc822"
            }

        // Wrapping in a chooser makes the user pick an app each time instead of a saved default.
        val newChooser = Intent.createChooser(feedbackEmailIntent, "Send Email Using: ")
        CommonViewUtils.processStartActivity(this, newChooser)
    }

    fun notifyViewToShowOnPlayStore() {
        val countdownPlayStoreURI = Uri.parse(CommonConstants.COUNTDOWN_PLAYSTORE_URI)
        val likeOnPlayStoreIntent = Intent(Intent.ACTION_VIEW, countdownPlayStoreURI)
        // When no installed app can open the store URI, the tap does nothing and no error is
        // shown.
        if (likeOnPlayStoreIntent.resolveActivity(applicationContext.packageManager) != null) {
            CommonViewUtils.processStartActivity(this, likeOnPlayStoreIntent)
        }
    }

    fun notifyViewToShowShareAppChooser() {
        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, applicationContext.getString(R.string.share_subject))
            // The store URL is appended directly to the message with no separator, so the message
            // string has to supply its own trailing spacing.
            putExtra(Intent.EXTRA_TEXT, applicationContext.getString(R.string.share_message) + CommonConstants.COUNTDOWN_GOOGLEPLAY_URL)
        }
        // The share intent goes through a chooser, just as the feedback email does.
        CommonViewUtils.processStartActivity(this, Intent.createChooser(sendIntent, "Choose one"))
    }

    fun notifyViewToShowGalbetraSite() {
        // Follows the same path as the Facebook and privacy links, with no check that a handling
        // app exists.
        val galbetraWebsiteURLString = applicationContext.getString(R.string.website_url)
        val galbetraWebsiteIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(galbetraWebsiteURLString)
        }
        CommonViewUtils.processStartActivity(this, galbetraWebsiteIntent)
    }

    /**
     * Same resolve-then-launch pattern as the rating link, using the family organizer store URI.
     */
    fun notifyViewToShowFamilyOrganizerOnPlayStore() {
        val familyOrganizerReviewURI = Uri.parse(CommonConstants.FAMILY_ORGANIZER_PLAYSTORE_URI)
        val reviewFamilyOrganizerOnPlayStoreIntent = Intent(Intent.ACTION_VIEW, familyOrganizerReviewURI)
        if (reviewFamilyOrganizerOnPlayStoreIntent.resolveActivity(applicationContext.packageManager) != null) {
            CommonViewUtils.processStartActivity(this, reviewFamilyOrganizerOnPlayStoreIntent)
        }
    }

    /**
     * Same resolve-then-launch pattern, using the wedding planner store URI.
     */
    fun notifyViewToShowWeddingPlannerOnPlayStore() {
        val weddingPlannerReviewURI = Uri.parse(CommonConstants.WEDDING_PLANNER_PLAYSTORE_URI)
        val reviewWeddingPlannerOnPlayStoreIntent = Intent(Intent.ACTION_VIEW, weddingPlannerReviewURI)
        if (reviewWeddingPlannerOnPlayStoreIntent.resolveActivity(applicationContext.packageManager) != null) {
            CommonViewUtils.processStartActivity(this, reviewWeddingPlannerOnPlayStoreIntent)
        }
    }

    /**
     * Same resolve-then-launch pattern, using the pregnancy tracker store URI; a tap does nothing
     * when no app resolves it.
     */
    fun notifyViewToShowPregnancyTrackerOnPlayStore() {
        val pregnancyTrackerReviewURI = Uri.parse(CommonConstants.PREGNANCY_TRACKER_PLAYSTORE_URI)
        val reviewPregnancyTrackerOnPlayStoreIntent = Intent(Intent.ACTION_VIEW, pregnancyTrackerReviewURI)
        if (reviewPregnancyTrackerOnPlayStoreIntent.resolveActivity(applicationContext.packageManager) != null) {
            CommonViewUtils.processStartActivity(this, reviewPregnancyTrackerOnPlayStoreIntent)
        }
    }
}
