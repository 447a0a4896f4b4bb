/*
 * Holds a DLNA device's type code, id and display name, and lets it pass between Android
 * components through a Parcel or Java serialization. Identity comes from deviceId alone (equals
 * and hashCode), while sort order comes from friendlyName alone (compareTo). So two devices can be
 * equal yet sort apart, or the reverse.
 */
package com.meizu.normandie.dlna.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Contents:设备信息
 */
@Keep
public class DlnaDevice implements Parcelable, Serializable, Comparable<DlnaDevice> {
    public static final int DEFAULT_DEVICE = 0x00;
    public static final int MEDIA_SERVER = 0x01;
    public static final int MEDIA_RENDERER = 0x02;

    /**
     * Holds one of the three constants above; the two-argument constructor leaves it at
     * DEFAULT_DEVICE.
     */
    public int type = DEFAULT_DEVICE;
    public String deviceId = "";
    public String friendlyName = "";

    public DlnaDevice() {
    }


    public DlnaDevice(String devId, String name) {
        deviceId = devId;
        friendlyName = name;
    }

    public DlnaDevice(int tp, String devId, String name) {
        type = tp;
        deviceId = devId;
        friendlyName = name;
    }

    @Override
    public String toString() {
        return friendlyName;
    }

    @Override
    public int describeContents() {
        if (deviceId != null && friendlyName != null) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them (an int, then two strings);
     * changing one side without the other would shift every field.
     */
    public static DlnaDevice readFrom(Parcel in) {
        int tp = in.readInt();
        String devId = in.readString();
        String name = in.readString();
        return new DlnaDevice(tp, devId, name);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(deviceId);
        dest.writeString(friendlyName);
    }

    public static Parcelable.Creator<DlnaDevice> CREATOR = new Parcelable.Creator<DlnaDevice>() {

        @Override
        public DlnaDevice createFromParcel(Parcel in) {
            return DlnaDevice.readFrom(in);
        }

        @Override
        public DlnaDevice[] newArray(int size) {
            return new DlnaDevice[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof DlnaDevice) {
            DlnaDevice in = (DlnaDevice) o;
            // A null or empty id on either side makes the devices unequal, even when o is this
            // same object.
            if (TextUtils.isEmpty(in.deviceId) || TextUtils.isEmpty(deviceId)) {
                return false;
            } else {
                return deviceId.equals(in.deviceId);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only deviceId, matching equals; a null id hashes to 0.
        return deviceId == null ? 0 : deviceId.hashCode();
    }

    @Override
    public int compareTo(DlnaDevice another) {
        // Devices with no name sort first: comparing "" with "TV" gives -1, and two empty names
        // give 0. Two real names use case-sensitive String order, so "TV" sorts before "tv".
        if (TextUtils.isEmpty(this.friendlyName)) {
            if (TextUtils.isEmpty(another.friendlyName)) {
                return 0;
            } else {
                return -1;
            }
        } else {
            if (TextUtils.isEmpty(another.friendlyName)) {
                return 1;
            } else {
                return this.friendlyName.compareTo(another.friendlyName);
            }
        }
    }
}
