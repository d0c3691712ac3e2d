/*
 * A location list entry that carries only an address string.
 */
package com.cg.android.countdownlibrary.models2

class CountdownLocationAddressModel: CountdownLocationListDataInterface {
    var address: String = ""
}
