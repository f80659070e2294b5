/*
 * Holds group fields together with per-user fields such as join time, nickname and head image, all
 * as plain fields with unchecked getters and setters and no logic of its own. Flags are raw ints
 * and times are kept as strings, so parsing and interpreting them is left to the code that reads
 * the object. Unlike ChatListBean it is neither Parcelable nor Serializable, so it cannot be put
 * into an Intent extra as is.
 */
package com.valsalio.didi.model;

/**
 * A fresh instance has null strings and zero ints; nothing is validated, so any value the setters
 * receive is kept.
 */
public class GroupDataBean {

    private String id;
    private String groupName;
    private int groupStatus;
    private String groupProfile;
    private String groupCode;
    /**
     * groupLevel, memberLeval and memberLevelStatus are three separate fields with their own
     * accessors; setting one never changes another.
     */
    private int groupLevel;
    private String groupAvatar;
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
    private int memberLevelStatus;
    /**
     * saveTime is kept as an int, while joinTime and beOwnerTime are strings.
     */
    private int saveTime;
    /**
     * people is a String, as in ChatListBean, so it is stored and returned as text with no
     * conversion.
     */
    private String people;
    private int screenshotsReminderStatus;
    private int forbiddenWordsStatus;
    private int memberSingleChatStatus;
    private int sendPicturesStatus;
    private int sendConnectionStatus;
    private int copyMessagesStauts;
    /**
     * stickyStatus is an int here but a String in GroupMembersBean, so copying the value between
     * the two types needs a conversion.
     */
    private int stickyStatus;

    public int getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(int saveTime) {
        this.saveTime = saveTime;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMemberLevelStatus() {
        return memberLevelStatus;
    }

    public void setMemberLevelStatus(int memberLevelStatus) {
        this.memberLevelStatus = memberLevelStatus;
    }

    public String getGroupProfile() {
        return groupProfile;
    }

    public void setGroupProfile(String groupProfile) {
        this.groupProfile = groupProfile;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public int getGroupLevel() {
        return groupLevel;
    }

    public void setGroupLevel(int groupLevel) {
        this.groupLevel = groupLevel;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the userId field declared further down; Java lets methods use a field declared below
     * them.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Fields take their defaults before any method runs, so placing userId after its accessors
     * changes nothing; it starts null.
     */
    private String userId;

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

    /**
     * Accessor pair for memberLeval, distinct from memberLevelStatus above; each pair reads and
     * writes only its own field.
     */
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

    /**
     * muteNotifications is an int flag with no range check; any value passed to the setter is
     * returned unchanged.
     */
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

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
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

    /**
     * The stickyStatus int is returned as stored, so the meaning of each value rests with the
     * callers.
     */
    public int getStickyStatus() {
        return stickyStatus;
    }

    public void setStickyStatus(int stickyStatus) {
        this.stickyStatus = stickyStatus;
    }

    /**
     * The accessors for people come last, apart from their field; like the other pairs here they
     * return exactly what the setter stored.
     */
    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }
}
