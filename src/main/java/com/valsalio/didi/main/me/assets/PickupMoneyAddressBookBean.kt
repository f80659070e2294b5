package com.valsalio.didi.main.me.assets

/**
 * A withdrawal address of the user (account/getWithdrawAddressList). No screen reads its fields.
 */
class PickupMoneyAddressBookBean
