/*
 * Holds a summed amount with its currency, both kept as strings.
 */
package com.valsalio.didi.model

class PowerProfitBean {
    var sumAmount = ""
    var currency = ""
}
