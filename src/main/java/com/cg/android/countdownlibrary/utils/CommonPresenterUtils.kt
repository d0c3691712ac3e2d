/*
 * Collects stateless helpers that countdown presenters share: turning stored countdowns into
 * sorted display models for widgets and the navigation drawer, building font choices, and editing
 * a countdown's selected units. Units are stored as a bitmask in unitsSelectedArray, with one bit
 * per UNIT ordinal, and every unit helper reads or rewrites that mask. Confirm handlers write the
 * edited CountdownModel back through DBDataSource.saveModel. A shared AtomicBoolean lets
 * clearAndSetReminders queue at most one background reminder job at a time.
 */
package com.cg.android.countdownlibrary.utils

import android.content.Context
import android.graphics.Typeface
import com.cg.android.countdownlibrary.CommonConstants.FontName
import com.cg.android.countdownlibrary.CommonConstants.UNIT
import com.cg.android.countdownlibrary.data_source.db.DBDataSource
import com.cg.android.countdownlibrary.executor.DefaultExecutorSupplier
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.models2.BaseCountdownModel
import com.cg.android.countdownlibrary.models2.DrawerCountdownModel
import com.cg.android.countdownlibrary.models2.FontModel
import com.cg.android.countdownlibrary.models2.MainCountdownModel
import com.cg.android.countdownlibrary.models2.UnitModel
import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import java.util.concurrent.atomic.AtomicBoolean

class CommonPresenterUtils {

