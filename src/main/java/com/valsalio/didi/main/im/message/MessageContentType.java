/*
 * Integer codes for message kinds, as interface constants. Codes 1 to 15 are compared with a
 * response's msgType in MessageContentTypeManager. Most codes in the 200 to 371 range are compared
 * with its fromType in parseNotification, which turns them into notification or tip contents.
 */
package com.valsalio.didi.main.im.message;

/**
 * Interface fields are implicitly public static final compile-time constants, so
 * MessageContentTypeManager can use them directly as switch case labels; every value listed here
 * is distinct, which labels in one switch require.
 */
public interface MessageContentType {

    /**
     * No switch in MessageContentTypeManager has a case for 0, so a message carrying this code
     * ends up as UnknownMessageContent.
     */
    int ContentType_Unknown = 0;

    /**
     * 内置文本消息类型
     */
    int ContentType_Text = 1;

    /**
     * 内置图片消息类型
     */
    int ContentType_Image = 2;

    /**
     * 内置地理位置消息类型
     */
    int ContentType_Location = 3;
    /**
     * 内置通知消息类型
     */
    int ContentType_Notification = 4;
    /**
     * 内置提示消息类型
     */
    int ContentType_Tip_Notification = 5;

    /**
     * 内置文件类型
     */
    int ContentType_File = 6;
    /**
     * 内置红包类型
     */
    int ContentType_MONEY = 7;
    /**
     * 内置转账类消息类型
     */
    int ContentType_TRANSFER = 8;
    /**
     * 内置语音类消息类型
     */
    int ContentType_Voice = 9;
    /**
     * 内置视频类型
     */
    int ContentType_Video = 10;

    /**
     * Codes 11 to 13 have no case in any switch of MessageContentTypeManager, so such messages are
     * turned into UnknownMessageContent.
     */
    int ContentType_VOICE_CALL = 11;//语音通话
    int ContentType_VIDEO_CALL = 12;//视频通话
    int ContentType_PUB_KEY = 13;//公钥
    /**
     * Codes 14 and 15 become rich text and business card content only in getMessageContent;
     * updateMessageContent maps them to UnknownMessageContent.
     */
    int ContentType_ARTICLE = 14;//文章
    int ContentType_POST_CARD = 15;//名片
    /**
     * 群头像修改
     */
    int ContentType_CHANGE_GROUP_PORTRAIT = 112;
    /**
     * 内置转让消息类型
     */
    int ContentType_TRANSFER_GROUP_OWNER = 109;
    /**
     * 内置修改群备注类型
     */
    int ContentType_MODIFY_GROUP_ALIAS = 111;

    /**
     * 内置修改群加入类型
     */
    int CONTENT_TYPE_CHANGE_JOINTYPE = 114;

    /**
     * 内置修改群可搜索类型
     */
    int CONTENT_TYPE_CHANGE_SEARCHABLE = 116;

    /**
     * parseNotification gives GroupPrivateChatNotificationContent a flag of 0 for 336 and 1 for
     * 338.
     */
    int CONTENT_TYPE_CHANGE_PRIVATECHAT = 336;
    int CONTENT_TYPE_CHANGE_PRIVATECHAT_CLOSE = 338;
    /**
     * For 326 the state passed on is read from the reference body's forbiddenWordsStatus, not
     * taken from this code.
     */
    int CONTENT_TYPE_CHANGE_MUTE = 326;
    /**
     * 群成员被禁言
     */
    int CONTENT_TYPE_MEMBER_MUTE = 330;

    /**
     * 群成员解除禁言
     */
    int CONTENT_TYPE_MEMBER_MUTE_CLOSE = 333;
    /**
     * 内置创建群消息类型
     */
    int ContentType_CREATE_GROUP = 301;
    /**
     * 内置添加群组成员消息类型
     */
    int ContentType_ADD_GROUP_MEMBER = 303;
    /**
     * 邀请好友扫二维码进群
     */
    int ContentType_JOIN_GROUP_QRCODE = 305;
    /**
     * 别人分享二维码进群
     */
    int ContentType_OTHER_JOIN_GROUP_QRCODE = 306;
    /**
     * 通过他人分享的二维码进群
     */
    int ContentType_JOIN_GROUP_SHARE_QRCODE = 307;
    /**
     * 退出群组
     */
    int ContentType_QUIT_GROUP = 309;
    /**
     * 移除群成员
     */
    int ContentType_REMOVE_GROUP_MEMBER = 312;
    /**
     * 群主解散群
     */
    int ContentType_DISMISS_GROUP = 313;
    /**
     * 修改群名称
     */
    int ContentType_CHANGE_GROUP_NAME = 316;

