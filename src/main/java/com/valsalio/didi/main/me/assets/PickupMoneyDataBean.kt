package com.valsalio.didi.main.me.assets

/**
 * What one currency allows to withdraw (account/getUserCurrencyCapitalDetail). No screen reads its fields.
 */
class PickupMoneyDataBean
