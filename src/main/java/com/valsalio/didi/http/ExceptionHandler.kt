package com.valsalio.didi.http

import com.valsalio.didi.R
import com.valsalio.didi.app.MainApp
import com.valsalio.didi.utils.MyToast
import com.valsalio.didi.utils.NetUtil
import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a failed request into the message the user sees, and shows it.
 */
object ExceptionHandler {

    @JvmStatic
    fun handleException(e: Throwable): String {
        val message = getMessage(e)
        MyToast.showToast(message)
        return message
    }

    /**
     * The server's own message for a refused request; for a failed connection, whether the device
     * is offline or the server did not answer; anything else (such as an unreadable reply) is an
     * unknown error.
     */
    @JvmStatic
    fun getMessage(e: Throwable): String {
        val context = MainApp.getContext()
        return when (e) {
            is ApiException -> if (e.errMsg.isNotEmpty()) e.errMsg else context.getString(R.string.unknown_error)
            is HttpException -> context.getString(R.string.unknown_error)
            is IOException ->
                if (NetUtil.isConnected()) context.getString(R.string.network_timed_out)
                else context.getString(R.string.no_network_please_checkout)
            else -> context.getString(R.string.unknown_error)
        }
    }
}
