/*
 * Pairs an icon and a title, both held as Int values.
 */
package com.valsalio.didi.model

data class ItemBean(var icon: Int, var title: Int)
