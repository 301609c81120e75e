package com.lemon.faceu.common.data;

/**
 * One chat message as the push service and the chat requests pass it around: who it is with, its
 * local and server ids, its state (2 sent, 3 failed, 10 refused), when it was made and sent, and
 * what it carries.
 */
public class MsgInfo {
    String talkerId;
    long localId;
    int state;
    long chatTime;
    long createTime;
    int readState;
    int msgType;
    int direction;
    long msgId;
    int burnTime;
    long contentSize;
    long serverId;
    int groupId;

    public String getTalkerId() {
        return talkerId;
    }

    public void setTalkerId(String talkerId) {
        this.talkerId = talkerId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getChatTime() {
        return chatTime;
    }

    public void setChatTime(long chatTime) {
        this.chatTime = chatTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(int burnTime) {
        this.burnTime = burnTime;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
