/*
 * Mutable record for one cached device, with public fields written directly by the parser and by
 * DeviceManager's update methods. Several fields hold values other than their names say, as mapped
 * in the class comment.
 */
package com.pelralia.bolebao.cache;

import com.pelralia.bolebao.network.data.DeviceAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备。字段名与接口的对应见 network.ResponseParser：
 * mac = sncode（SN码），deviceId = mac（模块MAC），signalLevel = faultCode（报警位），
 * mode/subMode = 原水/净水TDS，temperature = 平均TDS，longitude/latitude = 日/总用水量。
 */
public class DeviceInfo {

    public String mac;

    public String deviceId;

    public String deviceName;

    public boolean online;

    public int signalLevel;

    public String productKey;

    public String deviceSecret;

    public boolean locked;

    public int mode;

    public int subMode;

    public float temperature;

    public float longitude;

    public float latitude;

    public boolean alarmEnabled;

    /**
     * Starts as an empty list so updateAttributes can iterate it without a null check.
     */
    public List<DeviceAttribute> attributes = new ArrayList<DeviceAttribute>();
}
