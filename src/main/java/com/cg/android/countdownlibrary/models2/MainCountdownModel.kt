/*
 * Wraps a CountdownModel as a BaseCountdownModel and adds a mutable MainBackgroundModel list,
 * starting empty, plus two flags that both start false.
 */
package com.cg.android.countdownlibrary.models2

import com.cg.android.countdownlibrary.models.CountdownModel

class MainCountdownModel(countdownModel : CountdownModel) : BaseCountdownModel() {
    override var countdownModel: CountdownModel = countdownModel

    var mainBackgroundModelList : List<MainBackgroundModel> = ArrayList()

    var resetTextSizeNeeded = false

    var bottomMenuBarIsHidden = false
}
