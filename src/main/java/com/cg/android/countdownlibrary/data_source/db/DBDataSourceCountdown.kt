/*
 * Reads countdown documents from the Couchbase Lite database and turns them into CountdownModel
 * objects. Two views index countdown documents by their countdownDate: one covers all countdowns,
 * the other only those bound to a usable app widget id. The list methods run one of these queries,
 * skip rows without a document and pass each document to countdownMapper. countdownMapper fills
 * the shared base fields through dbDataSource, then each countdown property, falling back to a
 * fixed default when a property is absent or of another type. One shared instance is handed out by
 * getInstance.
 */
package com.cg.android.countdownlibrary.data_source.db

import android.appwidget.AppWidgetManager
import android.util.Log
import com.cg.android.countdownlibrary.models.BaseModel
import com.cg.android.countdownlibrary.models.CountdownModel
import com.cg.android.countdownlibrary.utils.CommonModelUtils
import com.couchbase.lite.Document
import com.couchbase.lite.Query
import java.text.SimpleDateFormat
import java.util.Date

class DBDataSourceCountdown {

    val dbDataSource: DBDataSource
    val couchbaseManager: CouchbaseManager

    companion object {
        private var ourInstance: DBDataSourceCountdown? = null

        /**
         * The first call creates the instance. Later calls return that same instance and ignore
         * their arguments, so the data source and manager are fixed by whichever caller comes
         * first.
         */
        fun getInstance(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager): DBDataSourceCountdown {
            if (ourInstance == null) {
                ourInstance = DBDataSourceCountdown(dbDataSource, couchbaseManager)
            }
            return ourInstance!!
        }
    }

    private constructor(dbDataSource: DBDataSource, couchbaseManager: CouchbaseManager) {
        this.dbDataSource = dbDataSource
        this.couchbaseManager = couchbaseManager
    }

    /**
     * Builds a query over every document whose type equals CountdownModel.DOC_TYPE_COUNTDOWN,
     * keyed by its raw countdownDate value. Rows therefore come back in key order, and a range on
     * that key selects countdowns by date.
     */
    fun countdownQuery(): Query {
        val viewName = "countdownQuery"
        val view = couchbaseManager.getView(viewName)

        // Couchbase Lite keeps a view's index but not its map function, so the map is registered
        // on first use in each process. This check stops it from being set again on every query.
        if (view.map == null) {
            // The version string passed with the map ("1") must change whenever this map body
            // changes; otherwise the index built by the old function keeps being served.
            view.setMap({ document, emitter ->

                val typeInDocument = (document["type"] as? String)
                if (typeInDocument != null && CountdownModel.DOC_TYPE_COUNTDOWN == typeInDocument) {
                    val countdownDate = document["countdownDate"]
                    emitter.emit(countdownDate, document)
                }

            }, "1")
        }

        return view.createQuery()
    }

    /**
     * Same as countdownQuery, but emits only countdowns whose appWidgetId is numeric and is not
     * AppWidgetManager.INVALID_APPWIDGET_ID. It uses its own view name, so it has a separate index
     * with its own version "2".
     */
    fun countdownWithAppWidgetIdQuery(): Query {
        val viewName = "countdownWithAppWidgetIdQuery"
        val view = couchbaseManager.getView(viewName)

        if (view.map == null) {
            view.setMap({ document, emitter ->

                val typeInDocument = (document["type"] as? String)
                if (typeInDocument != null && CountdownModel.DOC_TYPE_COUNTDOWN == typeInDocument) {

                    // The stored value, which may be any Number type, is compared as an Int. A
                    // document with no numeric appWidgetId is not emitted.
                    val appWidgetId = (document["appWidgetId"] as? Number)?.toInt()
                    if (appWidgetId != null && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

                        val countdownDate = document["countdownDate"]
                        emitter.emit(countdownDate, document)

                    }
                }

            }, "2")
        }

        return view.createQuery()
    }