    companion object {

        /**
         * Resolves each resource id to its entry name with getResourceEntryName and keeps the
         * input order, so the result is empty for an empty list; an id the resources cannot
         * resolve makes Android throw Resources.NotFoundException.
         */
        fun getStockPhotosUriStringList(context: Context, stockPhotoResource: List<Int>, packageName: String): ArrayList<String> {
            val stockPhotosUriStringList = ArrayList<String>()
            var stockPhotoFileName = ""

            stockPhotoResource.forEach {
                stockPhotoFileName = context.resources.getResourceEntryName(it)
                stockPhotosUriStringList.add(stockPhotoFileName)
            }
            return stockPhotosUriStringList
        }

        /*
        Take an existing event and set the corresponding unit bit (using binary operators) when unitSelected is true
         */
        fun addToUnitsSelectedArray(countdownModel: CountdownModel, unit: UNIT, unitSelected: Boolean) {
            // Check if unit is selected or not
            if (unitSelected) {
                // If it is selected, set corresponding bit in unit array
                countdownModel.unitsSelectedArray = countdownModel.unitsSelectedArray.toInt() or (1 shl unit.ordinal)
            }
        }

        // Sets one and only unit passed in as selected
        fun setSingleUnitWithValue(countdownModel: CountdownModel, unit: UNIT, unitValue: Int) {
            // Overwrites the whole mask rather than OR-ing, so every other unit bit is dropped;
            // for example, an ordinal of 3 leaves the mask at exactly 8.
            countdownModel.unitsSelectedArray = 1 shl unit.ordinal
            countdownModel.unitValue = unitValue
        }

        /**
         * Tests the bit at the unit's ordinal; for example, mask 10 (binary 1010) reports ordinals
         * 1 and 3 as selected.
         */
        fun isUnitSelected(countdownModel: CountdownModel, unit: UNIT): Boolean {
            return (countdownModel.unitsSelectedArray.toInt() and (1 shl unit.ordinal)) > 0
        }

        /**
         * Sets only this unit's bit and leaves the others as they are, so calling it twice is
         * harmless.
         */
        fun setUnitSelected(countdownModel: CountdownModel, unit: UNIT) {
            countdownModel.unitsSelectedArray = countdownModel.unitsSelectedArray.toInt() or (1 shl unit.ordinal)
        }

        fun clearUnitSelected(countdownModel: CountdownModel, unit: UNIT) {
            // ANDs the mask with the inverse of the unit's bit, so only that bit is cleared;
            // clearing a bit that is already clear changes nothing.
            countdownModel.unitsSelectedArray = countdownModel.unitsSelectedArray.toInt() and (1 shl unit.ordinal).inv()
        }

        /**
         * Guards reminder rescheduling; while it is true, clearAndSetReminders queues nothing, and
         * it only returns to false through the reference handed out by the getter.
         */
        private val clearAndSetRemindersAtomicBoolean = AtomicBoolean(false)

        fun getClearAndSetRemindersAtomicBoolean(): AtomicBoolean {
            return clearAndSetRemindersAtomicBoolean
        }

        fun clearAndSetReminders(
            context: Context,
            dbDataSource: DBDataSource,
            intentForPendingIntentClass: Class<*>,
            reminderNotificationClass: Class<*>
        ) {
            // compareAndSet lets exactly one caller flip false to true, so concurrent calls cannot
            // queue duplicate ClearAndSetRemindersRunnable jobs.
            if (getClearAndSetRemindersAtomicBoolean().compareAndSet(false, true)) {
                DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                    .execute(ClearAndSetRemindersRunnable(context, dbDataSource,
                        intentForPendingIntentClass, reminderNotificationClass))
            }
        }

        fun processCountdownListForWidgetSetup(context: Context, dbDataSource: DBDataSource, typefaceList: List<Typeface>): List<WidgetSetupCountdownModel> {
            // Loads every stored countdown and delegates to the list overload below.
            val countdownModelList = dbDataSource.allCountdowns
            return processCountdownListForWidgetSetup(context, countdownModelList, typefaceList, dbDataSource)
        }

        fun processCountdownListForWidgetSetup(context: Context, countdownModelList: List<CountdownModel>,
                                               typefaceList: List<Typeface>, dbDataSource: DBDataSource): List<WidgetSetupCountdownModel> {
            val widgetSetupCountdownModels = ArrayList<WidgetSetupCountdownModel>()

            for (countDownModel in countdownModelList) {
                // Each wrapper gets its static display data before its image model, so the image
                // step sees a fully prepared model.
                val widgetSetupCountdownModel = WidgetSetupCountdownModel(countDownModel)

                calculateStaticBaseCountdownModelData(widgetSetupCountdownModel, typefaceList)
                widgetSetupCountdownModel.selectedImageModel = processCountdownImageModel(context, widgetSetupCountdownModel, dbDataSource)

                widgetSetupCountdownModels.add(widgetSetupCountdownModel)
            }

            if (widgetSetupCountdownModels.size > 1) {
                // Sorts by date ascending; sortBy is stable, so countdowns with the same date keep
                // their database order.
                widgetSetupCountdownModels.sortBy { it.countdownModel.date.toLong() }
            }

            return widgetSetupCountdownModels
        }

        fun processCountdownListForNavigationDrawer(context: Context, dbDataSource: DBDataSource, typefaceList: List<Typeface>): List<DrawerCountdownModel> {
            val countdownModelList = dbDataSource.allCountdowns
            return processCountdownListForNavigationDrawer(context, countdownModelList, typefaceList, dbDataSource)
        }

        fun processCountdownListForNavigationDrawer(context: Context, countdownModelList: List<CountdownModel>,
                                                    typefaceList: List<Typeface>, dbDataSource: DBDataSource): List<DrawerCountdownModel> {
            val drawerCountdownModels = ArrayList<DrawerCountdownModel>()

            for (countDownModel in countdownModelList) {
                // Built the same way as the widget list, but wrapped as drawer models.
                val drawerCountdownModel = DrawerCountdownModel(countDownModel)
                calculateStaticBaseCountdownModelData(drawerCountdownModel, typefaceList)
                drawerCountdownModel.selectedImageModel = processCountdownImageModel(context, drawerCountdownModel, dbDataSource)

                drawerCountdownModels.add(drawerCountdownModel)
            }

            if (drawerCountdownModels.size > 1) {
                drawerCountdownModels.sortBy { it.countdownModel.date.toLong() }
            }

            return drawerCountdownModels
        }

        fun processFontModelList(fontNameArray: Array<FontName>, typefaceList: List<Typeface>, previewSizeSp: Float, countdownModel: CountdownModel): List<FontModel> {
            // Creates one FontModel per FontName and picks its typeface by the name's ordinal;
            // getOrNull gives a null typeface when typefaceList is shorter than the enum.
            return fontNameArray.map { fontName ->
                FontModel(fontName, typefaceList.getOrNull(fontName.ordinal), previewSizeSp)
            }.toMutableList().also { list ->
                val fontFamilyInt = countdownModel.fontFamily.toInt()
                // The stored fontFamily is an index into this list; an out-of-range value leaves
                // no font selected, and processFontScrollPosition then returns -1.
                if (fontFamilyInt in list.indices) {
                    list[fontFamilyInt].isSelected = true
                }
            }
        }

        fun processFontScrollPosition(fontModelList: List<FontModel>): Int {
            fontModelList.forEachIndexed { index, fontModel ->
                if (fontModel.isSelected) {
                    // The first selected font wins, and -1 means no font is selected.
                    return index
                }
            }
            return -1
        }

        fun notifyPresenterOfFontEditorConfirmViewOnClick(dbDataSource: DBDataSource, fontModelList: List<FontModel>, countdownModel: CountdownModel) {
            for (fontModel in fontModelList) {
                if (fontModel.isSelected) {
                    // Stores the ordinal of the first selected font; if none is selected,
                    // fontFamily is left as it was but the model is still saved.
                    countdownModel.fontFamily = fontModel.fontName.ordinal
                    break
                }
            }

            dbDataSource.saveModel(countdownModel)
        }

        /*
        Decide if dialog should be shown or not
         */
        fun processShouldHeartBeatDialogBeShown(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            // Returns true whenever the tapped position holds HEARTBEAT, whatever its selection
            // state; a position outside the list gives false.
            val unitModel = unitModelList.getOrNull(position)
            return (unitModel != null && unitModel.unit == UNIT.HEARTBEAT)
        }

        fun processShouldKicksDialogBeShown(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            val unitModel = unitModelList.getOrNull(position)
            return (unitModel != null && unitModel.unit == UNIT.KICKS)
        }

        fun processShouldKissesDialogBeShown(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            val unitModel = unitModelList.getOrNull(position)
            return (unitModel != null && unitModel.unit == UNIT.KISSES)
        }

        fun notifyPresenterOfOnClickUnitAtPosition(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean,
                                                   mainCountdownModel: MainCountdownModel, heartbeatInt: Int): Pair<List<UnitModel>, MainCountdownModel> {
            // A heartbeatInt other than -1 means a count was supplied, so the click is treated as
            // a selection; the same value is used as the count for KICKS and KISSES.
            val newIsSelected = isSelected || (heartbeatInt != -1)
            // An invalid click changes nothing, and the same list and model are returned
            // unchanged.
            if (isOnClickUnitAtPositionValid(unitModelList, position, newIsSelected)) {
                unitModelList.getOrNull(position)?.let { clickedUnitModel ->
                    clickedUnitModel.isSelected = newIsSelected

                    // RANDOM, HEARTBEAT, KICKS and KISSES are exclusive: selecting one deselects
                    // every other unit.
                    if (newIsSelected && clickedUnitModel.unit in arrayOf(UNIT.RANDOM, UNIT.HEARTBEAT, UNIT.KICKS, UNIT.KISSES)) {
                        unitModelList.forEach { unitModel ->
                            if (unitModel != clickedUnitModel) {
                                unitModel.isSelected = false
                            }
                        }
                    } else {
                        // Any other click clears the exclusive units, so they never mix with
                        // normal units. For example, with YEAR selected, selecting DAY leaves YEAR
                        // and DAY selected and the exclusive units cleared.
                        unitModelList.forEach { unitModel ->
                            when (unitModel.unit) {
                                UNIT.RANDOM, UNIT.HEARTBEAT, UNIT.KICKS, UNIT.KISSES -> {
                                    unitModel.isSelected = false
                                }
                                else -> {}
                            }
                        }
                    }

                    // Copies the list state into the bitmask so the model matches the UI before
                    // the special cases below rewrite it.
                    unitModelList.forEach { unitModel ->
                        if (unitModel.isSelected) {
                            setUnitSelected(mainCountdownModel.countdownModel, unitModel.unit)
                        } else {
                            clearUnitSelected(mainCountdownModel.countdownModel, unitModel.unit)
                        }
                    }

                    // The special handlers run after the sync because they replace the whole mask.
                    if (newIsSelected && clickedUnitModel.unit == UNIT.RANDOM) {
                        processRandomUnitSelection(mainCountdownModel)
                    }

                    if (newIsSelected && clickedUnitModel.unit == UNIT.HEARTBEAT) {
                        processHeartbeatUnitSelection(mainCountdownModel, heartbeatInt)
                    }

                    if (newIsSelected && clickedUnitModel.unit == UNIT.KICKS) {
                        processKicksUnitSelection(mainCountdownModel, heartbeatInt)
                    }

                    if (newIsSelected && clickedUnitModel.unit == UNIT.KISSES) {
                        processKissesUnitSelection(mainCountdownModel, heartbeatInt)
                    }

                    processNumberOfSelectedAndLastUnits(mainCountdownModel)
                }
            } else {
                Pair(null, mainCountdownModel)
            }

            return Pair(unitModelList, mainCountdownModel)
        }

        private fun processRandomUnitSelectionIfNeeded(mainCountdownModel: BaseCountdownModel) {
            if (isUnitSelected(mainCountdownModel.countdownModel, UNIT.RANDOM)) {
                processRandomUnitSelection(mainCountdownModel)
            }
        }

        /**
         * Leaves exactly the RANDOM bit plus one drawn unit's bit, so each call can store a
         * different pick.
         */
        private fun processRandomUnitSelection(mainCountdownModel: BaseCountdownModel) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            setUnitSelected(mainCountdownModel.countdownModel, UNIT.RANDOM)

            val randomUnit = generateRandomlySelectedUnit()
            setUnitSelected(mainCountdownModel.countdownModel, randomUnit)
        }

