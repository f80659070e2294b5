package com.valsalio.didi.main.me.assets

/**
 * Details of one currency (account/getCurrency/didi). No screen reads its fields.
 */
class CurrencyBean
