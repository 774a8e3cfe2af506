package io.fogcloud.sdk.easylink.b;

/**
 * Stand-in for the MXCHIP fogcloud SDK's EasyLinkParams (not served) under its obfuscated name:
 * a ssid, b password, c send IP, d run time (ms), e sleep time (ms), f extra data, g rc4 key.
 */
public class d {
    public String a;
    public String b;
    public boolean c;
    public int d;
    public int e;
    public String f;
    public String g;
}
