/*
 * Turns chat data from three sources into one Message: stored history rows (MessageHistory,
 * LastMessage), live server replies (parseData), and an update of an existing Message from a
 * reply. Every path compares the sender id with SpUtil.getUserId() to set the direction and to
 * decide whether the sender's name and icon go on the message or on its Conversation. A stored
 * body goes through Gson into a MsgBodyBean and is wrapped back into a MessageResponse, so
 * MessageContentTypeManager builds typed content the same way for stored and live data. The class
 * also writes itself to a Parcel and reads itself back in one fixed field order, and compares by
 * value over most fields.
 */
package com.valsalio.didi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsalio.didi.db.LastMessage;
import com.valsalio.didi.db.MessageHistory;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageContentTypeManager;
import com.valsalio.didi.main.im.message.MessageDirection;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.utils.SpUtil;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.UUID;

public class Message implements Parcelable {
    public long messageId;                   //消息id
    public long senderId;                    //userId
    public Conversation conversation;        //会话
    public String sender; //发送人昵称
    public String senderIcon; //玩家头像

    public String[] toUsers;                 //发送对象(扩展)
    public MessageContent content;           //消息内容
    public MessageDirection direction;       // 0 发送 1 接收
    public MessageStatus status;             //消息状态
    public long messageUid;                  //消息uid
    public long serverTime;                  //服务器时间
    public String msgUuid = ""; //消息的UUID，用于应答识别
    public long msgOrder; //消息顺序
    public boolean isRead;//未读或已读
    public boolean isDelete;//是否删除

    public Message() {

    }

    /**
     * Builds a Message from a stored history row. When the current user sent it, the name and icon
     * go into sender and senderIcon and the conversation gets empty ones. Otherwise they go into
     * the conversation and the message's own sender fields stay null. status is not set here and
     * stays null, unlike in the LastMessage overload.
     */
    public static Message parse(MessageHistory messageHistory) {
        Message msg = new Message();
        msg.senderId = messageHistory.getFromId();
        // The id is compared as text, so a fromId of 42 matches only a stored user id of exactly
        // "42".
        boolean isMe = SpUtil.getUserId().equals(String.valueOf(messageHistory.getFromId()));
        String sender = "";
        String senderIcon = "";
        long targetId = 0;

        if (isMe) {
            msg.sender = messageHistory.getFromNickName();
            msg.senderIcon = messageHistory.getFromHeadImg();
            targetId = messageHistory.getTargetId();
        } else {
            sender = messageHistory.getFromNickName();
            targetId = messageHistory.getTargetId();
            senderIcon = messageHistory.getFromHeadImg();
        }
        msg.msgOrder = messageHistory.getMsgOrder();
        // In both branches the conversation is keyed by the row's targetId; only its display name
        // and icon depend on who sent the message.
        msg.conversation = new Conversation(Conversation.ConversationType.type(messageHistory.getTargetType()), sender, targetId, senderIcon);

        //解析消息体
        Gson gson = new Gson();
        // Gson returns null for a null or empty stored body, and that null bean is passed on to
        // the content factory unchanged.
        MessageResponse.MsgBodyBean responseMsgBody = gson.fromJson(messageHistory.getMsgBody(), MessageResponse.MsgBodyBean.class);
        msg.content = MessageContentTypeManager.getMessageContent(response(messageHistory, responseMsgBody));

        msg.direction = MessageDirection.direction(isMe);

        msg.serverTime = messageHistory.getTimestamp();

        return msg;
    }

    /**
     * Maps the row exactly as the MessageHistory overload does, but also marks the result as Sent.
     */
    public static Message parse(LastMessage messageHistory) {
        Message msg = new Message();
        msg.senderId = messageHistory.getFromId();
        boolean isMe = SpUtil.getUserId().equals(String.valueOf(messageHistory.getFromId()));
        String sender = "";
        String senderIcon = "";
        long targetId = 0;

        if (isMe) {
            msg.sender = messageHistory.getFromNickName();
            msg.senderIcon = messageHistory.getFromHeadImg();
            targetId = messageHistory.getTargetId();
        } else {
            sender = messageHistory.getFromNickName();
            targetId = messageHistory.getTargetId();
            senderIcon = messageHistory.getFromHeadImg();
        }
        msg.msgOrder = messageHistory.getMsgOrder();
        msg.conversation = new Conversation(Conversation.ConversationType.type(messageHistory.getTargetType()), sender, targetId, senderIcon);

        //解析消息体
        Gson gson = new Gson();
        MessageResponse.MsgBodyBean responseMsgBody = gson.fromJson(messageHistory.getMsgBody(), MessageResponse.MsgBodyBean.class);
        msg.content = MessageContentTypeManager.getMessageContent(response(messageHistory, responseMsgBody));
        msg.status = MessageStatus.Sent;
        msg.direction = MessageDirection.direction(isMe);

        msg.serverTime = messageHistory.getTimestamp();

        return msg;
    }

