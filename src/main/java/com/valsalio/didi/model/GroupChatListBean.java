/*
 * Holds a user's group chats split into three lists of ChatListBean entries, each carrying one
 * group's name, owner, settings flags and a local selection mark. The outer holder only stores the
 * list references it is given, and only the nested entry type can travel through an Android
 * Parcel. An entry is flattened by writeToParcel and rebuilt by the Parcel constructor through
 * CREATOR. Both walk the fields in one fixed order, so the two must change together.
 */
package com.valsalio.didi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Not Parcelable itself, so only the nested entries can be written to a Parcel; the three lists
 * are independent of one another and stay null until their setters run.
 */
public class GroupChatListBean {

    /**
     * Each list field holds the caller's list object as is, so later changes the caller makes to
     * that list show through the getter.
     */
    private List<ChatListBean> joinList;
    private List<ChatListBean> ownerList;
    private List<ChatListBean> manageList;

    public List<ChatListBean> getJoinList() {
        return joinList;
    }

    public void setJoinList(List<ChatListBean> joinList) {
        this.joinList = joinList;
    }

    public List<ChatListBean> getOwnerList() {
        return ownerList;
    }

    public void setOwnerList(List<ChatListBean> ownerList) {
        this.ownerList = ownerList;
    }

    public List<ChatListBean> getManageList() {
        return manageList;
    }

    public void setManageList(List<ChatListBean> manageList) {
        this.manageList = manageList;
    }

    /**
     * One group entry; every field has a plain getter and setter with no checks, so any int or
     * null string is accepted and stored unchanged.
     */
    public static class ChatListBean implements Parcelable {
        private String id;
        private String groupName;
        /**
         * The int flags in this class are kept as raw numbers; no method here gives meaning to
         * their values or checks their range.
         */
        private int groupStatus;
        private String groupOwnerUserId;
        private String groupProfile;
        private int memberLevalStatus;
        private String groupAvatar;
        private String createUserUid;
        private int addCheck;
        private int inviteAuth;
        private int screenshotsReminderStatus;
        private int forbiddenWordsStatus;
        private int memberSingleChatStatus;
        private int sendPicturesStatus;
        private int sendConnectionStatus;
        private int copyMessagesStauts;
        private int additionalMemberStatus;
        private String createTime;
        private String people;
        private int saveTime;
        private String nickName;
        private String groupCode;
        private int tag;

        /**
         * The selection mark is parcelled too, written last as one byte, so a selection survives a
         * Parcel round trip.
         */
        private boolean isSelect;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getGroupStatus() {
            return groupStatus;
        }

        public void setGroupStatus(int groupStatus) {
            this.groupStatus = groupStatus;
        }

        public String getGroupOwnerUserId() {
            return groupOwnerUserId;
        }

        public void setGroupOwnerUserId(String groupOwnerUserId) {
            this.groupOwnerUserId = groupOwnerUserId;
        }

        public String getGroupProfile() {
            return groupProfile;
        }

        public void setGroupProfile(String groupProfile) {
            this.groupProfile = groupProfile;
        }

        public int getMemberLevalStatus() {
            return memberLevalStatus;
        }

        public void setMemberLevalStatus(int memberLevalStatus) {
            this.memberLevalStatus = memberLevalStatus;
        }

        public String getGroupAvatar() {
            return groupAvatar;
        }

        public void setGroupAvatar(String groupAvatar) {
            this.groupAvatar = groupAvatar;
        }

        public String getCreateUserUid() {
            return createUserUid;
        }

        public void setCreateUserUid(String createUserUid) {
            this.createUserUid = createUserUid;
        }

        public int getAddCheck() {
            return addCheck;
        }

        public void setAddCheck(int addCheck) {
            this.addCheck = addCheck;
        }

        public int getInviteAuth() {
            return inviteAuth;
        }

        public void setInviteAuth(int inviteAuth) {
            this.inviteAuth = inviteAuth;
        }

        public int getScreenshotsReminderStatus() {
            return screenshotsReminderStatus;
        }

        public void setScreenshotsReminderStatus(int screenshotsReminderStatus) {
            this.screenshotsReminderStatus = screenshotsReminderStatus;
        }

        public int getForbiddenWordsStatus() {
            return forbiddenWordsStatus;
        }

        public void setForbiddenWordsStatus(int forbiddenWordsStatus) {
            this.forbiddenWordsStatus = forbiddenWordsStatus;
        }

