package com.lsd.easy.joine.lib;

/**
 * Stand-in for the LSD EasyJoine SDK's ConfigUdpBroadcast (not served), the old version's names:
 * ConfigRetObj with errcode (0 ok, -1 ended without a module) and mac.
 */
public class ConfigUdpBroadcast {

    public static class ConfigRetObj {
        public int errcode;
        public String mac;

        public ConfigRetObj(int errcode, String mac) {
            this.errcode = errcode;
            this.mac = mac;
        }
    }
}
