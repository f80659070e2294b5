package com.valsalio.didi.main.me.assets

/**
 * The address to recharge one currency to (account/getRechargeAddress/didi). No screen reads its fields.
 */
class RechargeAddressBean
