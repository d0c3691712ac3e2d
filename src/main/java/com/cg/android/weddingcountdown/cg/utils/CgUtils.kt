/*
 * Fetches the app's ORMLite DataBaseHelper from OpenHelperManager, which reference-counts one
 * shared helper per process.
 */
package com.cg.android.weddingcountdown.cg.utils

import android.content.Context
import com.cg.android.weddingcountdown.cg.db.DataBaseHelper
import com.j256.ormlite.android.apptools.OpenHelperManager

object CgUtils {
    fun getHelper(context: Context): DataBaseHelper = OpenHelperManager.getHelper(context, DataBaseHelper::class.java)
}
