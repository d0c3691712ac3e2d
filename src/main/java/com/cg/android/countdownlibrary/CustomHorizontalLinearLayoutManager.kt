package com.cg.android.countdownlibrary

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The main countdown list's layout manager; callers read page positions from it with
 * findFirstCompletelyVisibleItemPosition.
 */
class CustomHorizontalLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
