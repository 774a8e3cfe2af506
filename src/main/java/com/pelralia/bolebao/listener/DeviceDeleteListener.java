/*
 * Two callbacks, each handed an int position identifying the item acted on.
 */
package com.pelralia.bolebao.listener;

public interface DeviceDeleteListener {
    void onCusClicListener(int position);
    void ondeletetdevicelistener(int position);
}
