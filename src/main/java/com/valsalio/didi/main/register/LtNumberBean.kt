package com.valsalio.didi.main.register

/**
 * One account number offered by user/tlCode/queryTlCode.
 */
class LtNumberBean {
    var ltCode: String? = null
}
