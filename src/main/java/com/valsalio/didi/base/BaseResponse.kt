package com.valsalio.didi.base

/**
 * The envelope of every server reply: {code, msg, error, data, results}. http.BaseObserver reads
 * code and error to pick data or results; a field the reply leaves out stays null.
 *
 * T is covariant so that a BaseObserver<X?> can subscribe to an Observable<BaseResponse<X>>.
 */
class BaseResponse<out T>(
    val data: T?,
    val results: T?,
    val msg: String?,
    var code: String?,
    val error: Boolean?
)
