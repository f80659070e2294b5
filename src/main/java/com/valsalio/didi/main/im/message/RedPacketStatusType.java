package com.valsalio.didi.main.im.message;

/**
 * Red packet states as chkRedpacket names them; compared by name().
 */
public enum RedPacketStatusType {
    isOK,
    isReceived,
    isEnd,
    isExpired
}
