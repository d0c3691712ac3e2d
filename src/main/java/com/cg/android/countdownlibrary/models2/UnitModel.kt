/*
 * Pairs a CommonConstants.UNIT value with a mutable selection flag.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.CommonConstants

class UnitModel(var unit : CommonConstants.UNIT, var isSelected : Boolean)
