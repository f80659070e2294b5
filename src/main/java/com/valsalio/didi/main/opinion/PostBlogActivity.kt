package com.valsalio.didi.main.opinion

/**
 * Request codes must stay distinct so each result reaches its handler.
 */
const val REQUEST_TAKE_PHOTO = 1
const val REQUEST_CHOOSE_PIC = 2
const val REQUEST_POST_TAG = 3
const val REQUEST_POST_PERMISSION = 4
const val CHOOSE_MAX_COUNT = 9
const val BLOG_ORIGIN = "6013-0001"
