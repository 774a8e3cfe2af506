package com.example.smartlinklib;

/** Stand-in for the HF SmartLink SDK's ModuleInfo (not served) under its obfuscated name: a() = getMac. */
public class a_2 {

    private final String mac, ip;

    public a_2(String mac, String ip) {
        this.mac = mac;
        this.ip = ip;
    }

    public String a() {
        return mac;
    }

    String ip() {
        return ip;
    }
}