    /**
     * The stored row's types and bodies as MessageContentTypeManager reads them.
     */
    private static MessageResponse response(MessageHistory row, MessageResponse.MsgBodyBean body) {
        // Only the type, origin, body and quoted body are copied. Ids, direction and timestamps
        // stay at their defaults because both callers take those straight from the row.
        MessageResponse response = new MessageResponse();
        response.setMsgType(row.getMsgType());
        response.setFromType(row.getFromType());
        response.setMsgBody(body);
        // The quoted body is stored as separate JSON and parsed on its own; a null stored value
        // gives a null RefMsgBodyBean.
        response.setRefMsgBody(new Gson().fromJson(row.getRefMsgBody(), MessageResponse.RefMsgBodyBean.class));
        return response;
    }

    /**
     * 接收数据转化为message
     */
    public static Message parseData(MessageResponse response) {
        // Unlike the stored-row parsers, this copies the server message id and the request id that
        // replies are matched on.
        Message message = new Message();
        message.messageId = response.getMsgId();//消息id
        message.msgUuid = response.getReqId();//消息uuid
        boolean isMe = SpUtil.getUserId().equals(String.valueOf(response.getFromId()));
        boolean isGroupChat = false;
        if (response.getTargetType() == Conversation.ConversationType.Group.getValue()) {
            isGroupChat = true;
        }

        MessageResponse.RefMsgBodyBean refMsgBody = response.getRefMsgBody();
        String sender = "";
        String senderIcon = "";
        long targetId = 0;
        // A one-to-one message from someone else is keyed by the other party. For example, with
        // current user 7, fromId 9 and targetId 7, targetId becomes 9 and senderId becomes 9. If
        // targetId were 5, which is not the current user, senderId would be 5.
        if (isGroupChat || isMe) {
            //群聊，或者是自己发送的
            targetId = response.getTargetId();
            message.senderId = response.getFromId();
        } else {
            //个人聊天，别人发的消息
            targetId = response.getFromId();
            if (SpUtil.getUserId().equals(String.valueOf(response.getTargetId()))) {
                message.senderId = response.getFromId();
            } else {
                message.senderId = response.getTargetId();
            }
        }

        // The sender's name and icon come from the quoted body. The conversation's title and icon
        // come from the ChatManager group or friend cache, keyed by targetId. A cache miss, or no
        // quoted body at all, leaves the conversation's name and icon as "".
        if (refMsgBody != null) {
            message.sender = refMsgBody.getFromName();
            message.senderIcon = refMsgBody.getFromIcon();
            if (isGroupChat) {
                //群聊消息
                GroupChatListBean.ChatListBean datasBean = ChatManager.Instance().getGroupInfo(String.valueOf(targetId));
                if (datasBean != null) {
                    sender = datasBean.getGroupName();
                    senderIcon = datasBean.getGroupAvatar();
                }
            } else {
                //好友消息
                FriendsLsitBean.RowsBean rowsBean = ChatManager.Instance().getFriendCache(targetId);
                if (rowsBean != null) {
                    sender = rowsBean.getFriendNickName();
                    senderIcon = rowsBean.getFriendHeadImg();
                }
            }
        } else {//无fromMsg
            message.sender = "";
            message.senderIcon = "";
        }
        message.msgOrder = response.getMsgOrder();
        message.conversation = new Conversation(Conversation.ConversationType.type(response.getTargetType()), sender, targetId, senderIcon);

        message.content = MessageContentTypeManager.getMessageContent(response);
        // msgDirection is used as an enum ordinal, so it must lie within
        // MessageDirection.values(), or an ArrayIndexOutOfBoundsException is thrown.
        message.direction = MessageDirection.values()[response.getMsgDirection()];
        message.status = MessageStatus.Sent;
        message.serverTime = response.getTimestamp();

        return message;
    }

