package com.cg.android.countdownlibrary.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.CustomHorizontalLinearLayoutManager
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.MainRecyclerAdapter
import com.cg.android.countdownlibrary.glide.GlideApp
import com.cg.android.countdownlibrary.models2.MainBackgroundModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.models2.MainImageModel

// Helpers that fetch fonts, find and update the main countdown list items, and handle
// drag-and-drop and position queries on those items.
class CommonViewUtils {

    companion object {

        /**
         * Maps a FontName ordinal to its bundled font resource; any ordinal that matches no entry,
         * including negatives, falls back to Futura Medium. Ordinals shift if FontName entries are
         * reordered, so stored ordinals would then select different fonts.
         */
        fun notifyViewToGetFontTypefaceFromOrdinal(context: Context, fontOrdinal: Int): Typeface? {
            return when {
                fontOrdinal == CommonConstants.FontName.FUTURA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.futura_medium)
                }
                fontOrdinal == CommonConstants.FontName.QUICKSAND.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.quicksand_regular)
                }
                fontOrdinal == CommonConstants.FontName.REENIEBEANIE.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.reeniebeanie)
                }
                fontOrdinal == CommonConstants.FontName.ROBOTO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.roboto_regular)
                }
                fontOrdinal == CommonConstants.FontName.SACRAMENTO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.sacramento_regular)
                }
                fontOrdinal == CommonConstants.FontName.BAHIANITA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.bahianita_regular)
                }
                fontOrdinal == CommonConstants.FontName.BALOO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.baloo_regular)
                }
                fontOrdinal == CommonConstants.FontName.BARRIECITO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.barriecito_regular)
                }
                fontOrdinal == CommonConstants.FontName.CHARM_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.charm_bold)
                }
                fontOrdinal == CommonConstants.FontName.CHARM_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.charm_regular)
                }
                fontOrdinal == CommonConstants.FontName.CORBEL_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.corbel_italic)
                }
                fontOrdinal == CommonConstants.FontName.DANCINGSCRIPT_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.dancingscript_bold)
                }
                fontOrdinal == CommonConstants.FontName.DANCINGSCRIPT_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.dancingscript_regular)
                }
                fontOrdinal == CommonConstants.FontName.FRECKLEFACE.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.freckleface_regular)
                }
                fontOrdinal == CommonConstants.FontName.FREDERICKATHEGREAT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.frederickathegreat_regular)
                }
                fontOrdinal == CommonConstants.FontName.Gill_SANS_MT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.gill_sans_mt)
                }
                fontOrdinal == CommonConstants.FontName.GILL_SANS_MT_BOLD_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.gill_sans_mt_bold_italic)
                }
                fontOrdinal == CommonConstants.FontName.MALI_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.mali_bold)
                }
                fontOrdinal == CommonConstants.FontName.MALI_EXTRALIGHT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.mali_extralight)
                }
                fontOrdinal == CommonConstants.FontName.MALI_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.mali_regular)
                }
                fontOrdinal == CommonConstants.FontName.MYRIAD_WEB_PRO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.myriad_web_pro)
                }
                fontOrdinal == CommonConstants.FontName.MYRIAD_WEB_PRO_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.myriad_web_pro_italic)
                }
                fontOrdinal == CommonConstants.FontName.PACIFICO.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.pacifico_regular)
                }
                fontOrdinal == CommonConstants.FontName.PERPETUA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.perpetua)
                }
                fontOrdinal == CommonConstants.FontName.PERPETUA_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.perpetua_bold)
                }
                fontOrdinal == CommonConstants.FontName.PERPETUA_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.perpetua_italic)
                }
                fontOrdinal == CommonConstants.FontName.PETITFORMALSCRIPT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.petitformalscript_regular)
                }
                fontOrdinal == CommonConstants.FontName.POPPINS_LIGHT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.poppins_light)
                }
                fontOrdinal == CommonConstants.FontName.POPPINS_REGULAR.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.poppins_regular)
                }
                fontOrdinal == CommonConstants.FontName.POPPINS_THIN.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.poppins_thin)
                }
                fontOrdinal == CommonConstants.FontName.SNELL_ROUNDHAND_BLACK_SCRIPT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.snell_roundhand_black_script)
                }
                fontOrdinal == CommonConstants.FontName.SNELL_ROUNDHAND_BOLD_SCRIPT.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.snell_roundhand_bold_script)
                }
                fontOrdinal == CommonConstants.FontName.SRIRACHA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.sriracha_regular)
                }
                fontOrdinal == CommonConstants.FontName.TREBUCHET_MS.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.trebuchet_ms)
                }
                fontOrdinal == CommonConstants.FontName.TREBUCHET_MS_BOLD.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.trebuchet_ms_bold)
                }
                fontOrdinal == CommonConstants.FontName.TREBUCHET_MS_ITALIC.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.trebuchet_ms_italic)
                }
                fontOrdinal == CommonConstants.FontName.VARELA.ordinal -> {
                    ResourcesCompat.getFont(context, R.font.varela_regular)
                }
                else -> {
                    // defaults
                    ResourcesCompat.getFont(context, R.font.futura_medium)
                }
            }
        }

        /**
         * Returns every FontName with its typeface at the same index, so the two collections can
         * be read in parallel; an entry is null wherever ResourcesCompat.getFont returns null.
         */
        fun notifyViewToGetFontNameAndTypeface(context: Context): Pair<Array<CommonConstants.FontName>, ArrayList<Typeface?>> {
            val fontName = CommonConstants.FontName.values()
            val fontList = ArrayList<Typeface?>()
            fontName.forEach {
                fontList.add(notifyViewToGetFontTypefaceFromOrdinal(context, it.ordinal))
            }

            return Pair(fontName, fontList)
        }

        fun notifyViewToUpdatePreviewBackgroundPhoto(activity: Activity, mainImageModel: MainImageModel) {
            val previewImageView = activity.findViewById<ImageView>(R.id.previewImageView)
            val currentImageModel = mainImageModel.imageModel

            //if imageModel is from stockPhoto, load from Resource
            if (currentImageModel.stockPhotoName != "") {
                // Stock photos are looked up by drawable name at run time; an unknown name gives
                // 0, which Glide then fails to load.
                val resourceId = activity.resources.getIdentifier(currentImageModel.stockPhotoName, "drawable", activity.packageName)

                // The application context is used, so the load is not tied to the activity
                // lifecycle.
                GlideApp.with(activity.applicationContext)
                    .load(resourceId)
                    .into(previewImageView)
            }
            else { //otherwise load the image model, falling back to its bitmap

                // The image model is loaded first, and only if that load fails does Glide fall
                // back to the stored bitmap.
                GlideApp.with(activity.applicationContext)
                    .load(currentImageModel)
                    .error(GlideApp.with(activity.applicationContext).load(currentImageModel.bitmap))
                    .into(previewImageView)
            }

        }

        fun notifyViewToGetCurrentRecyclerViewOutterAndInnerItem(mainRecyclerView: RecyclerView,
                                                                 mainLinearLayoutManager: CustomHorizontalLinearLayoutManager,
                                                                 mainRecyclerAdapter: MainRecyclerAdapter
        ) : Pair<MainCountdownModel?, ArrayList<MainBackgroundModel>?> {
            // No range check here: when no item is fully visible the position is -1, so getOrNull
            // and the view holder lookup both give null and each half of the pair may be null
            // independently.
            val mainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            val mainCountdownViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?

            val mainCountdownModel : MainCountdownModel? = mainRecyclerAdapter.mainCountdownModelList.getOrNull(mainCountdownItemPosition)
            // The background list comes from the bound inner adapter, not from the model, so it is
            // null whenever the row has no view holder, even if the model exists.
            val mainBackgroundModelList : ArrayList<MainBackgroundModel>? = mainCountdownViewHolder?.mainInnerRecyclerAdapter?.mainBackgoundModelList

            return Pair(mainCountdownModel, mainBackgroundModelList)
        }


        fun notifyViewOfMainInnerRecyclerAdapterItemRangeChanged(mainLinearLayoutManager : CustomHorizontalLinearLayoutManager,
                                                                 mainRecyclerAdapter: MainRecyclerAdapter,
                                                                 mainRecyclerView: RecyclerView,
                                                                 mainBackgroundModelList : ArrayList<MainBackgroundModel>
        ) {
            val currentMainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()
            // findFirstCompletelyVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when no
            // item is fully visible, so the range check skips the update during scrolling as well
            // as for an out-of-range index.
            if (currentMainCountdownItemPosition >= 0 && currentMainCountdownItemPosition < mainRecyclerAdapter.mainCountdownModelList.size) {
                val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(currentMainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?
                currentMainRecyclerViewHolder?.let {
                    //update original mainCountdownModel
                    mainRecyclerAdapter.mainCountdownModelList[currentMainCountdownItemPosition].mainBackgroundModelList = mainBackgroundModelList

                    //update mainInnerRecyclerAdapter
                    it.mainInnerRecyclerAdapter.notifyItemRangeChanged(0, mainBackgroundModelList.size)
                }
            }

        }

        // returns widthInPx and heightInPx
        fun notifyViewToGetMainInnerRecyclerImageSize(mainLinearLayoutManager: CustomHorizontalLinearLayoutManager, mainRecyclerAdapter: MainRecyclerAdapter, mainRecyclerView: RecyclerView) : IntArray? {
            val currentMainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()

            if (currentMainCountdownItemPosition >= 0 && currentMainCountdownItemPosition < mainRecyclerAdapter.mainCountdownModelList.size) {
                val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(currentMainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?

                currentMainRecyclerViewHolder?.let {
                    val widthInPxAndHeightInPxArray = it.mainInnerRecyclerAdapter.imageViewSize

                    // An imageViewSize whose first entry is -1 counts as "not measured yet" and
                    // yields null, so callers never get a placeholder size.
                    if (widthInPxAndHeightInPxArray[0] != -1) {
                        return widthInPxAndHeightInPxArray
                    }
                }
            }

            return null
        }

        fun notifyViewToGetMainInnerRecyclerItemAtPosition(mainLinearLayoutManager: CustomHorizontalLinearLayoutManager, mainRecyclerAdapter: MainRecyclerAdapter, mainRecyclerView: RecyclerView, mainBackgoundModelPosition: Int) : MainBackgroundModel? {
            val currentMainCountdownItemPosition = mainLinearLayoutManager.findFirstCompletelyVisibleItemPosition()

            if (currentMainCountdownItemPosition >= 0 && currentMainCountdownItemPosition < mainRecyclerAdapter.mainCountdownModelList.size) {
                val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(currentMainCountdownItemPosition) as? MainRecyclerAdapter.ViewHolder?

                currentMainRecyclerViewHolder?.let {
                    // Returns null either when the current row is not bound or when
                    // mainBackgoundModelPosition is outside the inner list.
                    return it.mainInnerRecyclerAdapter.mainBackgoundModelList.getOrNull(mainBackgoundModelPosition)
                }
            }

            return null
        }

        // region main countdown drag and drop

        fun notifyViewToStartMainCountdownDragAndDrop(activity: Activity, mainCountdownPosition: Int, x: Float, y: Float) {
            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            // Only a currently bound view holder can be dragged; for an off-screen or invalid
            // position the call does nothing.
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?

            currentMainRecyclerViewHolder?.let {
                // drag and drop the unit and phrase layout
                processStartDragAndDrop(it.unitAndPhraseConstraintLayout, x, y)
            }
        }

        fun processStartDragAndDrop(unitAndPhraseConstraintLayout: View, x: Float, y: Float) {

            val viewTag = unitAndPhraseConstraintLayout.id.toString()
            // The shadow keeps the layout's default size but moves the touch point to (x, y), so
            // the shadow stays under the finger at the same spot where the drag started; x and y
            // are truncated to whole pixels.
            val dragShadowBuilder = object : View.DragShadowBuilder(unitAndPhraseConstraintLayout) {
                override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
                    super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
                    // keep the shadow anchored at the touch point
                    outShadowTouchPoint.set(x.toInt(), y.toInt())
                }
            }

            // The clip data carries only the layout's view id as plain text, and the same string
            // serves as the clip label.
            val item = ClipData.Item(viewTag as CharSequence)
            val data = ClipData(viewTag as CharSequence, arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), item)

            // The source view is hidden while its shadow is dragged, so only the shadow appears to
            // move; processResetFromDragAndDrop must run afterwards to restore alpha 1, or the
            // layout stays invisible.
            unitAndPhraseConstraintLayout.alpha = 0.0f

            //start dragging the view
            unitAndPhraseConstraintLayout.startDragAndDrop(data, dragShadowBuilder, null, View.DRAG_FLAG_OPAQUE)
        }

        fun notifyViewToResetMainCountdownFromDragAndDrop(activity: Activity, mainCountdownPosition: Int) {
            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?

            currentMainRecyclerViewHolder?.let {
                processResetFromDragAndDrop(it.unitAndPhraseConstraintLayout)
            }
        }

        fun processResetFromDragAndDrop(unitAndPhraseConstraintLayout: View) {
            unitAndPhraseConstraintLayout.alpha = 1.0f
        }

        fun notifyViewToSetMainCountdownLocation(activity: Activity, mainCountdownPosition: Int, xLocation: Float, yLocation: Float) {
            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?
            currentMainRecyclerViewHolder?.let {
                it.unitAndPhraseConstraintLayout.x = xLocation
                it.unitAndPhraseConstraintLayout.y = yLocation
            }
        }

        //returns xLocation and yLocation
        fun notifyViewToGetMainCountdownLocation(activity: Activity, mainCountdownPosition: Int) : Pair<Float, Float> {
            // Both coordinates stay 0 when the row is not bound, so a real position at the origin
            // cannot be told apart from a missing view.
            var xLocation = 0.0f
            var yLocation = 0.0f

            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(mainCountdownPosition) as? MainRecyclerAdapter.ViewHolder?
            currentMainRecyclerViewHolder?.let {
                xLocation = it.unitAndPhraseConstraintLayout.x
                yLocation = it.unitAndPhraseConstraintLayout.y
            }

            return Pair(xLocation, yLocation)
        }

        // endregion main countdown drag and drop

        fun notifyViewToGetIsDeviceInLandscapeMode(context: Context) : Boolean {
            // Reads the orientation from the current configuration; ORIENTATION_UNDEFINED and
            // square orientations count as not landscape.
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }


        // returns widthAndHeight
        fun notifyViewToGetMainCountdownWidthAndHeight(activity: Activity, position: Int) : Pair<Int, Int> {
            // Both values stay 0 when the row is not bound or has not been laid out yet.
            var mainCountdownWidth = 0
            var mainCountdownHeight = 0

            val mainRecyclerView = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
            val currentMainRecyclerViewHolder = mainRecyclerView.findViewHolderForAdapterPosition(position) as? MainRecyclerAdapter.ViewHolder?
            currentMainRecyclerViewHolder?.let {
                mainCountdownWidth = it.unitAndPhraseConstraintLayout.width
                mainCountdownHeight = it.unitAndPhraseConstraintLayout.height
            }

            return Pair(mainCountdownWidth, mainCountdownHeight)
        }



    }
}
