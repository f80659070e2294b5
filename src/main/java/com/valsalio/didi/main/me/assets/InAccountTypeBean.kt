package com.valsalio.didi.main.me.assets

/**
 * An account a currency can be moved into: its type code (e.g. 1001) and the name shown for it.
 */
class InAccountTypeBean {
    var type: Int? = null
    var value: String? = null
}
