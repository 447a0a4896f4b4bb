/*
 * A Parcelable bean that carries the parameters of one external call, such as a push message or an
 * H5 or Weex entry, from whoever builds it to whoever acts on it. The Parcel constructor and
 * writeToParcel move the fields in one fixed order, so the two must be changed together. Setting
 * the raw customContent string also parses it into a CustomContentBean, which travels as a nested
 * Parcelable. getOpenType does not always return the stored openType, because the download and
 * play flags take precedence over it.
 */
package com.meizu.media.music.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.TypeReference;
import com.meizu.media.common.utils.JSONUtils;
import com.meizu.media.common.utils.Utils;

public class ExternalcallBean implements Parcelable {

    /**
     * Codes for activityType. The field starts at -1, which matches none of these codes, so a bean
     * built with the no-arg constructor has no activity type until one is set.
     */
    public static final int ACTIVITY_TYPE_INNER_URL = 0;
    public static final int ACTIVITY_TYPE_EXTERIOR_URL = 1;
    public static final int ACTIVITY_TYPE_FEEDME = 2;
    public static final int ACTIVITY_TYPE_NOTICE = 3;
    public static final int ACTIVITY_TYPE_VIP = 4;
    public static final int ACTIVITY_TYPE_ALBUM = 5;
    public static final int ACTIVITY_TYPE_SONGLIST = 6;
    public static final int ACTIVITY_TYPE_ARTIST = 7;
    public static final int ACTIVITY_TYPE_SONG = 8;
    public static final int ACTIVITY_TYPE_HYBRID = 9;
    public static final int ACTIVITY_TYPE_FM = 10;
    public static final int ACTIVITY_TYPE_RADION = 11;
    public static final int ACTIVITY_TYPE_PURCHASED = 12;
    public static final int ACTIVITY_TYPE_MODULE = 13;
    public static final int ACTIVITY_TYPE_OPENMEMBER = 14;

    /**
     * Values for displayInNotificationBar; there is no code 2 here, and new beans start at
     * UNDISPLAY.
     */
    public static final int UNDISPLAY = 0;
    public static final int DISPLAY = 1;
    public static final int DISPLAY_H5_SUBJECT = 3;

    /**
     * openType codes. getOpenType returns DOWNLOAD or PLAY from the boolean flags whatever
     * openType holds, so the last two codes rarely need setting directly.
     */
    public static final int OPEN_TYPE_APPLICTION = 1;
    public static final int OPEN_TYPE_ACTIVITY = 2;
    public static final int OPEN_TYPE_PLAY = 3;
    public static final int OPEN_TYPE_DOWNLOAD = 4;

    /**
     * Values for externalCallType; new beans default to EXTERNAL_TYPE_PUSH.
     */
    public static final int EXTERNAL_TYPE_PUSH = 0;
    public static final int EXTERNAL_TYPE_COMPAIGNS = 1;
    public static final int EXTERNAL_TYPE_HTML5 = 2;
    public static final int EXTERNAL_TYPE_WEEX = 3;

    /**
     * The first three are pushAction codes (the field defaults to -1, meaning none). The last two
     * are a separate pair of values for how much data a clear-data push removes.
     */
    public static final int PUSH_ACTION_USER_DATA = 1;
    public static final int PUSH_ACTION_NOTIFICATION = 2;
    public static final int PUSH_ACTION_CLEAR_DATA = 3;
    public static final int PUSH_CLEAR_DATA_ALL = 0;
    public static final int PUSH_CLEAR_DATA = 1;

    /**
     * Key names spelled like the fields url, activityType, startValue, innerTitle, fromSource,
     * tempJump and moduleId, so the key matches the field it fills.
     */
    public static final String URI_KEY_URL = "url";
    public static final String URI_KEY_ACTIVITYTYPE = "activityType";
    public static final String URI_KEY_STARTVALUE = "startValue";
    public static final String URI_KEY_INNERTITLE = "innerTitle";
    public static final String URI_KEY_FROMSOURCE = "fromSource";
    public static final String URI_KEY_TEMPJUMP = "tempJump";//临时跳转
    public static final String URI_KEY_MODULEID = "moduleId";

    private long resourceId = 0;
    private int openType = 0;
    private int displayInNotificationBar = UNDISPLAY;
    private int activityType = -1;
    private String command = null;
    private String title = null;
    private String content = null;
    private String startValue = null;
    private String customContent = null;
    private String innerTitle = null;
    private int externalCallType = EXTERNAL_TYPE_PUSH;
    private String url = null;
    private boolean isDownload = false;
    private boolean isPlay = false;
    private int pushAction = -1;
    private String fromSource = null; //来源的模块
    private boolean tempJump = false; //临时跳转
    private long moduleId = 0;

