/*
 * Holds a login response: access token, expiry, user id, and a password-exists flag.
 */
package com.valsalio.didi.main.login

class LoginBean {
    var expiresIn: Long = 0
        private set
    var isExistLoginPwd: Boolean = false
        private set
    val accessToken: String = ""
    val userId: String = ""
}
