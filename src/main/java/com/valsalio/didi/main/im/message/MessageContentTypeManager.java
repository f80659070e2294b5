/*
 * Turns a server MessageResponse into the MessageContent object a Message carries. Both public
 * methods first hand the response to parseNotification, which switches on fromType and builds a
 * notification or tip object. Only when that yields UnknownMessageContent do they switch on
 * msgType to build text, image, voice, red packet, file, video and other body-based content. Tip
 * texts are formatted from string resources through the MainApp context, using names and status
 * fields from the reference body. updateMessageContent mainly differs in reusing an image content
 * object already on the Message; all methods are static and keep no state.
 */
package com.valsalio.didi.main.im.message;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.im.message.notification.AddGroupMemberNotificationContent;
import com.valsalio.didi.main.im.message.notification.ChangeGroupNameNotificationContent;
import com.valsalio.didi.main.im.message.notification.CreateGroupNotificationContent;
import com.valsalio.didi.main.im.message.notification.DismissGroupNotificationContent;
import com.valsalio.didi.main.im.message.notification.FriendDeleteNotificationContent;
import com.valsalio.didi.main.im.message.notification.GroupMemberMuteNotificationContent;
import com.valsalio.didi.main.im.message.notification.GroupMuteNotificationContent;
import com.valsalio.didi.main.im.message.notification.GroupPrivateChatNotificationContent;
import com.valsalio.didi.main.im.message.notification.GroupSetManagerChatNotificationContent;
import com.valsalio.didi.main.im.message.notification.QuitGroupNotificationContent;
import com.valsalio.didi.main.im.message.notification.RejectSendCopyMsgContent;
import com.valsalio.didi.main.im.message.notification.RejectSendImageMsgContent;
import com.valsalio.didi.main.im.message.notification.RejectSendUrlMsgContent;
import com.valsalio.didi.main.im.message.notification.RemoveGroupMemberNotificationContent;
import com.valsalio.didi.main.im.message.notification.ScreenShotMessageContent;
import com.valsalio.didi.main.im.message.notification.TipNotificationContent;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.model.MessageContent;
import com.valsalio.didi.model.MessageResponse;
import com.valsalio.didi.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息类型管理
 * 根据消息类型创建消息体对象
 */
public class MessageContentTypeManager {


    /**
     * 根据消息响应创建消息体对象
     */
    public static MessageContent getMessageContent(MessageResponse msgResp) {
        MessageContent messageContent;
        int msgType = msgResp.getMsgType();
        msgResp.getFromType();
        MessageResponse.MsgBodyBean msgBody = msgResp.getMsgBody();
        // fromType is checked before msgType and wins: a response with msgType 1 and fromType 214
        // yields a TipNotificationContent, not a TextMessageContent.
        messageContent = parseNotification(msgResp);
        // parseNotification returns UnknownMessageContent only from its default branch, so this
        // test means fromType matched none of its cases.
        if (messageContent instanceof UnknownMessageContent) {
            switch (msgType) {
                case 1:// 文本
                    // Every content branch checks msgBody first: a null body yields
                    // UnknownMessageContent instead of building content from missing data.
                    messageContent = msgBody != null ? new TextMessageContent(msgBody.getText()) : new UnknownMessageContent();

                    break;
                case 2:// 图片
                    messageContent = msgBody != null ? new ImageMessageContent(msgBody) : new UnknownMessageContent();

                    break;
                case 9:// 语音
                    messageContent = msgBody != null ? new SoundMessageContent(msgBody) : new UnknownMessageContent();
                    break;
                case 7:// 红包
                    // Red packet content keeps only the money id and remark from the body, not the
                    // whole body object.
                    messageContent = msgBody != null ? new RedPacketMessageContent(msgBody.getMoneyId(), msgBody.getRemark()) : new UnknownMessageContent();
                    break;
                case 6:// 文件
                    messageContent = msgBody != null ? new FileMessageContent(msgBody) : new UnknownMessageContent();
                    break;
                case 10:// 视频
                    messageContent = msgBody != null ? new VideoMessageContent(msgBody) : new UnknownMessageContent();
                    break;
                case 14:// 图文
                    // Rich text copies five body fields in the order title, type, image URL, URL,
                    // source.
                    messageContent = msgBody != null ? new RichTextMessageContent(msgBody.getTitle(), msgBody.getType(), msgBody.getImgUrl(), msgBody.getUrl(), msgBody.getSource()) : new UnknownMessageContent();
                    break;
                case 15:// 名片
                    messageContent = msgBody != null ? new BusinessCardMessageContent(msgBody.getId(), msgBody.getName(), msgBody.getType(), msgBody.getCode(), msgBody.getMsgUrl()) : new UnknownMessageContent();
                    break;
                case 4:// 系统通知
                    // This runs parseNotification again on the same response; the same fromType
                    // reaches the same default branch as the first call, so a msgType 4 message
                    // with an unlisted fromType ends as UnknownMessageContent.
                    messageContent = parseNotification(msgResp);
                    break;
                // Unlisted msgType values such as 3, 5, 8 and 11 to 13 land here.
                default:
                    messageContent = new UnknownMessageContent();
                    break;
            }
        }
        // The result is never null: every path assigns either a built content or a new
        // UnknownMessageContent.
        return messageContent;
    }


