/*
 * Combines VIP level fields with one day option's fields in a single flat object.
 */
package com.valsalio.didi.model

class VipLevelDayBean {
    var levelId: String = ""
    var type = 0
    var name: String = ""
    var dailyBlockNum: String? = ""
    var level = 0
    var rank = 0
    var days: String = ""
    var amount = "0"
    var currency: String = ""
    var profit: String? = null
    var tag: String? = null
}
