package com.valsalio.didi.main.me.assets

/**
 * An account type of the user (account/accountTypes). No screen reads its fields.
 */
class OutAccountTypeBean