        public int getMemberSingleChatStatus() {
            return memberSingleChatStatus;
        }

        public void setMemberSingleChatStatus(int memberSingleChatStatus) {
            this.memberSingleChatStatus = memberSingleChatStatus;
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

        public int getAdditionalMemberStatus() {
            return additionalMemberStatus;
        }

        public void setAdditionalMemberStatus(int additionalMemberStatus) {
            this.additionalMemberStatus = additionalMemberStatus;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getPeople() {
            return people;
        }

        public void setPeople(String people) {
            this.people = people;
        }

        public int getSaveTime() {
            return saveTime;
        }

        public void setSaveTime(int saveTime) {
            this.saveTime = saveTime;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public void setGroupCode(String groupCode) {
            this.groupCode = groupCode;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        /**
         * Returns 0, telling the framework that the parcelled data holds no file descriptors or
         * other special objects.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the fields in one fixed order that the Parcel constructor reads back in the same
         * order. Parcel data carries no field names, so inserting, removing or reordering a line
         * here without the same change there makes every later value land in the wrong field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and readString gives null back for it, so unset strings
            // round-trip as null.
            dest.writeString(this.id);
            dest.writeString(this.groupName);
            dest.writeInt(this.groupStatus);
            dest.writeString(this.groupOwnerUserId);
            dest.writeString(this.groupProfile);
            dest.writeInt(this.memberLevalStatus);
            dest.writeString(this.groupAvatar);
            dest.writeString(this.createUserUid);
            dest.writeInt(this.addCheck);
            dest.writeInt(this.inviteAuth);
            dest.writeInt(this.screenshotsReminderStatus);
            dest.writeInt(this.forbiddenWordsStatus);
            dest.writeInt(this.memberSingleChatStatus);
            dest.writeInt(this.sendPicturesStatus);
            dest.writeInt(this.sendConnectionStatus);
            dest.writeInt(this.copyMessagesStauts);
            dest.writeInt(this.additionalMemberStatus);
            dest.writeString(this.createTime);
            dest.writeString(this.people);
            dest.writeInt(this.saveTime);
            dest.writeString(this.nickName);
            dest.writeString(this.groupCode);
            dest.writeInt(this.tag);
            // The boolean goes out as a byte: true becomes 1 and false becomes 0.
            dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        }

        /**
         * Needed because declaring the Parcel constructor removes the implicit no-argument one; an
         * instance built this way starts with null strings, zero ints and isSelect false.
         */
        public ChatListBean() {
        }

        /**
         * Rebuilds an entry from a Parcel positioned at data written by writeToParcel, reading the
         * 23 data fields and then the selection byte in exactly that method's order; it is reached
         * through CREATOR.
         */
        protected ChatListBean(Parcel in) {
            this.id = in.readString();
            this.groupName = in.readString();
            this.groupStatus = in.readInt();
            this.groupOwnerUserId = in.readString();
            this.groupProfile = in.readString();
            this.memberLevalStatus = in.readInt();
            this.groupAvatar = in.readString();
            this.createUserUid = in.readString();
            this.addCheck = in.readInt();
            this.inviteAuth = in.readInt();
            this.screenshotsReminderStatus = in.readInt();
            this.forbiddenWordsStatus = in.readInt();
            this.memberSingleChatStatus = in.readInt();
            this.sendPicturesStatus = in.readInt();
            this.sendConnectionStatus = in.readInt();
            this.copyMessagesStauts = in.readInt();
            this.additionalMemberStatus = in.readInt();
            this.createTime = in.readString();
            this.people = in.readString();
            this.saveTime = in.readInt();
            this.nickName = in.readString();
            this.groupCode = in.readString();
            this.tag = in.readInt();
            // Any non-zero byte reads back as true, so only a 0 yields false.
            this.isSelect = in.readByte() != 0;
        }

        /**
         * Android looks up this public static field named CREATOR when unparcelling ChatListBean,
         * so its name and modifiers must stay as they are.
         */
        public static final Parcelable.Creator<ChatListBean> CREATOR = new Parcelable.Creator<ChatListBean>() {
            @Override
            public ChatListBean createFromParcel(Parcel source) {
                // Delegates to the protected Parcel constructor, which consumes this entry's data
                // from the Parcel's current read position.
                return new ChatListBean(source);
            }

            @Override
            public ChatListBean[] newArray(int size) {
                // Only allocates: every slot of the returned array is null until it is filled.
                return new ChatListBean[size];
            }
        };
    }
}
