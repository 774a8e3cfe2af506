/*
 * Keeps one process-wide list of the account's devices and tells every registered listener after
 * each change. Bulk loads go through syncDevices, which refills the same list in place. Push
 * updates arrive keyed by module MAC, go through findDeviceById to set one device's fields, and
 * then notify listeners. The enabled flag is only stored here, and clearDevices resets it together
 * with emptying the list.
 */
package com.pelralia.bolebao.cache;

import com.pelralia.bolebao.network.data.DeviceAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 当前账户的设备缓存。getDevices 返回的始终是同一个列表，变化时通知监听者（均在主线程调用）。
 */
public class DeviceManager {

    public interface ChangeListener {
        void onDevicesChanged();
    }

    private static DeviceManager instance;

    private final List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    // 为 true 时主页自动拉取设备列表
    private boolean enabled = true;

    private DeviceManager() {
    }

    /**
     * Creates the single instance lazily; synchronized so that two threads calling it for the
     * first time cannot create two instances.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Returns the live list, not a copy, so callers see later changes; edits made directly to it
     * do not notify listeners.
     */
    public List<DeviceInfo> getDevices() {
        return devices;
    }

    public void setDeviceListener(ChangeListener listener) {
        // Registering the same listener twice is ignored, so each change reaches it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDeviceListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void syncDevices(List<DeviceInfo> list) {
        // Clears and refills instead of assigning a new list, so references obtained from
        // getDevices stay valid; a null list leaves it empty and still notifies.
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
        notifyChanged();
    }

    public void addDevice(DeviceInfo device) {
        // There is no duplicate check, so adding a device that is already present lists it twice.
        devices.add(device);
        notifyChanged();
    }

    public void removeDevice(DeviceInfo device) {
        // DeviceInfo does not override equals, so only that same object is removed; listeners are
        // notified even when nothing was removed.
        devices.remove(device);
        notifyChanged();
    }

    /**
     * 注销时清空，下次登录重新自动拉取
     */
    public void clearDevices() {
        devices.clear();
        enabled = true;
        notifyChanged();
    }

    /**
     * @param mac SN码（DeviceInfo.mac）
     */
    public DeviceInfo findDeviceByMac(String mac) {
        for (DeviceInfo device : devices) {
            // Matches the SN code exactly and case-sensitively, unlike findDeviceById; a null mac
            // finds nothing.
            if (mac != null && mac.equals(device.mac)) {
                return device;
            }
        }
        return null;
    }

    /**
     * @param deviceId 模块MAC（DeviceInfo.deviceId）
     */
    public String getDeviceNameById(String deviceId) {
        DeviceInfo device = findDeviceById(deviceId);
        return device == null ? null : device.deviceName;
    }

    // TCP推送的 mac 是模块MAC
    private DeviceInfo findDeviceById(String deviceId) {
        for (DeviceInfo device : devices) {
            // Module MACs are compared ignoring case, so "AB:CD" matches "ab:cd"; the first match
            // wins.
            if (deviceId != null && deviceId.equalsIgnoreCase(device.deviceId)) {
                return device;
            }
        }
        return null;
    }

    public void updateOnlineStatus(String mac, boolean online) {
        DeviceInfo device = findDeviceById(mac);
        if (device != null) {
            device.online = online;
            // Listeners are told only when a device was found; updates for unknown MACs are
            // dropped without notice.
            notifyChanged();
        }
    }

    /**
     * @param alarm 报警位（同接口的 faultCode）
     */
    public void updateMode(String mac, int alarm) {
        DeviceInfo device = findDeviceById(mac);
        if (device != null) {
            device.signalLevel = alarm;
            notifyChanged();
        }
    }

    public void updateLevels(String mac, int inTds, int outTds) {
        DeviceInfo device = findDeviceById(mac);
        if (device != null) {
            device.mode = inTds;
            device.subMode = outTds;
            notifyChanged();
        }
    }

    public void updateLocation(String mac, float total, float perDay) {
        DeviceInfo device = findDeviceById(mac);
        if (device != null) {
            device.latitude = total;
            device.longitude = perDay;
            notifyChanged();
        }
    }

    /**
     * @param lifes 键为滤芯简称加 "Life"（C1Life、PPLife…），值为剩余寿命百分比
     */
    public void updateAttributes(String mac, Map<String, Integer> lifes) {
        DeviceInfo device = findDeviceById(mac);
        if (device != null) {
            for (DeviceAttribute attribute : device.attributes) {
                for (Map.Entry<String, Integer> entry : lifes.entrySet()) {
                    // Matching ignores case: for shortName "PP", the key "PPLife" or "pplife" sets
                    // life. Keys with no matching filter are ignored, and filters missing from the
                    // map keep their old value.
                    if (entry.getKey().equalsIgnoreCase(attribute.shortName + "Life")) {
                        attribute.life = entry.getValue();
                    }
                }
            }
            notifyChanged();
        }
    }

    private void notifyChanged() {
        // Iterates over a copy so a listener may add or remove listeners inside onDevicesChanged
        // without a ConcurrentModificationException.
        for (ChangeListener listener : new ArrayList<ChangeListener>(listeners)) {
            listener.onDevicesChanged();
        }
    }
}
