/*
 * Runs the screen where the user picks a countdown for a home screen app widget, and ends it with
 * either the chosen widget id or a cancel result. onCreate applies a theme, builds the list and
 * attaches the presenter; from then on the presenter is only reached through the adapter
 * interface, the empty-list message click and onResume. The public notifyView methods are the
 * calls available to code holding this activity, such as the presenter it constructs with itself,
 * to fill the list, read a selection, read the widget id from the launching intent, show the empty
 * message or finish.
 */
package com.cg.android.countdownlibrary.activities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cg.android.countdownlibrary.CommonConstants
import com.cg.android.countdownlibrary.R
import com.cg.android.countdownlibrary.adapters.AppWidgetSetupRecyclerAdapter
import com.cg.android.countdownlibrary.models2.WidgetSetupCountdownModel
import com.cg.android.countdownlibrary.presenters.RegularAppWidgetSetupPresenter
import com.cg.android.countdownlibrary.utils.CommonViewUtils

class RegularAppWidgetSetupActivity : AppCompatActivity() {

    /**
     * The three list fields are lateinit and are assigned together in setupRecycler from the pair
     * that CommonViewUtils returns, so reading them before onCreate throws.
     */
    lateinit var appWidgetSetupRecyclerView : RecyclerView
    lateinit var appWidgetSetupLinearLayoutManager : LinearLayoutManager
    lateinit var appWidgetSetupRecyclerAdapter: AppWidgetSetupRecyclerAdapter

    lateinit var regularAppWidgetSetupPresenter: RegularAppWidgetSetupPresenter

    /**
     * Bridges adapter events to the presenter; every callback except getContext reads the lateinit
     * presenter, so none may fire before onCreate assigns it.
     */
    private val appWidgetSetupRecyclerAdapterInterface: AppWidgetSetupRecyclerAdapter.AppWidgetSetupRecyclerAdapterInterface
        = object : AppWidgetSetupRecyclerAdapter.AppWidgetSetupRecyclerAdapterInterface {
            override fun getContext() : Context {
                // The application context does not carry the theme that onCreate sets on this
                // activity.
                return applicationContext
            }

            override fun notifyPresenterOfOnViewAttachedToWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
                regularAppWidgetSetupPresenter.notifyPresenterOfOnViewAttachedToWindow(viewHolder)
            }