    /**
     * Returns every widget-bound countdown in countdownDate order. If running or iterating the
     * query fails, the error is logged and the models gathered so far are returned, so the list
     * may be partial but is never null.
     */
    fun getCountdownsWithWidgetId(): List<CountdownModel> {
        val simpleDateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val query = countdownWithAppWidgetIdQuery()

        val list = mutableListOf<CountdownModel>()

        try {
            val rowEnum = query.run()
            while (rowEnum?.hasNext() == true) {
                val row = rowEnum.next()
                // A row without a document is skipped and the loop goes on to the next row.
                val document = row.document ?: continue
                val countdownModel = countdownMapper(simpleDateFormat, document)
                if (countdownModel != null) {
                    list.add(countdownModel)
                }
            }
        } catch (e: Exception) {
            Log.e("DBDataSourceCountdown", "Failed to read countdowns with widget id", e)
        }

        return list
    }

    /**
     * Narrows the widget-bound countdowns to those whose appWidgetId is in appWidgetIdList. For
     * example, with [3, 7] a document with appWidgetId 7 is mapped and kept, while one with 5 is
     * skipped. A missing or non-numeric id reads as -1 and is skipped before the list lookup.
     */
    fun getCountdownsWithWidgetId(appWidgetIdList: List<Int>): List<CountdownModel> {
        val simpleDateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val query = countdownWithAppWidgetIdQuery()

        val list = mutableListOf<CountdownModel>()
        try {
            val rowEnum = query.run()
            while (rowEnum?.hasNext() == true) {
                val row = rowEnum.next()
                val document = row.document ?: continue
                val appWidgetIdNum = (document.getProperty("appWidgetId") as? Number) ?: -1
                if (appWidgetIdNum != -1 && appWidgetIdList.contains(appWidgetIdNum.toInt())) {
                    val countdownModel = countdownMapper(simpleDateFormat, document)
                    if (countdownModel != null) {
                        list.add(countdownModel)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("DBDataSourceCountdown", "Failed to read countdowns for widget ids", e)
        }

        return list
    }

    /**
     * Returns all countdowns in countdownDate order, with the same skip-and-log handling as the
     * widget queries. It returns an ArrayList where the others return a List.
     */
    fun getAllCountdowns(): ArrayList<CountdownModel> {
        val simpleDateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val query = countdownQuery()

        val list = ArrayList<CountdownModel>()

        try {
            val rowEnum = query.run()
            while (rowEnum?.hasNext() == true) {
                val row = rowEnum.next()
                val document = row.document ?: continue
                val countdownModel = countdownMapper(simpleDateFormat, document)
                if (countdownModel != null) {
                    list.add(countdownModel)
                }
            }
        } catch (e: Exception) {
            Log.e("DBDataSourceCountdown", "Failed to read all countdowns", e)
        }

        return list
    }

    fun getAllCountdownsAfter(startDate: Date): List<CountdownModel> {
        val simpleDateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val query = countdownQuery()

        val list = ArrayList<CountdownModel>()
        // Both range bounds are strings in the database date pattern and are compared against the
        // emitted countdownDate keys. Only rows between startDate and the date ten years later
        // come back, so countdowns beyond that window are left out.
        query.startKey = simpleDateFormat.format(startDate)
        query.endKey = simpleDateFormat.format(CommonModelUtils.addYearsToDate(startDate, 10))

        try {
            val rowEnum = query.run()
            while (rowEnum?.hasNext() == true) {
                val row = rowEnum.next()
                val document = row.document ?: continue
                val countdownModel = countdownMapper(simpleDateFormat, document)
                if (countdownModel != null) {
                    list.add(countdownModel)
                }
            }
        } catch (e: Exception) {
            Log.e("DBDataSourceCountdown", "Failed to read countdowns after date", e)
        }

        return list
    }

    /**
     * Builds a CountdownModel from one document. Each property is read with an as? cast, so a
     * missing or wrongly typed value falls back to a default: true for typeCountdown and
     * animation, -1 for the four position coordinates, INVALID_APPWIDGET_ID for appWidgetId, and
     * empty or zero otherwise. Both paths return the model, partly filled if something threw, so
     * callers' null checks never drop a document.
     */
    fun countdownMapper(
            simpleDateFormat: SimpleDateFormat,
            document: Document
    ): CountdownModel? {

        var model = createNewCountdownModel()

        try {

            // The shared base fields are mapped first, and the countdown fields below are then
            // assigned onto the same object.
            dbDataSource.baseModelMapper(simpleDateFormat, model as BaseModel, document)

            model.id = (document.getProperty("id") as? Number) ?: 0

            // The date string is parsed with the database pattern. What a missing or unparseable
            // string yields is decided by convertFromDateStringWithDefault.
            model.countdownDate = CommonModelUtils.convertFromDateStringWithDefault(simpleDateFormat, document.properties["countdownDate"] as? String)

            model.typeCountdown = (document.getProperty("typeCountdown") as? Boolean) ?: true

            // The stored keys here and for slideShowEnabled differ from the model property names
            // (isAnimation, isSlideShowEnabled), so a rename on either side must update both.
            model.isAnimation = (document.getProperty("animation") as? Boolean) ?: true
            model.hasBirthdayYear = (document.getProperty("hasBirthdayYear") as? Boolean) ?: false
            model.phrase = (document.getProperty("phrase") as? String) ?: ""
            model.unitsSelectedArray = (document.getProperty("unitsSelectedArray") as? Number) ?: 0
            model.unitValue = (document.getProperty("unitValue") as? Number) ?: 0

            model.fontFamily = (document.getProperty("fontFamily") as? Number) ?: 0
            model.fontColor = (document.getProperty("fontColor") as? Number) ?: 0
            model.backgroundColor = (document.getProperty("backgroundColor") as? Number) ?: 0
            model.musicUri = (document.getProperty("musicUri") as? String) ?: ""
            model.musicTitle = (document.getProperty("musicTitle") as? String) ?: ""
            model.musicPlayStatus = (document.getProperty("musicPlayStatus") as? Boolean) ?: false

            model.shouldAutoPlay = (document.getProperty("shouldAutoPlay") as? Boolean) ?: false
            model.isSlideShowEnabled = (document.getProperty("slideShowEnabled") as? Boolean) ?: false
            model.transitionSpeed = (document.getProperty("transitionSpeed") as? Number) ?: 0
            model.x_Portrait = (document.getProperty("x_Portrait") as? Number) ?: -1
            model.y_Portrait = (document.getProperty("y_Portrait") as? Number) ?: -1
            model.x_Landscape = (document.getProperty("x_Landscape") as? Number) ?: -1
            model.y_Landscape = (document.getProperty("y_Landscape") as? Number) ?: -1

            model.countdownOrder = (document.getProperty("countdownOrder") as? Number) ?: 0
            model.selectedImageObjectID = (document.getProperty("selectedImageObjectID") as? String) ?: ""
            model.appWidgetId = (document.getProperty("appWidgetId") as? Number) ?: AppWidgetManager.INVALID_APPWIDGET_ID
            // Any stored value that is not a MutableList gives a new empty ArrayList; the element
            // types are not checked.
            model.imageObjectIDs = (document.getProperty("imageObjectIDs") as? MutableList<String>) ?: arrayListOf<String>()

            model.reminderType = (document.getProperty("reminderType") as? Number) ?: 0
            model.reminderValue = (document.getProperty("reminderValue") as? Number) ?: 0

            model.slideshowStyle = (document.getProperty("slideshowStyle") as? Number) ?: 0

            model.followersCount = (document.getProperty("followersCount") as? Number) ?: 0

            model.customLocation = (document.getProperty("customLocation") as? String) ?: ""
            model.locationProximityId = (document.getProperty("locationProximityId") as? String) ?: ""

            return model
        } catch (e: Exception) {
            return model
        }

    }

    fun createNewCountdownModel(): CountdownModel {
        return CountdownModel()
    }

    /**
     * Looks up a single document by id. A missing document and a failed mapping both yield a
     * fresh, empty CountdownModel rather than null, so the return value alone does not show
     * whether the id existed.
     */
    fun getCountdownWithId(id: String): CountdownModel {
        val simpleDateFormat = CommonModelUtils.getSimpleDateFormatWithDBPattern()
        val document = couchbaseManager.getDocumentWithId(id)

        if (document != null) {
            try {
                val countdownModel = countdownMapper(simpleDateFormat, document)
                if (countdownModel != null) {
                    return countdownModel
                }
            } catch (e: Exception) {
            }
        }

        return createNewCountdownModel()
    }


}