    /**
     * Only setCustomContent keeps this parsed form in step with the customContent string. A direct
     * call to setCustomContentBean changes this field alone and leaves the string as it was.
     */
    private CustomContentBean customContentBean;

    /**
     * Must read in exactly the order writeToParcel writes. A field added, removed or moved on only
     * one side shifts every later read and corrupts the bean.
     */
    protected ExternalcallBean(Parcel in) {
        resourceId = in.readLong();
        openType = in.readInt();
        displayInNotificationBar = in.readInt();
        activityType = in.readInt();
        command = in.readString();
        title = in.readString();
        content = in.readString();
        startValue = in.readString();
        customContent = in.readString();
        innerTitle = in.readString();
        externalCallType = in.readInt();
        url = in.readString();
        // Booleans travel as one byte each: 1 for true and 0 for false, and any nonzero byte reads
        // as true.
        isDownload = in.readByte() != 0;
        isPlay = in.readByte() != 0;
        pushAction = in.readInt();
        // The class loader of CustomContentBean is needed to rebuild the nested object. A null
        // written by writeParcelable comes back as null.
        customContentBean = in.readParcelable(CustomContentBean.class.getClassLoader());
        fromSource = in.readString();
        tempJump = (in.readByte() != 0);
        moduleId = in.readLong();
    }

    /**
     * Leaves every field at its declared default, for example activityType -1, pushAction -1 and
     * externalCallType PUSH.
     */
    public ExternalcallBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(resourceId);
        dest.writeInt(openType);
        dest.writeInt(displayInNotificationBar);
        dest.writeInt(activityType);
        dest.writeString(command);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(startValue);
        dest.writeString(customContent);
        dest.writeString(innerTitle);
        dest.writeInt(externalCallType);
        dest.writeString(url);
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeByte((byte) (isPlay ? 1 : 0));
        dest.writeInt(pushAction);
        dest.writeParcelable(customContentBean, flags);
        dest.writeString(fromSource);
        dest.writeByte((byte) (tempJump ? 1 : 0));
        dest.writeLong(moduleId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The static CREATOR field is what Android uses to unmarshal this class. It delegates to the
     * Parcel constructor.
     */
    public static final Creator<ExternalcallBean> CREATOR = new Creator<ExternalcallBean>() {
        @Override
        public ExternalcallBean createFromParcel(Parcel in) {
            return new ExternalcallBean(in);
        }

        @Override
        public ExternalcallBean[] newArray(int size) {
            return new ExternalcallBean[size];
        }
    };


    public int getPushAction() {
        return pushAction;
    }

    public void setPushAction(int pushAction) {
        this.pushAction = pushAction;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public void setResourceId(long id) {
        this.resourceId = id;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    /**
     * Resolves the type by precedence. With isDownload true it returns 4 even if isPlay is also
     * true; with only isPlay true it returns 3; with neither it returns the stored openType, which
     * is 0 on a new bean.
     */
    public int getOpenType() {
        if (isDownload) {
            return OPEN_TYPE_DOWNLOAD;
        } else if (isPlay) {
            return OPEN_TYPE_PLAY;
        }
        return openType;
    }

    public void setDisplayInNotificationBar(int displayInNotificationBar) {
        this.displayInNotificationBar = displayInNotificationBar;
    }

    public int getDisplayInNotificationBar() {
        return displayInNotificationBar;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * Stores the raw string and re-parses it at once, so a later getCustomContentBean reflects
     * this value. A null or empty string clears the parsed bean.
     */
    public void setCustomContent(String content) {
        this.customContent = content;
        setCustomContentBean(content);
    }

    public String getCustomContent() {
        return customContent;
    }


    public String getInnerTitle() {
        return innerTitle;
    }

    public void setInnerTitle(String innerTitle) {
        this.innerTitle = innerTitle;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getStartValue() {
        return startValue;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public int getExternalCallType() {
        return externalCallType;
    }

    public void setExternalCallType(int externalCallType) {
        this.externalCallType = externalCallType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCustomContentBean(String jsonString) {
        // An empty or null string clears any earlier parsed bean instead of keeping a stale one.
        if (Utils.isEmpty(jsonString)) {
            this.customContentBean = null;
            return;
        }
        // The anonymous TypeReference subclass carries the generic target type to the
        // fastjson-based parser.
        this.customContentBean = JSONUtils.parseJSONObject(jsonString, new TypeReference<CustomContentBean>() {
        });
    }

    public CustomContentBean getCustomContentBean() {
        return customContentBean;
    }

    public String getFromSource() {
        return fromSource;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    public boolean isTempJump() {
        return tempJump;
    }

    public void setTempJump(boolean tempJump) {
        this.tempJump = tempJump;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }
}
