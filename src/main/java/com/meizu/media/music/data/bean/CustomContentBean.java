/*
 * Parcelable playback instruction tied to a message: which message it belongs to, whether to clear
 * the play queue first (cleanType), how to start playing (playState), where to start
 * (playPosition), and an interfaceName. Left unset, it means keep the queue, do not play, and
 * start at position 0.
 */
package com.meizu.media.music.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomContentBean implements Parcelable{

    private long messageId = 0;
    private int cleanType = TYPE_CLEAN_NOTHING;
    private String interfaceName;
    private int playState = STATE_NO_PLAY;
    private int playPosition = 0;

    public static final int TYPE_CLEAN_NOTHING = -1;//不清空播放队列
    public static final int TYPE_CLEAN_ALL = 0;//清空播放队列
    public static final int TYPE_CLEAN_SPECIFIC = 1;

    public static final int STATE_NO_PLAY = 0;//不播放
    public static final int STATE_REPEAT_ALL_PLAY = 1;//列表循环播放
    public static final int STATE_SHUFFLE_PLAY = 2;//随机播放

    /**
     * Each ENTER_PAGE state is the matching plain state plus 10 and also opens the custom page;
     * for example STATE_SHUFFLE_PLAY 2 becomes 12.
     */
    public static final int STATE_ENTER_PAGE_NO_PLAY = 10;//不播放，进自定义页面
    public static final int STATE_ENTER_PAGE_REPEAT_ALL_PLAY = 11;//列表循环播放，进自定义页面
    public static final int STATE_ENTER_PAGE_SHUFFLE_PLAY = 12;//随机播放，进自定义页面

    public static final Creator<CustomContentBean> CREATOR = new Creator<CustomContentBean>() {

        @Override
        public CustomContentBean createFromParcel(Parcel source) {
            return new CustomContentBean(source);
        }

        @Override
        public CustomContentBean[] newArray(int size) {
            return new CustomContentBean[size];
        }

    };

    public CustomContentBean() {
        super();
    }


    /**
     * Reads long, int, int, int, string, the exact order writeToParcel writes; interfaceName comes
     * last although it is declared third, so the two methods must change together.
     */
    protected CustomContentBean(Parcel in) {
        this.messageId = in.readLong();
        this.cleanType = in.readInt();
        this.playState = in.readInt();
        this.playPosition = in.readInt();
        this.interfaceName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeInt(cleanType);
        dest.writeInt(playState);
        dest.writeInt(playPosition);
        dest.writeString(interfaceName);
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setCleanType(int cleanType) {
        this.cleanType = cleanType;
    }

    public int getCleanType() {
        return cleanType;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getPlayPosition() {
        return playPosition;
    }
}