    /**
     * 用接收数据更新message
     */
    public static Message updateMessage(MessageResponse response, Message message) {
        // Changes the given message in place and returns the same instance; a null response
        // returns it untouched.
        if (response != null) {
            boolean isMe = SpUtil.getUserId().equals(String.valueOf(response.getFromId()));

            MessageResponse.RefMsgBodyBean refMsgBody = response.getRefMsgBody();
            if (refMsgBody != null) {

                // The name and icon are refreshed only for the current user's own messages, and
                // only when a quoted body is present.
                if (isMe) {
                    message.sender = refMsgBody.getFromName();
                    message.senderIcon = refMsgBody.getFromIcon();
                }
            }

            message.messageId = response.getMsgId();//消息id
            message.msgOrder = response.getMsgOrder();
            // Content is rebuilt only for other people's messages. For one's own messages the
            // content already on the message is kept.
            if (!isMe) {
                message.content = MessageContentTypeManager.getMessageContent(response);
            }
            message.direction = MessageDirection.values()[response.getMsgDirection()];
            message.serverTime = response.getTimestamp();
        }
        return message;
    }

    /**
     * 消息摘要
     */
    public String digest() {
        // Delegates to the content, passing this message; content must be non-null.
        return content.digest(this);
    }

    public String getUUID() {
        // Returns a new random UUID on each call and does not store it in msgUuid.
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field; a new field has to be
        // added at the same position in both.
        dest.writeLong(this.messageId);
        dest.writeLong(this.senderId);
        dest.writeParcelable(this.conversation, flags);
        dest.writeString(this.sender);
        dest.writeString(this.senderIcon);
        dest.writeStringArray(this.toUsers);
        dest.writeParcelable(this.content, flags);
        // Enums are written as their ordinals, with -1 standing for null; the constructor maps -1
        // back to null.
        dest.writeInt(this.direction == null ? -1 : this.direction.ordinal());
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeLong(this.messageUid);
        dest.writeLong(this.serverTime);
        dest.writeString(this.msgUuid);
        dest.writeLong(this.msgOrder);
        // Booleans are written as one byte each, 1 or 0.
        dest.writeByte(this.isRead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected Message(Parcel in) {
        this.messageId = in.readLong();
        this.senderId = in.readLong();
        this.conversation = in.readParcelable(Conversation.class.getClassLoader());
        this.sender = in.readString();
        this.senderIcon = in.readString();
        this.toUsers = in.createStringArray();
        this.content = in.readParcelable(MessageContent.class.getClassLoader());
        int tmpDirection = in.readInt();
        this.direction = tmpDirection == -1 ? null : MessageDirection.values()[tmpDirection];
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : MessageStatus.values()[tmpStatus];
        this.messageUid = in.readLong();
        this.serverTime = in.readLong();
        this.msgUuid = in.readString();
        this.msgOrder = in.readLong();
        this.isRead = in.readByte() != 0;
        this.isDelete = in.readByte() != 0;
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class is compared, so an instance of a subclass never equals a plain Message.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // conversation, sender, senderIcon, content and msgUuid must be non-null on this instance,
        // or a NullPointerException is thrown. isDelete is not compared, so two messages that
        // differ only in that flag are equal.
        Message message = (Message) o;

        if (messageId != message.messageId) {
            return false;
        }
        if (messageUid != message.messageUid) {
            return false;
        }
        if (senderId != message.senderId) {
            return false;
        }
        if (!msgUuid.equals(message.msgUuid)) {
            return false;
        }
        if (serverTime != message.serverTime) {
            return false;
        }
        if (!conversation.equals(message.conversation)) {
            return false;
        }
        if (!sender.equals(message.sender)) {
            return false;
        }
        if (!senderIcon.equals(message.senderIcon)) {
            return false;
        }
        if (!Arrays.equals(toUsers, message.toUsers)) {
            return false;
        }
        if (!content.equals(message.content)) {
            return false;
        }
        if (direction != message.direction) {
            return false;
        }
        if (msgOrder != message.msgOrder) {
            return false;
        }
        if (isRead != message.isRead) {
            return false;
        }
        return status == message.status;
    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high and low halves. For example, a
        // messageId of 0x100000002 gives 1 ^ 2 = 3.
        int result = (int) (messageId ^ (messageId >>> 32));
        result = 31 * result + (conversation.hashCode());
        result = 31 * result + (sender.hashCode());
        result = 31 * result + (Arrays.hashCode(toUsers));
        result = 31 * result + (content.hashCode());
        // direction and status must be non-null here. isRead and isDelete are left out, which
        // still keeps equal messages at equal hashes.
        result = 31 * result + (direction.hashCode());
        result = 31 * result + (status.hashCode());
        result = 31 * result + (msgUuid.hashCode());
        result = 31 * result + (senderIcon.hashCode());
        result = 31 * result + (int) (messageUid ^ (messageUid >>> 32));
        result = 31 * result + (int) (serverTime ^ (serverTime >>> 32));
        result = 31 * result + (int) (senderId ^ (senderId >>> 32));
        result = 31 * result + (int) (msgOrder ^ (msgOrder >>> 32));
        return result;
    }
}
