/*
 * Empty marker type that lets address and location entries share one list.
 */
package com.cg.android.countdownlibrary.models2

interface CountdownLocationListDataInterface {
}
