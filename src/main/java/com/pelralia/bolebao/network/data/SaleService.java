/*
 * Carries one after-sales order between screens as a Parcelable. The public fields mirror the
 * server's parameter names, and the parcel constructor and writeToParcel move every field in one
 * fixed order. A new field must be written and read at the same position in both methods; a
 * mismatch shifts every later value and misreads it or fails while unparcelling.
 */
package com.pelralia.bolebao.network.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 售后单（装机、移机、报修），字段名即接口的参数名（见 ResponseParser.parseServiceListResponse、
 * SaleServiceAddRequest），以 "saleService" 附加在 Intent 中传递。
 */
public class SaleService implements Parcelable {

    /**
     * The lists start empty so code filling in a new order can add to them directly.
     */
    public String id;
    /* 联系人 */
    public String name;
    /* 联系电话 */
    public String phone;
    /* 1 已提交，2 已受理，3 待评价，4 已完成 */
    public int state;
    /* 省、市、区的地区码 */
    public int province;
    public int city;
    public int area;
    public String address;
    /* 移机的目的地 */
    public int toProvince;
    public int toCity;
    public int toArea;
    public String toAddress;
    public String remark;
    /* 服务器上的图片 */
    public List<String> images = new ArrayList<String>();
    /* 报修时上传的图片名 */
    public List<String> imageNames = new ArrayList<String>();
    /* 模块MAC */
    public String mac;
    public String deviceName;
    public String snCode;
    /* 预约日期 */
    public long time;
    /* 故障现象 */
    public String fault;
    /* 故障描述 */
    public String description;
    /* 评分 0-100 */
    public int score;
    /* 评价内容 */
    public String content;
    /**
     * Timestamps for each stage of the order as long values; any stage not set stays 0.
     */
    public long createTime;
    public long acceptTime;
    public long handingTime;
    public long completeTime;
    public long appraiseTime;

    public SaleService() {
    }

    /**
     * 读取顺序与 writeToParcel 的写入顺序一致
     */
    protected SaleService(Parcel in) {
        // These assignments replace the field initialisers, so a list written as null comes back
        // null rather than empty.
        id = in.readString();
        name = in.readString();
        phone = in.readString();
        state = in.readInt();
        province = in.readInt();
        city = in.readInt();
        area = in.readInt();
        address = in.readString();
        toProvince = in.readInt();
        toCity = in.readInt();
        toArea = in.readInt();
        toAddress = in.readString();
        remark = in.readString();
        images = in.createStringArrayList();
        imageNames = in.createStringArrayList();
        mac = in.readString();
        deviceName = in.readString();
        snCode = in.readString();
        time = in.readLong();
        fault = in.readString();
        description = in.readString();
        score = in.readInt();
        content = in.readString();
        createTime = in.readLong();
        acceptTime = in.readLong();
        handingTime = in.readLong();
        completeTime = in.readLong();
        appraiseTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeInt(state);
        dest.writeInt(province);
        dest.writeInt(city);
        dest.writeInt(area);
        dest.writeString(address);
        dest.writeInt(toProvince);
        dest.writeInt(toCity);
        dest.writeInt(toArea);
        dest.writeString(toAddress);
        dest.writeString(remark);
        // Each list is written with its length first, and a null list writes -1, so the reader can
        // tell null apart from empty.
        dest.writeStringList(images);
        dest.writeStringList(imageNames);
        dest.writeString(mac);
        dest.writeString(deviceName);
        dest.writeString(snCode);
        dest.writeLong(time);
        dest.writeString(fault);
        dest.writeString(description);
        dest.writeInt(score);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeLong(acceptTime);
        dest.writeLong(handingTime);
        dest.writeLong(completeTime);
        dest.writeLong(appraiseTime);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; the framework calls createFromParcel to rebuild an
     * order from an Intent extra and newArray for arrays of orders.
     */
    public static final Creator<SaleService> CREATOR = new Creator<SaleService>() {
        @Override
        public SaleService createFromParcel(Parcel in) {
            return new SaleService(in);
        }

        @Override
        public SaleService[] newArray(int size) {
            return new SaleService[size];
        }
    };
}
