package com.valsalio.didi.db

/**
 * 数据库操作相关的常量
 */
object DbConstant {

    /**最近聊天对象 表名*/
    const val lastTableName = "last_msg"
    /**聊天记录 表名*/
    const val historyTableName = "msg_"
    /**行号 _id*/
    const val id = "_id"
    /**未读消息数目*/
    const val unreadNum = "unread_num"
    /**消息是否已读*/
    const val isRead = "is_read"
    /**消息目标ID*/
    const val targetId = "target_id"
    /**消息目标id*/
    const val target_id = "targetid"
    /**消息目标头像*/
    const val targetIcon = "target_icon"
    /**消息目标类型*/
    const val targetType = "target_type"
    /**消息目标名称*/
    const val targetName = "target_name"
    /**消息来源ID*/
    const val fromId = "from_id"
    /**消息来源ID*/
    const val from_id = "fromid"
    /**消息来源类型*/
    const val fromType = "from_type"
    /**消息来源头像*/
    const val fromHeadImg = "from_head_img"
    /**消息来源名称*/
    const val fromNickName = "from_nick_name"
    /**消息ID*/
    const val msgId = "msg_id"
    /**消息请求标志*/
    const val req_id = "reqid"
    /**消息请求标志*/
    const val reqId = "req_id"
    /**消息头*/
    const val msgHeader = "msg_header"
    /**消息体*/
    const val msgBody = "msg_body"
    /**消息类型*/
    const val msgType = "msg_type"
    /**消息状态*/
    const val msgStatus = "msg_status"
    /**消息在自己聊天详情界面的展示方向*/
    const val msgDirection = "msg_direction"
    /**引用消息内容*/
    const val refMsgBody = "ref_msg_body"
    /**唯一性编码*/
    const val uniqueCode = "unique_code"
    /**消息序列号*/
    const val msg_order = "msgorder"
    /**消息序列号*/
    const val msgOrder = "msg_order"
    /**时间戳*/
    const val timestamp = "timestamp"
    /**删除的tag*/
    const val deleteTag = "delete_tag"
    /**置顶的tag*/
    const val tagTime = "tag_time"
    /**置顶的tag 标识*/
    const val tagType = "tag_type"
    /**消息免打扰设置*/
    const val disturbType = "disturb_type"
    /**消息免打扰的设置的有效时间*/
    const val effectiveTimeDate = "effective_time_date"

}
