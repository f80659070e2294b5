/*
 * Holds four per-level profit figures plus rate and user count strings.
 */
package com.valsalio.didi.model

class LevelCountBean {
    var profitV0 = 0.0
    var profitV1 = 0.0
    var profitV2 = 0.0
    var profitV3 = 0.0
    var incomePromoteRate = ""
    var vipUserNum = ""
}