        private fun generateRandomlySelectedUnit(): UNIT {
            // IntRange is inclusive, so the draw runs from 1 through the unit count minus four,
            // and a draw is mapped to the unit whose ordinal equals it.
            val range = IntRange(1, UNIT.values().size - 4)
            return when (range.random()) {
                UNIT.YEAR.ordinal -> UNIT.YEAR
                UNIT.MONTH.ordinal -> UNIT.MONTH
                UNIT.WEEK.ordinal -> UNIT.WEEK
                UNIT.DAY.ordinal -> UNIT.DAY
                UNIT.HOUR.ordinal -> UNIT.HOUR
                UNIT.MINUTE.ordinal -> UNIT.MINUTE
                UNIT.SECOND.ordinal -> UNIT.SECOND
                UNIT.HEARTBEAT.ordinal -> UNIT.HEARTBEAT
                UNIT.KISSES.ordinal -> UNIT.KISSES
                UNIT.KICKS.ordinal -> UNIT.KICKS
                else -> UNIT.SECOND
            }
        }

        private fun processHeartbeatUnitSelection(mainCountdownModel: BaseCountdownModel, heartbeat: Int) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            // Leaves HEARTBEAT as the only selected bit and stores the supplied count in
            // unitValue.
            setSingleUnitWithValue(mainCountdownModel.countdownModel, UNIT.HEARTBEAT, heartbeat)
        }

        private fun processKicksUnitSelection(mainCountdownModel: BaseCountdownModel, kicks: Int) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            // Leaves KICKS as the only selected bit and stores the supplied count in unitValue.
            setSingleUnitWithValue(mainCountdownModel.countdownModel, UNIT.KICKS, kicks)
        }

        private fun processKissesUnitSelection(mainCountdownModel: BaseCountdownModel, kisses: Int) {
            UNIT.values().forEach { unit ->
                clearUnitSelected(mainCountdownModel.countdownModel, unit)
            }

            // Leaves KISSES as the only selected bit and stores the supplied count in unitValue.
            setSingleUnitWithValue(mainCountdownModel.countdownModel, UNIT.KISSES, kisses)
        }

        private fun isOnClickUnitAtPositionValid(unitModelList: List<UnitModel>, position: Int, isSelected: Boolean): Boolean {
            // Must have at least one selected at all times
            var hasAtLeastOneNonClickedUnitSelected = false

            // A selection is always allowed; a deselection is allowed only if some other position
            // is already selected. An empty list therefore rejects every deselection.
            if (!isSelected) {
                unitModelList.forEachIndexed { index, unitModel ->
                    if (index != position && unitModel.isSelected) {
                        hasAtLeastOneNonClickedUnitSelected = true
                        // This label return only skips to the next item, so the loop still visits
                        // every element; the outcome is the same because the flag only ever
                        // becomes true.
                        return@forEachIndexed
                    }
                }
            } else {
                hasAtLeastOneNonClickedUnitSelected = true
            }

            return hasAtLeastOneNonClickedUnitSelected
        }

        fun notifyPresenterOfUnitConfirmViewOnClick(dbDataSource: DBDataSource, unitModelList: List<UnitModel>, mainCountdownModel: MainCountdownModel): MainCountdownModel {
            // Only units present in the list are written, so bits for units missing from the list
            // keep their stored values.
            unitModelList.forEach {
                if (it.isSelected) {
                    setUnitSelected(mainCountdownModel.countdownModel, it.unit)
                } else {
                    clearUnitSelected(mainCountdownModel.countdownModel, it.unit)
                }
            }

            // RANDOM is re-rolled before saving, so the stored mask already holds the new random
            // pick.
            processRandomUnitSelectionIfNeeded(mainCountdownModel)

            dbDataSource.saveModel(mainCountdownModel.countdownModel)
            // This runs after the save and works on the in-memory model that the caller gets back.
            processNumberOfSelectedAndLastUnits(mainCountdownModel)

            return mainCountdownModel
        }

        fun notifyPresenterOfColorConfirmViewOnClick(dbDataSource: DBDataSource, newSelectedItemFontColor: Int, newSelectedItemBackgroundColor: Int, countdownModel: CountdownModel) {
            // Both colors are overwritten together and saved at once.
            countdownModel.fontColor = newSelectedItemFontColor
            countdownModel.backgroundColor = newSelectedItemBackgroundColor

            dbDataSource.saveModel(countdownModel)
        }
    }
}
