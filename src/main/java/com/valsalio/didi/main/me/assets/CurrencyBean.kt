package com.valsalio.didi.main.me.assets

/**
 * Details of one currency (account/getCurrency/didi): the chains its addresses may be on.
 */
class CurrencyBean {
    var chainName: ArrayList<String>? = null
}
