/*
 * Shows a vertical list of gallery entries and hands nearly every decision to
 * PhotosGalleryListPresenter, which calls back into the notifyView methods to push data, load
 * thumbnails, open an album or finish. onCreate must build the presenter before the list, the
 * Glide preloader and the close button are set up, because all of them call into it. Thumbnails
 * load through Glide with a MediaStoreSignature, so a media file whose type, modified date or
 * orientation changes gets a new cache key. Results from the album screen, camera and photo
 * library arrive in onActivityResult and go to the presenter, which ends the activity through a
 * finish method that copies the selection into the result Intent.
 */
package com.cg.android.countdownlibrary.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.signature.MediaStoreSignature
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.PhotosGalleryListRecyclerAdapter
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.glide.GlideRequests
import com.cg.android.countdownlibrary.models.ImageModel
import com.cg.android.countdownlibrary.models2.PhotosGalleryListDataInterface
import com.cg.android.countdownlibrary.presenters.PhotosGalleryListPresenter
import com.cg.android.countdownlibrary.utils.CommonViewUtils
import com.galbetra.familyorganizer.Managers.PermissionManager

class PhotosGalleryListActivity : AppCompatActivity() {

	lateinit var photosGalleryListLayoutManager: RecyclerView.LayoutManager
	lateinit var photosGalleryListRecyclerAdapter: PhotosGalleryListRecyclerAdapter
	lateinit var photosGalleryListPresenter: PhotosGalleryListPresenter

	companion object {
		/**
		 * Passed to RecyclerViewPreloader as how many items beyond the visible range it preloads
		 * while scrolling.
		 */
		const val MAX_GLIDE_PRELOAD_IMAGES = 5
		/**
		 * Request code for the album display activity; onActivityResult reads the two selection
		 * lists only for this code.
		 */
		val PICK_FROM_GALLERY_REQUEST_CODE = 1
	}

	var selectedPhotosGalleryListModelPosition: Int = 0
	/**
	 * Camera results bring no URI here, so onActivityResult hands this one to the presenter, and
	 * does nothing while it is null.
	 */
	var tempPhotoUri : Uri? = null
	/**
	 * Forwarded unchanged to the album display activity as an extra in its start Intent.
	 */
	var stockPhotosUriList = ArrayList<String>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		//Set theme
		when (CommonConstants.appType) {
			// setTheme runs before setContentView so the inflated views take the styled
			// attributes; COUNTDOWN and UNKNOWN fall to the else branch and keep the default
			// theme.
			CommonConstants.AppType.BIRTHDAY -> setTheme(R.style.PhotoTheme_NoActionBar_Birthday)
			CommonConstants.AppType.BABY -> setTheme(R.style.PhotoTheme_NoActionBar_Baby)
			CommonConstants.AppType.WEDDING -> setTheme(R.style.PhotoTheme_NoActionBar_Wedding)
			else -> {}
		}

		setContentView(R.layout.activity_photos_gallery_list)

		// Created before the list and Glide setup, since their callbacks read this lateinit field.
		photosGalleryListPresenter =
			PhotosGalleryListPresenter(
				this,
			)

		photosGalleryListPresenter.notifyPresenterOfOnCreate()

		// Initialize AUTHORITY
		AUTHORITY = packageName + ".export.provider"

