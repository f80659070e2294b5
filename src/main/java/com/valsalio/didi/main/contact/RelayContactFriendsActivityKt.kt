/*
 * Type codes placed in business card messages, telling group cards from single-user cards.
 */
package com.valsalio.didi.main.contact

const val SHARE_CARD_GROUP_TYPE = "2"
const val SHARE_CARD_SINGLE_TYPE = "1"
