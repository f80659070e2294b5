/*
 * Holds one user's VIP level name, level and expiry time.
 */
package com.valsalio.didi.model

/**
 * Desc: 用户VIP等级信息
 */
class VipUserLevelBean {
    var userId: String = ""
    var type = 0
    var name: String = ""
    var level: String = ""
    var expiresAt: String = ""
}