    /**
     * 根据消息响应更新消息体对象
     */
    public static MessageContent updateMessageContent(Message msg, MessageResponse msgResp) {
        // Follows getMessageContent except in two places. For images, a content object already on
        // msg is updated in place. msgType 14 and 15 have no case here and become
        // UnknownMessageContent. msg is only read in the image branch.
        MessageContent messageContent;
        int msgType = msgResp.getMsgType();
        msgResp.getFromType();
        MessageResponse.MsgBodyBean msgBody = msgResp.getMsgBody();
        messageContent = parseNotification(msgResp);
        if (messageContent instanceof UnknownMessageContent) {
            switch (msgType) {
                case 1:// 文本
                    messageContent = msgBody != null ? new TextMessageContent(msgBody.getText()) : new UnknownMessageContent();

                    break;
                case 2:// 图片
                    // The null body check comes before msg.content is touched, so an image
                    // response without a body never reads msg.
                    if (msgBody == null) {
                        messageContent = new UnknownMessageContent();
                        break;
                    }

                    MessageContent message = msg.content;
                    // With no content on the message yet, a fresh ImageMessageContent is created
                    // just as getMessageContent would.
                    if (message == null) {
                        messageContent = new ImageMessageContent(msgBody);
                        break;
                    }

                    // 已有图片消息体时直接更新
                    ((ImageMessageContent) message).setMsgBody(msgBody);
                    // The cast above requires msg.content to be an ImageMessageContent, otherwise
                    // a ClassCastException is thrown; returning that same instance means anything
                    // holding msg.content sees the new body.
                    messageContent = message;
                    break;
                case 9:// 语音
                    messageContent = msgBody != null ? new SoundMessageContent(msgBody) : new UnknownMessageContent();
                    break;
                case 7:// 红包
                    messageContent = msgBody != null ? new RedPacketMessageContent(msgBody.getMoneyId(), msgBody.getRemark()) : new UnknownMessageContent();
                    break;
                case 6:// 文件
                    messageContent = msgBody != null ? new FileMessageContent(msgBody) : new UnknownMessageContent();
                    break;
                case 10:// 视频
                    messageContent = msgBody != null ? new VideoMessageContent(msgBody) : new UnknownMessageContent();
                    break;
                case 4:// 系统通知
                    messageContent = parseNotification(msgResp);
                    break;
                default:
                    messageContent = new UnknownMessageContent();
                    break;
            }
        }
        return messageContent;
    }


