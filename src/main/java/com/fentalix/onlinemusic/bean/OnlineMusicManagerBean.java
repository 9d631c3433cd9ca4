/*
 * Two independent nullable fields, one per kind of result; nothing links them, so one can be set
 * while the other stays null, and each setter only replaces its own field.
 */
package com.fentalix.onlinemusic.bean;

/**
 * What one catalogue request brought: the group list or a page of tracks.
 */
public class OnlineMusicManagerBean {

    private OnlineMusicData onlineMusicData;
    private OnlineMusicGroupData onlineMusicGroupData;

    public OnlineMusicData getOnlineMusicData() {
        return onlineMusicData;
    }

    public void setOnlineMusicData(OnlineMusicData onlineMusicData) {
        this.onlineMusicData = onlineMusicData;
    }

    public OnlineMusicGroupData getOnlineMusicGroupData() {
        return onlineMusicGroupData;
    }

    public void setOnlineMusicGroupData(OnlineMusicGroupData onlineMusicGroupData) {
        this.onlineMusicGroupData = onlineMusicGroupData;
    }
}
