/*
 * Holds one region's area code, name and parent id, and lets Android pass it between components as
 * a Parcel.
 */
package com.pelralia.bolebao.network.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地区
 * <p>文件名：com.pelralia.bolebao.network.data.Region.java</p>
 */
public class Region implements Parcelable {

    /* 区域ID */
    public int areaCode;
    /* 区域名称 */
    public String name;
    /* 父区域ID */
    public int parentId;

    /**
     * 构造函数
     */
    public Region(){
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (areaCode, name, parentId);
     * changing one side without the other misreads the parcel.
     */
    protected Region(Parcel in) {
        areaCode = in.readInt();
        name = in.readString();
        parentId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(areaCode);
        dest.writeString(name);
        dest.writeInt(parentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild Region instances and arrays from a Parcel.
     */
    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
