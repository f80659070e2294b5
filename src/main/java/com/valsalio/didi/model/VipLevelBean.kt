/*
 * Describes one VIP level with its list of ConfigDayListBean options.
 */
package com.valsalio.didi.model

class VipLevelBean {
    var levelId: String = ""
    var type = 0
    var name: String = ""
    var dailyBlockNum: String = ""
    var level = 0
    var configDayList: List<ConfigDayListBean>? = null
}
