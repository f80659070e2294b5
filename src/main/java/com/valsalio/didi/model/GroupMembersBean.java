/*
 * Holds one group member's record and orders members for an alphabetical list. setPinYin converts
 * the given name through Cn2Spell.getPinYin and derives a one-character index letter from the
 * result; compareTo then sorts on that letter and the converted text. setPinYin must run before an
 * instance is compared, since compareTo reads firstLetter and pinYin without null checks. Status
 * flags are Strings here, unlike the int flags of GroupDataBean.
 */
package com.valsalio.didi.model;

import com.valsalio.didi.utils.Cn2Spell;

import java.io.Serializable;

/**
 * Implementing Comparable lets Collections.sort order a member list directly, in the order defined
 * by compareTo below.
 */
public class GroupMembersBean implements Comparable<GroupMembersBean>, Serializable {

    private String id;
    private String userId;
    private String groupId;
    private String joinTime;
    private String beInviteUserId;
    private String beOwnerTime;
    private int memberLeval;
    private int mutedStatus;
    private int additionalStatus;
    private int authStatus;
    private int muteNotifications;
    private String nickName;
    private String userHeadImg;
    private String channelCode;
    private String screenshotsReminderStatus;
    private String forbiddenWordsStatus;
    private String memberSingleChatStatus;
    private String sendPicturesStatus;
    private String sendConnectionStatus;
    private String copyMessagesStauts;
    private String stickyStatus;
    /**
     * pinYin holds the converted text, not the raw input, and firstLetter is derived from it; both
     * stay null until setPinYin runs.
     */
    private String pinYin;
    private String firstLetter;

    /**
     * Returns the converted form, so passing it back into setPinYin converts it a second time.
     */
    public String getPinYin() {
        return pinYin;
    }

    /**
     * Stores Cn2Spell.getPinYin(pinYin), then sets firstLetter from its first character,
     * upper-cased; for example a result of "li" gives "L", while "3li" gives "3", which fails the
     * [A-Z] match and becomes "#".
     */
    public void setPinYin(String pinYin) {
        this.pinYin = Cn2Spell.getPinYin(pinYin);
        // Names without a Latin initial are grouped under "#"
        if(this.pinYin == null || this.pinYin.isEmpty()){
            firstLetter = "#";
        }else{
            // substring(0, 1) cannot fail here because null and empty were handled above;
            // upper-casing lets a lower-case result such as "w" pass the [A-Z] test as "W".
            firstLetter = this.pinYin.substring(0, 1).toUpperCase();
            if(!firstLetter.matches("[A-Z]")){
                firstLetter = "#";
            }
        }
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    /**
     * Orders members whose letter is "#" after all others, then compares the converted text
     * ignoring case. For example "#" against "A" returns 1, so the "#" member goes last, while
     * "Bo" against "an" returns a positive value, so "an" comes first.
     */
    @Override
    public int compareTo(GroupMembersBean another) {
        // Both sides' firstLetter must be non-null, so each compared member needs setPinYin called
        // beforehand or this throws NullPointerException.
        if(firstLetter.equals("#") && !another.getFirstLetter().equals("#")){
            return 1;
        }else if(!firstLetter.equals("#") && another.getFirstLetter().equals("#")){
            return -1;
        }else{
            // Reached when both are "#" or both are letters; two members whose text is equal
            // ignoring case compare as 0, so a stable sort keeps their input order.
            return pinYin.compareToIgnoreCase(another.getPinYin());
        }
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getBeInviteUserId() {
        return beInviteUserId;
    }

    public void setBeInviteUserId(String beInviteUserId) {
        this.beInviteUserId = beInviteUserId;
    }

    public String getBeOwnerTime() {
        return beOwnerTime;
    }

    public void setBeOwnerTime(String beOwnerTime) {
        this.beOwnerTime = beOwnerTime;
    }

    public int getMemberLeval() {
        return memberLeval;
    }

    public void setMemberLeval(int memberLeval) {
        this.memberLeval = memberLeval;
    }

    public int getMutedStatus() {
        return mutedStatus;
    }

    public void setMutedStatus(int mutedStatus) {
        this.mutedStatus = mutedStatus;
    }

    public int getAdditionalStatus() {
        return additionalStatus;
    }

    public void setAdditionalStatus(int additionalStatus) {
        this.additionalStatus = additionalStatus;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public int getMuteNotifications() {
        return muteNotifications;
    }

    public void setMuteNotifications(int muteNotifications) {
        this.muteNotifications = muteNotifications;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * Status flags here are Strings returned exactly as set; a numeric check needs parsing by the
     * caller.
     */
    public String getScreenshotsReminderStatus() {
        return screenshotsReminderStatus;
    }

    public void setScreenshotsReminderStatus(String screenshotsReminderStatus) {
        this.screenshotsReminderStatus = screenshotsReminderStatus;
    }

    public String getForbiddenWordsStatus() {
        return forbiddenWordsStatus;
    }

    public void setForbiddenWordsStatus(String forbiddenWordsStatus) {
        this.forbiddenWordsStatus = forbiddenWordsStatus;
    }

    public String getMemberSingleChatStatus() {
        return memberSingleChatStatus;
    }

    public void setMemberSingleChatStatus(String memberSingleChatStatus) {
        this.memberSingleChatStatus = memberSingleChatStatus;
    }

    public String getSendPicturesStatus() {
        return sendPicturesStatus;
    }

    public void setSendPicturesStatus(String sendPicturesStatus) {
        this.sendPicturesStatus = sendPicturesStatus;
    }

    public String getSendConnectionStatus() {
        return sendConnectionStatus;
    }

    public void setSendConnectionStatus(String sendConnectionStatus) {
        this.sendConnectionStatus = sendConnectionStatus;
    }

    public String getCopyMessagesStauts() {
        return copyMessagesStauts;
    }

    public void setCopyMessagesStauts(String copyMessagesStauts) {
        this.copyMessagesStauts = copyMessagesStauts;
    }

    public String getStickyStatus() {
        return stickyStatus;
    }

    public void setStickyStatus(String stickyStatus) {
        this.stickyStatus = stickyStatus;
    }
}
