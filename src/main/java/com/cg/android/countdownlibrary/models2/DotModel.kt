/*
 * Holds a single flag for whether a dot is displayed.
 */
package com.cg.android.countdownlibrary.models2

class DotModel {
	var dotDisplay: Boolean = false
}