            override fun notifyPresenterOfOnViewDetachedFromWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
                regularAppWidgetSetupPresenter.notifyPresenterOfOnViewDetachedFromWindow(viewHolder)
            }

            override fun notifyPresenterOfItemOnClickAtPosition(
                position: Int
            ) {
                regularAppWidgetSetupPresenter.notifyPresenterOfItemOnClickAtPosition(position)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setTheme runs before setContentView because a theme only affects views inflated after it
        // is set; the else branch leaves the manifest theme in place.
        when (CommonConstants.appType) {
            CommonConstants.AppType.COUNTDOWN -> {
                //Set theme to default
                setTheme(R.style.PhotoTheme_NoActionBar)
            }
            CommonConstants.AppType.BIRTHDAY -> {
                //Set birthday theme
                setTheme(R.style.PhotoTheme_NoActionBar_Birthday)
            }
            CommonConstants.AppType.BABY -> {
                //Set baby theme
                setTheme(R.style.PhotoTheme_NoActionBar_Baby)
            }
            CommonConstants.AppType.WEDDING -> {
                //Set wedding theme
                setTheme(R.style.PhotoTheme_NoActionBar_Wedding)
            }
            else -> {
                //Do nothing and use default
            }
        }


        setContentView(R.layout.activity_app_widget_setup)

        setupStatusBar()
        // The recycler and its adapter interface exist before the presenter is assigned below, so
        // any adapter callback in between would hit an unassigned presenter.
        setupRecycler()
        initListeners()
        regularAppWidgetSetupPresenter =
            RegularAppWidgetSetupPresenter(
                this
            )

        // This when has no else, so it must cover every AppType; a new type would need a branch
        // here, while the theme when above would just fall into else.
        findViewById<Toolbar>(R.id.topBar).backgroundTintList = ContextCompat.getColorStateList(this, when (CommonConstants.appType) {
            CommonConstants.AppType.COUNTDOWN -> {
                R.color.styleWatermelon
            }
            CommonConstants.AppType.BIRTHDAY -> {
                R.color.styleBirthday
            }
            CommonConstants.AppType.BABY -> {
                R.color.styleBaby
            }
            CommonConstants.AppType.WEDDING -> {
                R.color.styleWedding
            }
            CommonConstants.AppType.UNKNOWN -> {
                //Return default color
                android.R.color.white
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        regularAppWidgetSetupPresenter.notifyPresenterOfOnResumeComplete()
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.noCountdownMessageTextView).setOnClickListener{
            // The message is only visible after notifyViewOfDisplayNoCountdownMessage, so this
            // click normally comes from the empty-list state.
            regularAppWidgetSetupPresenter.notifyPresenterOfNoCountdownErrorClick()
        }
    }

    private fun setupStatusBar() {
    }

    private fun setupRecycler() {
        appWidgetSetupRecyclerView = findViewById(R.id.selectCountdownRecyclerView)

        val setupPair : Pair<AppWidgetSetupRecyclerAdapter, LinearLayoutManager> = CommonViewUtils.setupAppWidgetSetupRecyclerView(appWidgetSetupRecyclerView, appWidgetSetupRecyclerAdapterInterface)

        appWidgetSetupRecyclerAdapter = setupPair.first
        appWidgetSetupLinearLayoutManager = setupPair.second
    }

    fun notifyViewOfOnViewAttachedToWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
        CommonViewUtils.notifyViewOfOnViewAttachedToWindow(appWidgetSetupRecyclerAdapter, viewHolder)
    }

    fun notifyViewOfOnViewDetachedFromWindow(viewHolder: AppWidgetSetupRecyclerAdapter.ViewHolder) {
        CommonViewUtils.notifyViewOfOnViewDetachedFromWindow(appWidgetSetupRecyclerAdapter, viewHolder)
    }

    fun notifyViewOfGetAppWidgetId() : Int {
        // The widget id is read from the intent that launched this activity.
        return CommonViewUtils.notifyViewOfGetAppWidgetId(this.intent)
    }

    /**
     * Returning RESULT_OK with EXTRA_APPWIDGET_ID is how an app widget configuration activity
     * tells the host that setup succeeded for that widget.
     */
    fun notifyViewToFinishWithAppWidgetIdExtra(appWidgetId : Int) {
        val resultIntent: Intent = Intent()
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    fun notifyViewToFinishWithCancel() {
        // A cancelled result tells the widget host that setup did not complete for this widget.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    fun notifyViewOfWidgetSetupCountdownModelList(widgetSetupCountdownModelList: List<WidgetSetupCountdownModel>) {
        // The list is replaced whole, and notifyDataSetChanged makes the recycler rebind every
        // row; without it the old rows would stay on screen.
        appWidgetSetupRecyclerAdapter.widgetSetupCountdownModelList = widgetSetupCountdownModelList
        appWidgetSetupRecyclerAdapter.notifyDataSetChanged()
    }

    fun notifyViewOfGetSelectedWidgetSetupCountdownModel(position : Int) : WidgetSetupCountdownModel {
        // Indexes the adapter's current list directly, so a stale position fails: with three
        // items, position 3 throws IndexOutOfBoundsException.
        return appWidgetSetupRecyclerAdapter.widgetSetupCountdownModelList[position]
    }

    fun notifyViewOfDisplayNoCountdownMessage() {
        // Swaps the list for the message; nothing shown here swaps them back.
        findViewById<RecyclerView>(R.id.selectCountdownRecyclerView).visibility = View.GONE
        findViewById<TextView>(R.id.noCountdownMessageTextView).visibility = View.VISIBLE
    }

    fun notifyViewToGetFontNameAndTypeface(): Pair<Array<CommonConstants.FontName>, ArrayList<Typeface>> {
        return CommonViewUtils.notifyViewToGetFontNameAndTypeface(applicationContext)
    }
}
