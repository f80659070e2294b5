/*
 * Holds one entry of a mobile-contact match list and sorts entries alphabetically by the pinyin of
 * a name. setPinYin converts the name with Cn2Spell and derives an uppercase first letter, using
 * "#" for anything outside A–Z. compareTo then puts all "#" entries after the lettered ones and
 * orders the rest by pinyin, ignoring case. setPinYin must run on every entry before sorting,
 * because compareTo and getFirstLetter read the fields it fills and would otherwise meet null.
 */
package com.valsalio.didi.model;

import com.valsalio.didi.utils.Cn2Spell;

public class MoblieMatchBean implements Comparable<MoblieMatchBean> {

    private int pageNo;
    private int pageSize;
    private String id;
    private String inviteCode;
    private String userNickName;
    private String userHeadImg;
    private String invitationCount;
    private boolean isFriend;
    private String mobile;

    public String getPinYin() {
        return pinYin;
    }

    /**
     * Takes a name to convert, not a ready pinyin string. If the conversion yields an empty
     * string, substring(0, 1) throws StringIndexOutOfBoundsException.
     */
    public void setPinYin(String name) {
        // 汉字转换成拼音
        pinYin = Cn2Spell.getPinYin(name);
        // 获取拼音首字母并转成大写
        firstLetter = pinYin.substring(0, 1).toUpperCase();
        // 如果不在指定范围内 则用 # 代表
        if (!firstLetter.matches("[A-Z]")) {
            firstLetter = "#";
        }
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    private String pinYin;
    private String firstLetter;

    private String personalSign;
    private String computingPower;
    private String level;

    @Override
    public int compareTo(MoblieMatchBean another) {
        // "#" against "A" returns 1 and "A" against "#" returns -1. Two "#" entries, or two
        // lettered ones, fall through to the case-insensitive pinyin comparison.
        if (firstLetter.equals("#") && !another.getFirstLetter().equals("#")) {
            return 1;
        } else if (!firstLetter.equals("#") && another.getFirstLetter().equals("#")) {
            return -1;
        } else {
            return pinYin.compareToIgnoreCase(another.getPinYin());
        }
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getInvitationCount() {
        return invitationCount;
    }

    public void setInvitationCount(String invitationCount) {
        this.invitationCount = invitationCount;
    }

    public boolean isIsFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }



    public String getPersonalSign() {
        return personalSign;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public String getComputingPower() {
        return computingPower;
    }

    public void setComputingPower(String computingPower) {
        this.computingPower = computingPower;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
