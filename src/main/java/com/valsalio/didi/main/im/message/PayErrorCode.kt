/*
 * Holds server error codes that SendRedPacketObserver treats as payment-password failures.
 */
package com.valsalio.didi.main.im.message

object PayErrorCode {
    //未设置支付密码
    const val NOT_SET_PASSWORD = "010401"
    //密码错误
    const val PASSWORD_ERROR = "010310"
    //密码输入超时
    const val PASSWORD_TIMES_OUT = "010307"
}
