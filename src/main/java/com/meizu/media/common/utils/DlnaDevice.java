/*
 * Value object for a DLNA device, holding a type code, an id and a display name, that can be
 * passed between components as a Parcelable or serialized. Identity rests on the id and ordering
 * on the display name. toString shows the name, so lists of devices sort and display by name.
 */
package com.meizu.media.common.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class DlnaDevice  implements Parcelable, Serializable , Comparable<DlnaDevice> {
    public static final int DEFAULT_DEVICE = 0;
    public static final int MEDIA_SERVER = 1;
    public static final int MEDIA_RENDERER = 2;
    public int type = DEFAULT_DEVICE;
    public String deviceId = "";
    public String friendlyName = "";

    public DlnaDevice(){

    }
    
    public DlnaDevice(String id, String name){
       this.deviceId = id;
       this.friendlyName = name;
    }

    public DlnaDevice(int type,String id, String name){
        this.type = type;
        this.deviceId = id;
        this.friendlyName = name;
    }

    @Override
    public String toString() {
        return this.friendlyName;
    }

    @Override
    public int describeContents() {
        if(deviceId!=null){
            return 0;
        }
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // The write order here must match readFrom: type, then id, then name.
        out.writeInt(type);
        out.writeString(deviceId);
        out.writeString(friendlyName);
    }

    public static Creator<DlnaDevice> CREATOR = new Creator<DlnaDevice>() {       
        @Override
        public DlnaDevice createFromParcel(Parcel source) {
          return DlnaDevice.readFrom(source);
        }
        @Override
        public DlnaDevice[] newArray(int size) {
            return new DlnaDevice[size];
        }
    };

    public static DlnaDevice readFrom(Parcel in){
        int type = in.readInt();
        String id = in.readString();
        String name = in.readString();
        return new DlnaDevice(type,id,name);
    }

    @Override
    public boolean equals(Object object) {
        if (null == object) {
            return false;
        }
        
        if (object instanceof DlnaDevice) {
            DlnaDevice device = (DlnaDevice)object;
            // Two devices are equal only when both ids are non-empty and equal, so a device whose
            // id is null or empty equals no device.
            if (!TextUtils.isEmpty(device.deviceId) && !TextUtils.isEmpty(deviceId)) {
                return deviceId.equals(device.deviceId);
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the id, so devices that are equal always share a hash.
        return deviceId == null ? 0 : deviceId.hashCode();
    }

	@Override
	public int compareTo(DlnaDevice another) {
		// Devices with no name sort before named ones, and two unnamed devices tie. Named devices
		// compare with String.compareTo, so "Zed" comes before "alpha" because upper-case letters
		// have lower character codes.
		if(TextUtils.isEmpty(friendlyName)){
			if(TextUtils.isEmpty(another.friendlyName)){
				return 0;
			}else{
				return -1;
			}
		}else{
			if(TextUtils.isEmpty(another.friendlyName)){
				return 1;
			}else{
				return friendlyName.compareTo(another.friendlyName);
			}
		}
	}
}