		//inits
		initRecyclerView()
		setupGlide()
		initButton()
		// The when is used as a value and names every AppType case, so adding a case will not
		// compile until a colour is chosen here.
		findViewById<ConstraintLayout>(R.id.photosGalleryListToolBar).backgroundTintList =
			ContextCompat.getColorStateList(
				this, when (CommonConstants.appType) {
					CommonConstants.AppType.BIRTHDAY -> R.color.styleBirthday
					CommonConstants.AppType.BABY -> R.color.styleBaby
					CommonConstants.AppType.WEDDING -> R.color.styleWedding
					CommonConstants.AppType.COUNTDOWN -> R.color.styleWatermelon
					CommonConstants.AppType.UNKNOWN -> android.R.color.white
				}
			)
	}

	override fun onResume() {
		super.onResume()
		photosGalleryListPresenter.notifyPresenterOfOnResume()
	}


	private fun initRecyclerView() {
		photosGalleryListRecyclerAdapter = PhotosGalleryListRecyclerAdapter(
			this,
		)
		// Vertical and not reversed, so position 0 is at the top.
		photosGalleryListLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
		findViewById<RecyclerView>(R.id.photosGalleryListRecyclerView)
			.apply {
				adapter = photosGalleryListRecyclerAdapter
				layoutManager = photosGalleryListLayoutManager
			}
	}

	//Init button
	public fun initButton() {
		//Back button will act as done
		CommonViewUtils.Companion.notifyViewToIncreaseTouchableAreaOfCloseImageView(
			this,
			findViewById(R.id.photosGalleryListCloseImageView)
		)
		// The close button acts as done; the presenter decides whether and how the activity
		// finishes.
		findViewById<ImageView>(R.id.photosGalleryListCloseImageView).setOnClickListener {
			photosGalleryListPresenter.notifyPresenterOfDoneOnClick()
		}
	}

	private fun setupGlide() {
		//Init glide
		val requests: GlideRequests = GlideApp.with(this)

		// Glide skips preloading any item whose size comes back null, so items are preloaded only
		// after the adapter knows its thumbnail size.
		val preloadSizeProvider =
			object : ListPreloader.PreloadSizeProvider<ImageModel> {
				override fun getPreloadSize(
					imageModel: ImageModel,
					adapterPosition: Int,
					perItemPosition: Int
				): IntArray? {
					return photosGalleryListPresenter.notifyPresenterToGetPreloadSizeForImageModel(
						imageModel
					)
				}
			}

		val preloadModelProvider =
			object : ListPreloader.PreloadModelProvider<ImageModel> {
				override fun getPreloadItems(position: Int): List<ImageModel> {
					return photosGalleryListPresenter.notifyPresenterToGetPreloadItemsForPosition(
						position
					)
				}

				override fun getPreloadRequestBuilder(imageModel: ImageModel): RequestBuilder<*>? {
					return photosGalleryListPresenter.notifyPresenterOfGetPreloadRequestBuilderForImageModel(
						imageModel
					)
				}
			}

		val preloader: RecyclerViewPreloader<ImageModel> =
			RecyclerViewPreloader(
				requests,
				preloadModelProvider,
				preloadSizeProvider,
				MAX_GLIDE_PRELOAD_IMAGES
			)

		// The preloader only reacts to scroll events, so nothing is preloaded until the list first
		// scrolls.
		findViewById<RecyclerView>(R.id.photosGalleryListRecyclerView).addOnScrollListener(preloader)
	}

	//Update and notify recycle adapter
	fun notifyViewOfUpdateAdapterDataSet(dataList: List<PhotosGalleryListDataInterface>) {
		photosGalleryListRecyclerAdapter.photosGalleryListDataList =
			dataList
		// Replaces the whole list and rebinds every row, without item animations.
		photosGalleryListRecyclerAdapter.notifyDataSetChanged()
	}

	//Update and start photos innerAlbum activity
	fun notifyViewToStartPhotosInnerAlbumActivity(galleryModelId: String) {
		val intent = Intent(
			this,
			PhotosGalleryDisplayActivity::class.java
		)
		intent.putExtra(
			CommonConstants.SELECTED_GALLERY_MODEL_ID,
			galleryModelId
		)
		intent.putExtra(CommonConstants.STOCK_PHOTOS_URI_LIST, stockPhotosUriList)

		// Started with PICK_FROM_GALLERY_REQUEST_CODE so the album screen's answer comes back
		// through onActivityResult.
		CommonViewUtils.Companion.processStartActivity(
			this,
			intent,
			PICK_FROM_GALLERY_REQUEST_CODE
		)
	}

	//Update and finish activity
	fun notifyViewOfFinishActivity() {
		finish()
	}

	//Update and load glide
	fun notifyViewToLoadModelIntoView(imageModel: ImageModel, imageView: ImageView) {
		// Cache key from the file's type, modified date and orientation, so an edited photo is
		// reloaded instead of served stale.
		val signature = MediaStoreSignature(
			imageModel.mimeType,
			imageModel.dateModified,
			imageModel.orientation,
		)
		GlideApp.with(this).load(imageModel).signature(signature).into(imageView)
	}

	//Update and notify recycle adapter for image size
	fun notifyViewToGetImageSize(): IntArray? {
		val ret = photosGalleryListRecyclerAdapter.imageViewSize
		// A -1 first entry marks an image view that has not been measured; for example [-1, -1]
		// gives null, while [240, 240] is returned as it is.
		return if (ret[0] != -1) ret else null
	}

	//Glide preload
	fun notifyViewToGetPreloadRequestBuilder(imageModel: ImageModel): RequestBuilder<*> {
		val signature = MediaStoreSignature(
			imageModel.mimeType,
			imageModel.dateModified,
			imageModel.orientation,
		)
		// Keyed by the same signature as the displayed load, with a centre crop added.
		return GlideApp.with(this)
			.load(imageModel)
			.signature(signature)
			.centerCrop()
	}

	//Get item at specific position
	fun notifyViewToGetItemAtPosition(position: Int): PhotosGalleryListDataInterface? {
		// Gives null for an out-of-range position instead of throwing.
		return photosGalleryListRecyclerAdapter.photosGalleryListDataList.getOrNull(position)
	}

	override fun onActivityResult(
		requestCode: Int,
		resultCode: Int,
		data: Intent?
	) {
		super.onActivityResult(requestCode, resultCode, data)

		// choose multiple images
		if (requestCode == PICK_FROM_GALLERY_REQUEST_CODE
			&& resultCode == Activity.RESULT_OK
			&& data != null
		) {
			val selectedImageModelIdList =
				data.getStringArrayListExtra(
					CommonConstants.SELECTED_IMAGE_MODEL_ID_LIST_KEY,
				)

			val selectedStockPhotoUriList =
				data.getStringArrayListExtra(
					CommonConstants.SELECTED_STOCK_PHOTOS_URI_LIST_KEY,
				)


			// When both lists are present only the image model ids are forwarded; the stock URI
			// list is used only if no id list came back.
			if (selectedImageModelIdList != null) {
				photosGalleryListPresenter.notifyPresenterOfSelectedImageModelIdList(
					selectedImageModelIdList,
				)

			} else if (selectedStockPhotoUriList != null) {
				photosGalleryListPresenter.notifyPresenterOfSelectedStockPhotoUriList(
					selectedStockPhotoUriList,
				)
			}
		}

		// Handle camera photo result
		if (requestCode == PermissionManager.REQUEST_CODE_FOR_CAMERA
			&& resultCode == Activity.RESULT_OK
		) {
			tempPhotoUri?.let { uri ->
				photosGalleryListPresenter.notifyPresenterOfPhotoReceived(uri)
			}
		}

		// Handle gallery photo result
		if (requestCode == PermissionManager.REQUEST_CODE_FOR_GALLERY
			&& resultCode == Activity.RESULT_OK
			&& data != null
		) {
			// The library picker returns the chosen photo's URI as the result Intent's data; a
			// result without it is ignored.
			data.data?.let { uri ->
				photosGalleryListPresenter.notifyPresenterOfPhotoReceived(uri)
			}
		}
	}

	// Handle permission result
	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		when (requestCode) {
			PermissionManager.REQUEST_CODE_FOR_CAMERA -> {
				// An interrupted permission request gives empty arrays, hence the size check; only
				// the first result is read, and a denial does nothing.
				if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					photosGalleryListPresenter.notifyPresenterOfCameraPermissionGranted()
				}
			}

			PermissionManager.PERMISSION_REQUEST_CODE_READ_GALLERY -> {
				if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					photosGalleryListPresenter.notifyPresenterOfPhotoLibraryPermissionGranted()
				}
			}
		}
	}

	/**
	 * Set in onCreate to the package name plus ".export.provider", for example
	 * "com.example.app.export.provider"; it stays empty until then.
	 */
	var AUTHORITY : String = ""


	fun notifyViewOfFinishActivityWithLibraryOrCameraPhoto(uri: Uri) {
		// Writes into the Intent that launched this activity and returns it, so any extras the
		// caller sent are echoed back along with the URI string.
		intent.putExtra(CommonConstants.SELECTED_IMAGE_URI, uri.toString())
		setResult(RESULT_OK, intent)
		finish()
	}

	/**
	 * The ids go back under the same key the album screen used, so a caller reads them the way
	 * onActivityResult does here.
	 */
	fun notifyViewOfFinishActivityWithSelectedImageModelIdList(selectedImageModelIdList: ArrayList<String>) {
		intent.putExtra(
			CommonConstants.SELECTED_IMAGE_MODEL_ID_LIST_KEY,
			selectedImageModelIdList
		)
		setResult(RESULT_OK, intent)
		finish()
	}

	/**
	 * Mirrors the id list path under the stock URI key; the result is again the launching Intent
	 * with this extra added.
	 */
	fun notifyViewOfFinishActivityWithSelectedStockPhotoUriList(selectedStockPhotoUriList: ArrayList<String>) {
		intent.putExtra(
			CommonConstants.SELECTED_STOCK_PHOTOS_URI_LIST_KEY,
			selectedStockPhotoUriList
		)
		setResult(RESULT_OK, intent)
		finish()
	}
}
