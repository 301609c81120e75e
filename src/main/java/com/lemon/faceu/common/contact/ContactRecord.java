package com.lemon.faceu.common.contact;

/**
 * The login record of an account used on this device: its uid and the profile shown for it.
 */
public class ContactRecord {
    String uid;
    String nickname;
    int sex;

    public String getUid() {
        return uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
