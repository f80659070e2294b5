package com.valsalio.didi.http

/**
 * A reply the server marked as failed: its code and its message, as BaseObserver read them.
 */
class ApiException(val errCode: String, val errMsg: String) : Exception(errMsg)
