package com.example.smartlinklib;

/** Stand-in for the HF SmartLink SDK's ModuleInfo (not served), the old version's name. */
public class ModuleInfo extends a_2 {

    public ModuleInfo(String mac, String ip) {
        super(mac, ip);
    }

    public String getMac() {
        return a();
    }

    public String getModuleIP() {
        return ip();
    }
}
