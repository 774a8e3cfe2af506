package com.lsd.easy.joine.lib;

/**
 * Stand-in for the LSD EasyJoine SDK's ConfigUdpBroadcast (not served) under its obfuscated name:
 * d.a_2 = ConfigRetObj, with a = errcode (0 ok, -1 ended without a module) and b = mac.
 */
public class d {

    public static class a_2 {
        public int a;
        public String b;

        public a_2(int a, String b) {
            this.a = a;
            this.b = b;
        }
    }
}
