/*
 * Holds one chat message or event exactly as received: flat routing fields (ids, type codes,
 * order, time) plus three nested beans for header, body and reference data. Nothing is computed,
 * since every getter returns the stored value and every setter replaces it. A reader therefore
 * branches on targetType, fromType and msgType to know which nested fields carry meaning. Unset
 * primitives read 0 and unset objects read null, so an absent msgOrder cannot be told apart from
 * order 0. MsgBodyBean is a union of every body shape, and for any one message most of its fields
 * stay at their defaults.
 */
package com.valsalio.didi.model;

import com.valsalio.didi.main.im.message.MessageStatus;

import java.util.List;

/**
 * A chat message or event as the chat server sends it (send reply, getMsgInfo, history pages,
 * last messages, socket notices). targetType 1 is a single chat, 2 a group; fromType 999 is a
 * chat message, 997 a public key refresh, 2xx and 3xx are friend and group events.
 * messageStatus is kept on this side only.
 */
public class MessageResponse {
    /**
     * msgId and reqId are independent: one is a long and the other a String, and nothing here
     * derives one from the other.
     */
    private long msgId;
    private String reqId;
    /**
     * Stored as given, so a value outside the documented codes, such as 0 from an absent field,
     * must fall through a caller's branches.
     */
    private int targetType;
    /**
     * Read together with targetType, because the id alone does not say whether it names a single
     * chat or a group.
     */
    private long targetId;
    private int fromType;
    /**
     * Stored as a long even for event codes, and 0 when absent.
     */
    private long fromId;
    private int msgType;
    /**
     * msgOrder and timestamp are longs defaulting to 0, so a message missing msgOrder sorts as
     * order 0 in a history page.
     */
    private long msgOrder;
    private long timestamp;
    /**
     * A free String; no format is checked here.
     */
    private String uniqueCode;
    /**
     * An int with no codes defined in this class; 0 when unset.
     */
    private int msgDirection;
    /**
     * targetName and targetIcon are display Strings for the chat target, null when absent.
     */
    private String targetName;
    private String targetIcon;
    /**
     * msgHeader, msgBody and refMsgBody are null when the incoming data has none. For example,
     * getMsgBody().getText() throws NullPointerException on a body-less event, so callers must
     * check for null before reading nested fields.
     */
    private MsgHeaderBean msgHeader;
    private MsgBodyBean msgBody;
    private RefMsgBodyBean refMsgBody;
    /**
     * Null until a caller sets it, since the class has no constructor that assigns it.
     */
    private MessageStatus messageStatus;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public long getMsgOrder() {
        return msgOrder;
    }

