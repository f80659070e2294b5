/*
 * Integer codes for the chat connection state. Negative values are logged out, disconnected or
 * failed states, zero means connecting, and positive values mean connected or receiving offline
 * messages.
 */
package com.valsalio.didi.main.im.message;

public interface ConnectionStatus {
    public static final int ConnectionStatusLogout = -2; // 注销
    public static final int ConnectionStatusUnconnected = -1; // 没有连接
    public static final int ConnectionStatusConnecting = 0; // 连接中
    public static final int ConnectionStatusConnected = 1; // 已连接
    public static final int ConnectionStatusReceiveing = 2; // 接收离线消息
    public static final int ConnectionStatusRejected = -3; // 连接被拒绝
    public static final int ConnectionStatusServerDown = -4; //服务器宕机
    public static final int ConnectionStatusTokenIncorrect = -5; //token无效
    public static final int ConnectionStatusSecretKeyMismatch = -6; //密钥不匹配

}
