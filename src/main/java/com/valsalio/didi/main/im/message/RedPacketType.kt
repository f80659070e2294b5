/*
 * Enumerates the three red packet kinds, each constructed with a matching string.
 */
package com.valsalio.didi.main.im.message

enum class RedPacketType(value: String) {
    ORDINARY("ORDINARY"),   //普通红包

    EXCLUSIVE("EXCLUSIVE"), //专属红包

    LUCKY("LUCKY")         //拼手气红包
}