    /**
     * 设置群管理员：
     */
    int CONTENT_TYPE_SET_MANAGER = 361;
    /**
     * 删除群管理员：
     */
    int CONTENT_TYPE_REMOVE_MANAGER = 363;

    /**
     * 申请加群
     */
    int CONTENT_TYPE_APPLY_JOIN_GROUP = 368;
    /**
     * 免打扰设置
     */
    int CONTENT_TYPE_MUTE_TOGGLE = 369;
    /**
     * 置顶设置
     */
    int CONTENT_TYPE_STICKY_TOGGLE = 370;
    /**
     * 红包过期
     */
    int CONTENT_TYPE_RED_PACKET_TIMEOUT = 371;
    /**
     * 好友领取了红包
     */
    int ContentType_RECEIVE_OTHER_REDPACKET = 201;
    /**
     * 立即领取
     */
    int ContentType_ACCEPT_REDPACKET = 202;
    /**
     * 有新好友请求
     */
    int ContentType_FRIEND_APPLY = 212;
    /**
     * 你的好友申请被通过
     */
    int ContentType_AGREE_YOUR_APPLY = 214;
    /**
     * 你的好友申请被拒绝
     */
    int ContentType_REJECT_YOUR_APPLY = 215;
    /**
     * 拒绝了好友的好友申请
     */
    int ContentType_YOUR_REJECT_APPLY = 216;
    /**
     * 同意了好友的好友申请
     */
    int ContentType_YOUR_AGREE_APPLY = 217;
    /**
     * 扫描二维码添加了好友
     */
    int ContentType_QRCODE_ADD_FRIEND = 218;
    /**
     * 扫描二维码被别人添加了好友
     */
    int ContentType_QRCODE_ADD_YOU = 219;
    /**
     * 你的红包被别人领取
     */
    int ContentType_SEND_REDPACKET = 220;
    /**
     * 你领取了别人的红包
     */
    int ContentType_RECEIVE_REDPACKET = 221;
    /**
     * 同意添加好友成功
     */
    int ContentType_ADD_FRIEND_SUCCESS = 222;

    /**
     * 你删除了好友 :
     */
    int ContentType_DELETE_FRIEND = 210;
    /**
     * 好友删除了你
     */
    int ContentType_FRIEND_DELETED = 211;
    /**
     * 你撤回了一条消息
     */
    int ContentType_REVOKE_MSG = 209;

    /**
     * 对方撤回了一条消息
     */
    int ContentType_OTHER_REVOKE_MSG = 208;

    /**
     * 内置聊天命令
     */
    int CHAT_TYPE = 999;

    int REFRESH_PUB_TYPE = 997;


    int ContentType_Typing = 91;//(输入中更新)
    int ContentType_Recall = 80;//(撤回消息)
    /**
     * The three screenshot codes become an ordinal for ScreenShotMessageContent: 320 gives 0, 322
     * gives 1, 324 gives 2.
     */
    int ContentType_Screen_Shot = 320;//(截屏)
    int ContentType_Screen_Shot_CLOSE = 322;//(截屏关闭)
    int ContentType_Screen_SHOTING = 324;//(截屏中)

    /**
     * Each reject code and its _CLOSE partner share one branch in parseNotification; the resulting
     * state comes from a status field of the reference body, so which of the two codes arrives
     * does not change it.
     */
    int ContentType_Message_REJECT_IMG = 345;//拒绝接受图片
    int ContentType_Message_REJECT_IMG_CLOSE = 347;//不拒绝接受图片

    int ContentType_Message_REJECT_URL = 349;//拒绝接受链接
    int ContentType_Message_REJECT_URL_CLOSE = 351;//不拒绝接受链接

    int ContentType_Message_REJECT_COPY = 353;//拒绝复制消息
    int ContentType_Message_REJECT_COPY_CLOSE = 355;//不拒绝复制消息

    int ContentType_General_Notification = 100;//通用通知

    int ContentType_Group_Notice = 1002;//群公告

    int ContentType_Message_Sticky = 1003;//置顶消息
    int ContentType_Message_Sticky_CANCEL = 1004;//取消置顶消息

    /** 通话: 开启 */
    int ContentType_Call_Start = 400;
    /** 通话: 接受 */
    int ContentType_Call_Accept = 401;
    /** 通话: 结束 */
    int ContentType_Call_End = 402;
    /** 通话: 信令 */
    int ContentType_Call_Signal = 403;
    /** 通话: 更改音视频 */
    int ContentType_Call_Modify = 404;
    /** 通话 */
    int ContentType_Call_Accept_T = 405;

}
