/*
 * Carries the fields of one push message (identity, text, media links, action settings and alert
 * mode) and lets it cross Android component boundaries as a Parcelable. writeToParcel flattens the
 * twelve fields in a fixed order, and CREATOR rebuilds an instance through the Parcel constructor,
 * which reads them back in that same order. Every other member is a plain getter or setter, so an
 * instance stays mutable after construction or unparcelling.
 */
package com.wa.sdk.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields other than msgSource start at null or 0. msgSource defaults to "WA" only for instances
 * made with the no-argument constructor, because unparcelling overwrites it with whatever was
 * written.
 */
public class WAMessage implements Parcelable {

    /**
     * 消息来源
     */
    private String msgSource = "WA";

    /**
     * 消息Id
     */
    private String msgId;

    /**
     * 消息类型
     */
    private int messageType;

    /**
     * 消息标题
     */
    private String title;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 消息封面图片
     */
    private String logUrl;

    /**
     * 音频消息链接
     */
    private String voiceUrl;

    /**
     * 视频消息链接
     */
    private String videoUrl;

    /**
     * 普通消息Push动作
     */
    private int actionType;

    /**
     * 动作value，根据actionType类型不同而不同
     */
    private String actionValue;

    /**
     * 拓展信息，自定义可拓展字段
     */
    private String extInfo;

    /**
     * 静默或播报
     */
    private int alertType;

    public WAMessage() {
    }

    /**
     * Reads nine strings and three ints in exactly the sequence writeToParcel writes them. A
     * Parcel carries no field names, so moving or adding a read here without the matching write
     * shifts every later value into the wrong field.
     */
    protected WAMessage(Parcel in) {
        msgSource = in.readString();
        msgId = in.readString();
        messageType = in.readInt();
        title = in.readString();
        content = in.readString();
        logUrl = in.readString();
        voiceUrl = in.readString();
        videoUrl = in.readString();
        actionType = in.readInt();
        actionValue = in.readString();
        extInfo = in.readString();
        alertType = in.readInt();
    }

    public String getMsgSource() {
        return msgSource;
    }

    public void setMsgSource(String msgSource) {
        this.msgSource = msgSource;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    @Override
    public String toString() {
        // Includes every field, content and URLs too, so any string built from it holds the full
        // message text and links.
        return "WAMessage{" +
                "msgSource='" + msgSource + '\'' +
                ", msgId='" + msgId + '\'' +
                ", messageType=" + messageType +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", logUrl='" + logUrl + '\'' +
                ", voiceUrl='" + voiceUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", actionType=" + actionType +
                ", actionValue='" + actionValue + '\'' +
                ", extInfo='" + extInfo + '\'' +
                ", alertType=" + alertType +
                '}';
    }

    @Override
    public int describeContents() {
        // No field is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format and must stay in lockstep with the Parcel
        // constructor. String fields go through writeString, which accepts null, and the three int
        // fields go through writeInt.
        dest.writeString(msgSource);
        dest.writeString(msgId);
        dest.writeInt(messageType);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(logUrl);
        dest.writeString(voiceUrl);
        dest.writeString(videoUrl);
        dest.writeInt(actionType);
        dest.writeString(actionValue);
        dest.writeString(extInfo);
        dest.writeInt(alertType);
    }

    /**
     * Android requires this public static field for unparcelling. createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an empty array of the requested length.
     */
    public static final Creator<WAMessage> CREATOR = new Creator<WAMessage>() {
        @Override
        public WAMessage createFromParcel(Parcel in) {
            return new WAMessage(in);
        }

        @Override
        public WAMessage[] newArray(int size) {
            return new WAMessage[size];
        }
    };
}
