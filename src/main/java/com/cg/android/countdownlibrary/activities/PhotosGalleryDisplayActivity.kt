/*
 * Shows a grid of photos for the user to pick and returns the picks to the screen that launched
 * it. The activity is a passive view for PhotosGalleryDisplayPresenter. Lifecycle events, button
 * clicks, Glide preload queries, ad callbacks and dialog OK clicks are forwarded to the presenter.
 * The presenter drives the screen back through the notifyView* methods, which update the adapter,
 * show dialogs or ads, or finish with a result. Interstitial ad state lives in fields here that
 * the presenter reads and sets through getters and setters.
 */
package com.cg.android.countdownlibrary.activities

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.signature.MediaStoreSignature
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.PhotosGalleryDisplayRecyclerAdapter
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.models.GalleryModel
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryDisplayModel
import com.cg.android.countdownlibrary.presenters.PhotosGalleryDisplayPresenter
import com.cg.android.countdownlibrary.utils.CommonAdsViewUtils
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class PhotosGalleryDisplayActivity : AppCompatActivity() {

    /**
     * These are assigned in onCreate and initRecyclerView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var photosGalleryDisplayRecyclerAdapter: PhotosGalleryDisplayRecyclerAdapter
    lateinit var photosGalleryDisplayLayoutManager: GridLayoutManager
    lateinit var photosGalleryDisplayPresenter: PhotosGalleryDisplayPresenter

    var stockPhotosUriList: ArrayList<String> = ArrayList()
    var selectedImageModelIdList: ArrayList<String> = ArrayList()
    var selectedStockPhotoUriList: ArrayList<String> = ArrayList()
    var galleryModel: GalleryModel = GalleryModel()
    var galleryModelId: String = ""
    var maxCount: Int = 0
    var downloadCounter: Int = 0
    var isSelecting: Boolean = false
    var downloadErrorDialogShow: Boolean = false

    companion object {
        /**
         * This is passed to RecyclerViewPreloader as the number of items Glide loads ahead of the
         * scroll position.
         */
        const val MAX_GLIDE_PRELOAD_IMAGES = 5
    }

    /**
     * interstitialAdIsLoading blocks a second load request while one is in flight. interstitialAd
     * is non-null only between a successful load and the ad being dismissed or failing to show.
     */
    var interstitialAdIsLoading: Boolean = false
    var interstitialAd: InterstitialAd? = null
    /**
     * This is only stored and returned here; the presenter sets and reads it through the two
     * accessors at the end of the class.
     */
    var isWaitingForInterstitialAd: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme must be set before setContentView so the inflated views pick it up; COUNTDOWN
        // and UNKNOWN keep the theme the activity already has.
        when (CommonConstants.appType) {
            CommonConstants.AppType.BIRTHDAY -> setTheme(R.style.PhotoTheme_NoActionBar_Birthday)
            CommonConstants.AppType.BABY -> setTheme(R.style.PhotoTheme_NoActionBar_Baby)
            CommonConstants.AppType.WEDDING -> setTheme(R.style.PhotoTheme_NoActionBar_Wedding)
            else -> {
            }
        }

        setContentView(R.layout.activity_photos_gallery_display)

        // The presenter is created before the init calls because the click listeners, Glide
        // providers and ad callbacks all call into it.
        photosGalleryDisplayPresenter = PhotosGalleryDisplayPresenter(this)

        // This runs before initRecyclerView, so the adapter field is not yet assigned during this
        // call and any view method that touches the adapter would throw here.
        photosGalleryDisplayPresenter.notifyPresenterOfOnCreate()

        initRecyclerView()
        initButton()
        // This must follow initRecyclerView because it attaches a scroll listener to the same
        // RecyclerView.
        setupGlide()
        setupAds()

        // The when is exhaustive over AppType, so it needs no else branch and always yields a
        // tint.
        findViewById<ConstraintLayout>(R.id.photosGalleryDisplayToolBar)
            .backgroundTintList =
                when(CommonConstants.appType) {
                    CommonConstants.AppType.BIRTHDAY -> ContextCompat.getColorStateList(
                        this,
                        R.color.styleBirthday
                    )
                    CommonConstants.AppType.BABY -> ContextCompat.getColorStateList(
                        this,
                        R.color.styleBaby
                    )
                    CommonConstants.AppType.WEDDING -> ContextCompat.getColorStateList(
                        this,
                        R.color.styleWedding
                    )
                    CommonConstants.AppType.COUNTDOWN ->
                        ContextCompat.getColorStateList(this, R.color.styleWatermelon)
                    CommonConstants.AppType.UNKNOWN -> ContextCompat.getColorStateList(
                        this,
                        android.R.color.white
                    )
                }
    }

    override fun onResume() {
        super.onResume()

        photosGalleryDisplayPresenter.notifyPresenterOfOnResume()
    }

    override fun onStart() {
        super.onStart()

        photosGalleryDisplayPresenter.notifyPresenterOfOnStart()
    }

    fun initRecyclerView() {
        photosGalleryDisplayRecyclerAdapter = PhotosGalleryDisplayRecyclerAdapter(this)

        // The grid takes its column count from CommonConstants, so the cell width depends on that
        // span count and the screen width.
        photosGalleryDisplayLayoutManager = GridLayoutManager(
            this,
            CommonConstants.PHOTO_GALLERY_DISPLAY_SPAN_COUNT
        )

        findViewById<RecyclerView>(R.id.photosGalleryDisplayRecyclerView)
            .adapter = photosGalleryDisplayRecyclerAdapter

        findViewById<RecyclerView>(R.id.photosGalleryDisplayRecyclerView)
            .layoutManager = photosGalleryDisplayLayoutManager
    }

    fun initButton() {
        findViewById<ConstraintLayout>(R.id.photosGalleryDisplayBackConstraintLayout)
            .setOnClickListener {
                photosGalleryDisplayPresenter.notifyPresenterOfBackPressed()
            }

        findViewById<TextView>(R.id.photosGalleryDisplayDoneTextView)
            .setOnClickListener {
                photosGalleryDisplayPresenter.notifyPresenterOfDonePressed()
            }
    }

    /**
     * RecyclerViewPreloader listens to scrolling and, for positions ahead of the visible ones,
     * asks the model provider for items, the size provider for a target size, and the model
     * provider again for a request. It then starts those loads. All three answers come from the
     * presenter.
     */
    private fun setupGlide() {
        val glideRequests = GlideApp.with(this)
        val sizeProvider =
            object : ListPreloader.PreloadSizeProvider<ImageModel> {
                // A null return makes Glide skip preloading that item, which happens before the
                // adapter has measured a cell.
                override fun getPreloadSize(
                    item: ImageModel, adapterPosition: Int,
                    perItemPosition: Int
                ): IntArray? {
                    return photosGalleryDisplayPresenter
                        .notifyPresenterToGetPreloadSizeForImageModel(item)
                }
            }
        val modelProvider =
            object : ListPreloader.PreloadModelProvider<ImageModel> {
                override fun getPreloadItems(position: Int): List<ImageModel> {
                    return photosGalleryDisplayPresenter
                        .notifyPresenterToGetPreloadItemsForPosition(position)
                }

                // A null builder also makes Glide skip the item.
                override fun getPreloadRequestBuilder(item: ImageModel): RequestBuilder<*>? {
                    return photosGalleryDisplayPresenter.
                    notifyPresenterOfGetPreloadRequestBuilderForImageModel(item)
                }
            }

        val preloader = RecyclerViewPreloader(
            glideRequests, modelProvider,
            sizeProvider, MAX_GLIDE_PRELOAD_IMAGES
        )

        val photosGalleryDisplayRecyclerView: RecyclerView =
            findViewById(R.id.photosGalleryDisplayRecyclerView)

        photosGalleryDisplayRecyclerView.addOnScrollListener(preloader)
    }

    /**
     * The guard stops duplicate requests while a load is in flight or an ad is still unshown. Both
     * callbacks clear the loading flag, so a later call can retry after a failure.
     */
    fun setupAds() {
        if (!interstitialAdIsLoading && interstitialAd == null) {
            interstitialAdIsLoading = true
            CommonAdsViewUtils.setupInterstitialAd(this,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        interstitialAd = null
                        interstitialAdIsLoading = false
                        photosGalleryDisplayPresenter.notifyPresenterOfOnAdFailedToLoad()
                    }

                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        interstitialAdIsLoading = false
                        photosGalleryDisplayPresenter.notifyPresenterOfOnAdLoaded()
                    }
                })
        }
    }

    fun notifyViewOfFinishWithoutSelections() {
        this.finish()
    }

    /**
     * The list is written into the activity's own launching intent, which is handed back as the
     * result. The caller reads it under SELECTED_IMAGE_MODEL_ID_LIST_KEY.
     */
    fun notifyViewOfFinishWithSelectedImageModelIdList(selectedImageModelIdList: ArrayList<String>) {
        this.intent.putExtra(
            CommonConstants.SELECTED_IMAGE_MODEL_ID_LIST_KEY,
            selectedImageModelIdList
        )
        this.setResult(Activity.RESULT_OK, this.intent)
        this.finish()
    }

    /**
     * This is the same result path as the ID list but uses a different key, so the caller can tell
     * stock photo URIs apart from gallery image IDs.
     */
    fun notifyViewOfFinishWithSelectedStockPhotoUriList(selectedStockPhotoUriList: ArrayList<String>) {
        this.intent.putExtra(
            CommonConstants.SELECTED_STOCK_PHOTOS_URI_LIST_KEY,
            selectedStockPhotoUriList
        )
        this.setResult(Activity.RESULT_OK, this.intent)
        this.finish()
    }

    /**
     * The adapter's list is replaced and fully redrawn; no item-level change animations run.
     */
    fun notifyViewOfUpdatePhotosInnerAlbumAdapterDataSet(
        photosGalleryDisplayModelList: ArrayList<PhotosGalleryDisplayModel>
    ) {
        photosGalleryDisplayRecyclerAdapter.photosGalleryDisplayModelList =
            photosGalleryDisplayModelList
        photosGalleryDisplayRecyclerAdapter.notifyDataSetChanged()
    }

    /**
     * This throws IndexOutOfBoundsException when position is outside the adapter's current list.
     */
    fun notifyViewToGetItemAtPosition(position: Int): PhotosGalleryDisplayModel {
        return photosGalleryDisplayRecyclerAdapter.photosGalleryDisplayModelList[position]
    }

    fun notifyAdapterOfDataSetChanged() {
        photosGalleryDisplayRecyclerAdapter.notifyDataSetChanged()
    }

    fun notifyViewToGetPhotosGalleryDisplayModelList(): ArrayList<PhotosGalleryDisplayModel> {
        return photosGalleryDisplayRecyclerAdapter.photosGalleryDisplayModelList
    }

    /**
     * The dialog is not cancelable, so only OK closes it and the presenter always hears about the
     * close. Showing is skipped while the activity is finishing, because its window may already be
     * going away.
     */
    fun notifyViewToShowMaxSelectionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Max photos selected")
        builder.setMessage("Please select up to 5 photos at once")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, _ ->
            photosGalleryDisplayPresenter.notifyPresenterOfMaxCountDialogOKOnClick()
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        if (!this.isFinishing) alertDialog.show()
    }

    /**
     * A -1 in the first slot marks a size the adapter has not measured yet. For example, [-1, -1]
     * yields null, so the preload is skipped, while [240, 240] is returned as is.
     */
    fun notifyViewToGetImageSize(): IntArray? {
        val imageViewSize = photosGalleryDisplayRecyclerAdapter.imageViewSize
        return if (imageViewSize[0] != -1) {
            imageViewSize
        } else {
            null
        }
    }

    /**
     * MediaStoreSignature keys Glide's cache on mime type, modification date and orientation, so
     * an edited or rotated photo does not reuse a stale cached image. Glide reuses a preload only
     * when the display request matches it in model, signature, size and transformations.
     */
    fun notifyViewToGetPreloadRequestBuilder(imageModel: ImageModel): RequestBuilder<*> {
        val signature = MediaStoreSignature(
            imageModel.mimeType,
            imageModel.dateModified,
            imageModel.orientation
        )


        return GlideApp.with(this).load(imageModel).signature(signature)
            .centerCrop()
    }

    fun notifyViewToEnableLoadingDim() {
        CommonViewUtils.notifyViewToEnablePhotosGalleryDisplayLoadingDim(this)
    }

    fun notifyViewToDisableLoadingDim() {
        CommonViewUtils.notifyViewToDisablePhotosGalleryDisplayLoadingDim(this)
    }

    /**
     * This follows the same non-cancelable, finish-guarded pattern as the max selection dialog,
     * reporting OK to the presenter.
     */
    fun notifyViewToShowDownloadErrorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Error")
        builder.setMessage("Failed to download")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, _ ->
            photosGalleryDisplayPresenter.notifyPresenterOfDownloadErrorDialogOKOnClick()
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        if (!this.isFinishing) alertDialog.show()
    }

    /**
     * This uses the same pattern again, with its own presenter callback on OK.
     */
    fun notifyViewToShowSelectPhotoDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Select Photo")
        builder.setMessage("Please select at least one photo")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, _ ->
            photosGalleryDisplayPresenter.notifyPresenterOfSelectPhotoDialogOKOnClick()
            dialog.dismiss()
        }

        val alertDialog = builder.create()
        if (!this.isFinishing) alertDialog.show()
    }

    /**
     * The callback is installed before show so the dismissal is caught. Both dismissal and failure
     * to show drop the ad reference, since a loaded interstitial is shown once. Only dismissal
     * notifies the presenter. When no ad is loaded, nothing happens.
     */
    fun notifyViewToShowInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd!!.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        interstitialAd = null
                        photosGalleryDisplayPresenter.notifyPresenterOfInterstitialOnAdClosed()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                    }

                    override fun onAdShowedFullScreenContent() {
                    }

                    override fun onAdImpression() {
                    }
                }

            interstitialAd!!.show(this)
        }
    }

    /**
     * This goes through setupAds, so no request starts while one is loading or an unshown ad is
     * still held.
     */
    fun notifyViewToLoadNextInterstitialAd() {
        setupAds()
    }

    fun notifyViewToGetIsInterstitialAdLoading(): Boolean {
        return interstitialAdIsLoading
    }

    /**
     * True means an ad is loaded and ready for notifyViewToShowInterstitialAd.
     */
    fun notifyViewToGetIsInterstitialAdLoaded(): Boolean {
        return interstitialAd != null
    }

    fun notifyViewToSetIsWaitingForInterstitialAd(isWaitingForInterstitialAd: Boolean) {
        this.isWaitingForInterstitialAd = isWaitingForInterstitialAd
    }

    fun notifyViewToGetIsWaitingForInterstitialAd(): Boolean {
        return isWaitingForInterstitialAd
    }
}
