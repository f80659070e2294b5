/*
 * Holds one asset account's figures as strings, each defaulting to empty, filled after the
 * no-argument constructor.
 */
package com.valsalio.didi.main.me.assets

class AssetsBean {
    var accountId: String = ""
    var accountCapitalDetailId: String = ""
    var currency: String = ""
    var balance: String = ""
    var freeze: String = ""
    var valuation: String = ""
    var transferLock: String = ""
    var withdrawAmount24H: String = ""

    constructor() {}
}
