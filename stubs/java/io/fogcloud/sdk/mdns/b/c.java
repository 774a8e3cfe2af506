package io.fogcloud.sdk.mdns.b;

import org.json.JSONArray;

/**
 * Stand-in for the MXCHIP fogcloud SDK's mDNS search callback (not served) under its obfuscated
 * names: a(int, JSONArray) devices found, a(int, String) success, b(int, String) failure.
 */
public abstract class c {

    public void a(int code, JSONArray devices) {
    }

    public abstract void a(int code, String message);

    public abstract void b(int code, String message);
}
