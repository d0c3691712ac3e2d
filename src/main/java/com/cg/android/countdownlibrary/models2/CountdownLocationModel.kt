/*
 * Location list entry: a LocationMainModel plus pre-built thumbnail URL, days-left/date and
 * followers/location strings.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models3.LocationMainModel

class CountdownLocationModel(
    val locationMainModel: LocationMainModel
) : CountdownLocationListDataInterface {
    var thumbnailBackgroundImageUrl: String = ""
    var daysLeftAndDateString: String = ""
    var followersAndLocationString: String = ""

}
