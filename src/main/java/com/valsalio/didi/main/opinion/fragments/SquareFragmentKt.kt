/*
 * Request codes for the blog detail and post-blog screens.
 */
package com.valsalio.didi.main.opinion.fragments

const val REQUEST_BLOG_DETAIL = 0x64
const val REQUEST_POST_BLOG = 0x65