    /**
     * 根据消息fromType值创建通知消息对象
     */
    private static MessageContent parseNotification(MessageResponse msgResp) {
        MessageContent messageContent;
        // fromType picks the notification kind; the reference body supplies names and status
        // fields, and most branches fall back to an empty name when it is null.
        int fromType = msgResp.getFromType();
        MessageResponse.RefMsgBodyBean refMsgBodyBean = msgResp.getRefMsgBody();
        switch (fromType) {
            case MessageContentType.ContentType_AGREE_YOUR_APPLY:
                String friendName = "";
                if (refMsgBodyBean != null) {
                    friendName = refMsgBodyBean.getFromName();
                }
                // The name is formatted into a string resource through the application context, so
                // the tip text is fixed in the current locale at the moment the content is built.
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_agree_apply_friend, friendName));
                break;
            case MessageContentType.ContentType_ADD_FRIEND_SUCCESS:
                String updateUserId = null;
                String updateUserName = "";
                String nickName = "";
                if (refMsgBodyBean != null) {
                    nickName = refMsgBodyBean.getFromName();
                    List<MessageResponse.RefMsgBodyBean.UsersBean> userBeens = refMsgBodyBean.getUsers();
                    // The loop overwrites on each pass, so only the last user's name and id
                    // survive.
                    if (userBeens != null && userBeens.size() > 0) {
                        for (MessageResponse.RefMsgBodyBean.UsersBean ub : userBeens) {
                            updateUserName = ub.getName();
                            updateUserId = ub.getId();
                        }
                    }
                }
                // If the current user is that last user, the sender's fromName is shown instead.
                // Example: fromName Ann, users [{id u2, name Bob}], current user u2 gives Ann, and
                // any other current user gives Bob. With no users the id stays null, equals is
                // false, and the name stays empty.
                if (SpUtil.getUserId().equals(updateUserId)) {
                    updateUserName = nickName;
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_has_bean_your_friend, updateUserName));
                break;
            case MessageContentType.ContentType_CREATE_GROUP:
                String owner = "";
                if (refMsgBodyBean != null) {
                    owner = refMsgBodyBean.getFromName();
                }
                // Create group, rename, quit and dismiss each pass only the actor's name to their
                // own content class; the text is formed there, not here.
                messageContent = new CreateGroupNotificationContent(owner);
                break;
            case MessageContentType.ContentType_CHANGE_GROUP_NAME://修改群名称
                String operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new ChangeGroupNameNotificationContent(operator);
                break;
            case MessageContentType.ContentType_ADD_GROUP_MEMBER: //添加群成员
                String inviter = "";
                // invitees keeps user names in list order and stays empty without a reference body
                // or users; later cases reassign the same variable.
                List<String> invitees = new ArrayList<>();
                if (refMsgBodyBean != null) {
                    inviter = refMsgBodyBean.getFromName();
                    List<MessageResponse.RefMsgBodyBean.UsersBean> userBeens = refMsgBodyBean.getUsers();
                    if (userBeens != null && userBeens.size() > 0) {
                        for (MessageResponse.RefMsgBodyBean.UsersBean ub : userBeens) {
                            invitees.add(ub.getName());
                        }
                    }
                }
                messageContent = new AddGroupMemberNotificationContent(inviter, invitees);
                break;
            case MessageContentType.ContentType_REMOVE_GROUP_MEMBER://移除群成员
                // Switch cases share one scope, so inviter and operator declared in earlier cases
                // are reassigned here before use rather than redeclared.
                inviter = "";
                List<String> removees = new ArrayList<>();
                // removees and removees_id are filled in step, so index i of each refers to the
                // same user.
                List<String> removees_id = new ArrayList<>();
                if (refMsgBodyBean != null) {
                    inviter = refMsgBodyBean.getFromName();
                    List<MessageResponse.RefMsgBodyBean.UsersBean> userBeens = refMsgBodyBean.getUsers();
                    if (userBeens != null && userBeens.size() > 0) {
                        for (MessageResponse.RefMsgBodyBean.UsersBean ub : userBeens) {
                            removees.add(ub.getName());
                            removees_id.add(ub.getId());
                        }
                    }
                }
                messageContent = new RemoveGroupMemberNotificationContent(inviter, removees, removees_id);
                break;
            case MessageContentType.ContentType_DISMISS_GROUP:
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                if (msgResp.getTargetType() == Conversation.ConversationType.Group.getValue()) {
                    msgResp.getTargetId();
                }
                messageContent = new DismissGroupNotificationContent(operator);
                break;
            case MessageContentType.ContentType_QUIT_GROUP:
                String member = "";
                if (refMsgBodyBean != null) {
                    member = refMsgBodyBean.getFromName();
                }
                messageContent = new QuitGroupNotificationContent(member);
                break;
            case MessageContentType.ContentType_QRCODE_ADD_FRIEND://扫描二维码添加了好友
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                // The two QR code friend cases differ only in the string resource: 218 uses
                // you_add_friend_by_qr_code and 219 uses sb_add_friend_by_qr_code.
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.you_add_friend_by_qr_code, operator));
                break;
            case MessageContentType.ContentType_QRCODE_ADD_YOU://扫描二维码被别人添加了好友
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_add_friend_by_qr_code, operator));
                break;
            case MessageContentType.ContentType_FRIEND_APPLY://申请添加好友
                operator = "";
                invitees = new ArrayList<>();
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                    List<MessageResponse.RefMsgBodyBean.UsersBean> addUserBeens = refMsgBodyBean.getUsers();
                    if (addUserBeens != null && addUserBeens.size() > 0) {
                        for (MessageResponse.RefMsgBodyBean.UsersBean ub : addUserBeens) {
                            invitees.add(ub.getName());
                        }
                    }
                }
                // Names are joined with no separator: users Bob and Cy give BobCy.
                StringBuilder names = new StringBuilder();
                for (String s : invitees) {
                    names.append(s);
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_to_sb_apply_friend, operator, names.toString()));
                break;
            // Both QR code join codes produce the same tip text.
            case MessageContentType.ContentType_JOIN_GROUP_QRCODE://加入群聊
            case MessageContentType.ContentType_OTHER_JOIN_GROUP_QRCODE:
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_join_group, operator));
                break;
            case MessageContentType.ContentType_JOIN_GROUP_SHARE_QRCODE:
                operator = "";
                invitees = new ArrayList<>();
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                    List<MessageResponse.RefMsgBodyBean.UsersBean> shareUserBeens = refMsgBodyBean.getUsers();
                    if (shareUserBeens != null && shareUserBeens.size() > 0) {
                        for (MessageResponse.RefMsgBodyBean.UsersBean ub : shareUserBeens) {
                            invitees.add(ub.getName());
                        }
                    }
                }
                names = new StringBuilder();
                for (String s : invitees) {
                    names.append(s);
                }
                // The argument order is names first, then operator, the reverse of the friend
                // apply case above.
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_join_group_by_sb_share_qr_code, names.toString(), operator));
                break;
            case MessageContentType.CONTENT_TYPE_MEMBER_MUTE://禁言
            case MessageContentType.CONTENT_TYPE_MEMBER_MUTE_CLOSE:
                // The default actor label is the owner string; it is replaced by fromName only
                // when authStatus is not 1, so authStatus 1 keeps the owner label.
                String rejectionsName = MainApp.getContext().getString(R.string.owner);
                int mute = 1;
                invitees = new ArrayList<>();
                if (refMsgBodyBean != null) {
                    if (refMsgBodyBean.getAuthStatus() != 1) {
                        rejectionsName = refMsgBodyBean.getFromName();
                    }
                    List<MessageResponse.RefMsgBodyBean.UsersBean> muteUserBeens = refMsgBodyBean.getUsers();
                    if (muteUserBeens != null && muteUserBeens.size() > 0) {
                        for (MessageResponse.RefMsgBodyBean.UsersBean ub : muteUserBeens) {
                            invitees.add(ub.getName());
                        }
                    }
                }
                // mute is 1 for 330 and 0 for 333.
                if (MessageContentType.CONTENT_TYPE_MEMBER_MUTE_CLOSE == fromType) {
                    mute = 0;
                }
                messageContent = new GroupMemberMuteNotificationContent(rejectionsName, mute, invitees);
                break;
            case MessageContentType.CONTENT_TYPE_CHANGE_PRIVATECHAT://是否成员之间可私聊
            case MessageContentType.CONTENT_TYPE_CHANGE_PRIVATECHAT_CLOSE:
                // Here 336 gives 0 and 338 gives 1.
                mute = 0;
                if (MessageContentType.CONTENT_TYPE_CHANGE_PRIVATECHAT_CLOSE == fromType) {
                    mute = 1;
                }
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new GroupPrivateChatNotificationContent(operator, mute);
                break;

            case MessageContentType.ContentType_Screen_Shot://截屏
            case MessageContentType.ContentType_Screen_Shot_CLOSE://截屏关闭
            case MessageContentType.ContentType_Screen_SHOTING://截屏中
                // 320 keeps ordinal 0, 322 sets 1 and 324 sets 2.
                int ordinal = 0;
                if (fromType == MessageContentType.ContentType_Screen_Shot_CLOSE) {
                    ordinal = 1;
                } else if (fromType == MessageContentType.ContentType_Screen_SHOTING) {
                    ordinal = 2;
                }
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new ScreenShotMessageContent(operator, ordinal);
                break;

            case MessageContentType.CONTENT_TYPE_CHANGE_MUTE://是否全体禁言
                mute = 0;
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                    // The state comes from forbiddenWordsStatus as sent; without a reference body
                    // it is 0.
                    mute = refMsgBodyBean.getForbiddenWordsStatus();
                }

                messageContent = new GroupMuteNotificationContent(operator, mute);
                break;

            case MessageContentType.ContentType_Message_REJECT_IMG://拒绝接受图片消息
            case MessageContentType.ContentType_Message_REJECT_IMG_CLOSE://不拒绝接受图片消息
                operator = "";
                // ordinal starts at 1 and stays 1 when there is no reference body. With one,
                // sendPicturesStatus 1 gives 1 and any other value gives 0. Whether the code is
                // 345 or 347 does not change the result.
                ordinal = 1;
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                    if (refMsgBodyBean.getSendPicturesStatus() == 1) {
                        ordinal = 1;
                    } else {
                        ordinal = 0;
                    }
                }
                messageContent = new RejectSendImageMsgContent(operator, ordinal);
                break;
            case MessageContentType.ContentType_Message_REJECT_URL://拒绝接受链接消息
            case MessageContentType.ContentType_Message_REJECT_URL_CLOSE://不拒绝接受链接消息
                operator = "";
                // Same rule as the image case, read from sendConnectionStatus.
                ordinal = 1;
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                    if (refMsgBodyBean.getSendConnectionStatus() == 1) {
                        ordinal = 1;
                    } else {
                        ordinal = 0;
                    }
                }
                messageContent = new RejectSendUrlMsgContent(operator, ordinal);
                break;

            case MessageContentType.ContentType_Message_REJECT_COPY://禁止复制消息
            case MessageContentType.ContentType_Message_REJECT_COPY_CLOSE://取消禁止复制消息
                operator = "";
                // Same rule again, read from the copyMessagesStauts field.
                ordinal = 1;
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                    if (refMsgBodyBean.getCopyMessagesStauts() == 1) {
                        ordinal = 1;
                    } else {
                        ordinal = 0;
                    }
                }
                messageContent = new RejectSendCopyMsgContent(operator, ordinal);
                break;
            case MessageContentType.CONTENT_TYPE_SET_MANAGER: //设置群管理员
            case MessageContentType.CONTENT_TYPE_REMOVE_MANAGER://删除群管理员
                operator = "";
                ordinal = 0;
                invitees = new ArrayList<>();
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();//操作人
                    List<MessageResponse.RefMsgBodyBean.UsersBean> shareUserBeens = refMsgBodyBean.getUsers();
                    if (shareUserBeens != null && shareUserBeens.size() > 0) {
                        for (MessageResponse.RefMsgBodyBean.UsersBean ub : shareUserBeens) {
                            invitees.add(ub.getName());
                        }
                    }
                }
                // ordinal 1 marks 361 and 0 marks 363; the names of the affected users go in
                // invitees.
                if (MessageContentType.CONTENT_TYPE_SET_MANAGER == fromType) {
                    ordinal = 1;
                }
                messageContent = new GroupSetManagerChatNotificationContent(operator, ordinal, invitees);
                break;

            case MessageContentType.ContentType_OTHER_REVOKE_MSG:
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_recall_message, operator));

                break;
            case MessageContentType.ContentType_REVOKE_MSG:
                // This tip takes no name, so the reference body is not read.
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.you_recall_message));
                break;
            case MessageContentType.ContentType_DELETE_FRIEND:
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.you_deleted_sb, operator));
                break;
            case MessageContentType.ContentType_FRIEND_DELETED:
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                // Unlike the 210 case, this wraps the text in FriendDeleteNotificationContent
                // rather than TipNotificationContent.
                messageContent = new FriendDeleteNotificationContent(MainApp.getContext().getString(R.string.sb_deleted_you, operator));
                break;
            case MessageContentType.CONTENT_TYPE_APPLY_JOIN_GROUP:
                operator = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_apply_join_group, operator));
                break;
            case MessageContentType.ContentType_RECEIVE_OTHER_REDPACKET:
                operator = "";
                String receiveUser = "";
                if (refMsgBodyBean != null) {
                    operator = refMsgBodyBean.getFromName();
                    List<MessageResponse.RefMsgBodyBean.UsersBean> users = refMsgBodyBean.getUsers();
                    if (users != null && users.size() > 0) {
                        // Only the first user is used, and a null first entry leaves receiveUser
                        // empty. Example: fromName Ann with users [Bob, Cy] formats Ann and Bob.
                        MessageResponse.RefMsgBodyBean.UsersBean bean = users.get(0);
                        if (bean != null) {
                            receiveUser = bean.getName();
                        }
                    }
                }
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.sb_received_sb_red_packet, operator, receiveUser));
                break;
            case MessageContentType.CONTENT_TYPE_RED_PACKET_TIMEOUT:

                // This text has no format arguments.
                messageContent = new TipNotificationContent(MainApp.getContext().getString(R.string.red_packet_timeout));
                break;
            default:
                // Callers treat this UnknownMessageContent as "not a notification" and go on to
                // the msgType switch, so any fromType case added above takes precedence over
                // msgType.
                messageContent = new UnknownMessageContent();
                break;
        }
        return messageContent;
    }
}
