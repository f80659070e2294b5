package com.valsalio.didi.main.forgetPwd.phoneNumArea

/**
 * One country of base/country/list: its name, dialling code without "+" (areaCode) and country
 * code sent with mobile verification (countryCode).
 */
class PhoneNumAreaBean {
    var name: String? = null
    var areaCode: String? = null
    var countryCode: String? = null
}
