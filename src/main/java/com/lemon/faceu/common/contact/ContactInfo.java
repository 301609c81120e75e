package com.lemon.faceu.common.contact;

/**
 * A contact of the account as the friend list reports it and the contact storage keeps it.
 */
public class ContactInfo {
    String uid;
    String nickname;
    String faceId;
    String mark;
    int level;
    int sendScore;
    int revScore;
    String figure;
    int sex;
    int friendState;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    /**
     * The name the user gave the contact, else the contact's own nickname.
     */
    public String getDisplayName() {
        return mark != null && mark.length() > 0 ? mark : nickname;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSendScore(int sendScore) {
        this.sendScore = sendScore;
    }

    public void setRevScore(int revScore) {
        this.revScore = revScore;
    }

    public void setFigure(String figure) {
        this.figure = figure;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * The contact's friendship state as the server last reported it; 0 when unknown.
     */
    public int getFriendState() {
        return friendState;
    }
}
