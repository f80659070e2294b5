/*
 * Mutable holder for one rank's days, amount, currency, tag and profit.
 */
package com.valsalio.didi.model

class ConfigDayListBean {
    var rank = 0
    var days = ""
    var amount = ""
    var currency = ""
    var tag              //设置的标签信息
            : String? = null
    var profit: String? = null
}
