package io.fogcloud.sdk.easylink.b;

/** Stand-in for the MXCHIP fogcloud SDK's EasyLink callback (not served): a = success, b = failure. */
public interface b_2 {
    void a(int code, String message);

    void b(int code, String message);
}