    public void setMsgOrder(long msgOrder) {
        this.msgOrder = msgOrder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public int getMsgDirection() {
        return msgDirection;
    }

    public void setMsgDirection(int msgDirection) {
        this.msgDirection = msgDirection;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetIcon() {
        return targetIcon;
    }

    public void setTargetIcon(String targetIcon) {
        this.targetIcon = targetIcon;
    }

    public MsgHeaderBean getMsgHeader() {
        return msgHeader;
    }

    public void setMsgHeader(MsgHeaderBean msgHeader) {
        this.msgHeader = msgHeader;
    }

    public MsgBodyBean getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(MsgBodyBean msgBody) {
        this.msgBody = msgBody;
    }

    public RefMsgBodyBean getRefMsgBody() {
        return refMsgBody;
    }

    public void setRefMsgBody(RefMsgBodyBean refMsgBody) {
        this.refMsgBody = refMsgBody;
    }

    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * msgHeader: the sender's language and the time until which the message is kept.
     */
    public static class MsgHeaderBean {
        /**
         * A free String; no list of language codes is checked.
         */
        private String language;
        /**
         * A long that is 0 when absent; its unit is not fixed by this class, so comparing it with
         * a clock requires knowing the server's convention.
         */
        private long effectiveTimeDate;

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public long getEffectiveTimeDate() {
            return effectiveTimeDate;
        }

        public void setEffectiveTimeDate(long effectiveTimeDate) {
            this.effectiveTimeDate = effectiveTimeDate;
        }
    }

    /**
     * msgBody: text, image/video, file, voice, red packet, link and card fields share this shape.
     */
    public static class MsgBodyBean {
        /**
         * For any one kind only that kind's fields carry data and the rest keep null or 0, so a
         * reader should choose fields by the outer msgType, not by which ones are non-null.
         */
        private String text;
        /**
         * mediaId through localUrl match MediaMsgBean field for field, so a sent body can be
         * copied across with the setters.
         */
        private String mediaId;
        private String mediaCondenseId;
        private int width;
        private int height;
        private int fsize;
        private String format;
        /**
         * This is the FirstFrameBean nested here, not MediaMsgBean.FirstFrameBean; both have the
         * same six fields but are not assignable, so copying goes field by field.
         */
        private FirstFrameBean firstFrame;
        private String fileId;
        private String fname;
        private String fileNo;
        /**
         * An int, 0 when absent or for bodies that carry no duration.
         */
        private int duration;
        private String localUrl;
        /**
         * moneyId and remark, like every String field here, are stored without checks and are null
         * when absent.
         */
        private String moneyId;
        private String remark;
        private String title;
        /**
         * type is a String and separate from the outer int msgType; nothing here ties the two
         * together.
         */
        private String type;
        private String imgUrl;
        private String url;
        private String source;
        /**
         * id here is a body field, distinct from the outer msgId, and like name and code it is a
         * plain String.
         */
        private String id;
        private String name;
        private String code;
        /**
         * msgUrl, url and imgUrl are three separate fields, and setting one leaves the others
         * unchanged.
         */
        private String msgUrl;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(String mediaId) {
            this.mediaId = mediaId;
        }

        public String getMediaCondenseId() {
            return mediaCondenseId;
        }

        public void setMediaCondenseId(String mediaCondenseId) {
            this.mediaCondenseId = mediaCondenseId;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getFsize() {
            return fsize;
        }

        public void setFsize(int fsize) {
            this.fsize = fsize;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public FirstFrameBean getFirstFrame() {
            return firstFrame;
        }

        public void setFirstFrame(FirstFrameBean firstFrame) {
            this.firstFrame = firstFrame;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFname() {
            return fname;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public String getFileNo() {
            return fileNo;
        }

        public void setFileNo(String fileNo) {
            this.fileNo = fileNo;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getLocalUrl() {
            return localUrl;
        }

        public void setLocalUrl(String localUrl) {
            this.localUrl = localUrl;
        }

        public String getMoneyId() {
            return moneyId;
        }

        public void setMoneyId(String moneyId) {
            this.moneyId = moneyId;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsgUrl() {
            return msgUrl;
        }

        public void setMsgUrl(String msgUrl) {
            this.msgUrl = msgUrl;
        }

        /**
         * The first frame of a video.
         */
        public static class FirstFrameBean {
            /**
             * Mirrors the outer image fields for the frame; width, height and fsize default to 0.
             */
            private String mediaId;
            private String mediaCondenseId;
            private int width;
            private int height;
            private int fsize;
            private String format;

            public String getMediaId() {
                return mediaId;
            }

            public void setMediaId(String mediaId) {
                this.mediaId = mediaId;
            }

            public String getMediaCondenseId() {
                return mediaCondenseId;
            }

            public void setMediaCondenseId(String mediaCondenseId) {
                this.mediaCondenseId = mediaCondenseId;
            }

            public int getWidth() {
                return width;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public int getHeight() {
                return height;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public int getFsize() {
                return fsize;
            }

            public void setFsize(int fsize) {
                this.fsize = fsize;
            }

            public String getFormat() {
                return format;
            }

            public void setFormat(String format) {
                this.format = format;
            }
        }
    }

    /**
     * refMsgBody: who sent or did it, the users it concerns, and group permission flags.
     */
    public static class RefMsgBodyBean {
        private String fromName;
        private String fromIcon;
        /**
         * Null when absent, and getUsers returns the stored list itself. Each UsersBean holds its
         * id as a String, unlike the long ids on the outer message, so comparing it with fromId
         * needs a conversion such as Long.parseLong("42") == 42L.
         */
        private List<UsersBean> users;
        /**
         * All five status flags are ints defaulting to 0, so a missing flag reads the same as one
         * sent as 0. Their value codes are not defined in this class.
         */
        private int authStatus;
        private int forbiddenWordsStatus;
        private int sendPicturesStatus;
        private int sendConnectionStatus;
        private int copyMessagesStauts;

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        public String getFromIcon() {
            return fromIcon;
        }

        public void setFromIcon(String fromIcon) {
            this.fromIcon = fromIcon;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        public int getAuthStatus() {
            return authStatus;
        }

        public void setAuthStatus(int authStatus) {
            this.authStatus = authStatus;
        }

        public int getForbiddenWordsStatus() {
            return forbiddenWordsStatus;
        }

        public void setForbiddenWordsStatus(int forbiddenWordsStatus) {
            this.forbiddenWordsStatus = forbiddenWordsStatus;
        }

        public int getSendPicturesStatus() {
            return sendPicturesStatus;
        }

        public void setSendPicturesStatus(int sendPicturesStatus) {
            this.sendPicturesStatus = sendPicturesStatus;
        }

        public int getSendConnectionStatus() {
            return sendConnectionStatus;
        }

        public void setSendConnectionStatus(int sendConnectionStatus) {
            this.sendConnectionStatus = sendConnectionStatus;
        }

        public int getCopyMessagesStauts() {
            return copyMessagesStauts;
        }

        public void setCopyMessagesStauts(int copyMessagesStauts) {
            this.copyMessagesStauts = copyMessagesStauts;
        }

        /**
         * A minimal user reference holding an id and a name, both Strings.
         */
        public static class UsersBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
