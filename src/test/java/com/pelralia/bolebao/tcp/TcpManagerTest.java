/*
 * Tests of the TcpManager singleton, driven as the app drives it: setCredentials first, then
 * connectIfConfigured. Each test reads the record LoginJobs.tcp(phone) returns for the account,
 * using its length and its text. TcpManager and DeviceManager are process-wide singletons, so the
 * @After method resets both.
 */
package com.pelralia.bolebao.tcp;

import static com.pelralia.bolebao.TestSupport.idle;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static com.pelralia.bolebao.ui.login.LoginJobs.tcp;
import static org.junit.Assert.assertTrue;

import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.cache.DeviceInfo;
import com.pelralia.bolebao.cache.DeviceManager;
import com.pelralia.bolebao.ui.login.LoginJobs;
import com.pelralia.bolebao.util.Md5Utils;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TCP link's rules: a refused F000 closes it, and every held device is subscribed (F006), new ones too. */
@RunWith(RobolectricTestRunner.class)
public class TcpManagerTest {

    /**
     * Both singletons outlive a test, so the link is dropped and the device list emptied here.
     * Otherwise the next test would start from this one's sign-in and subscriptions.
     */
    @After
    public void close() {
        TcpManager.getInstance().disconnect();
        DeviceManager.getInstance().clearDevices();
    }

    @Test
    public void aRefusedSignInClosesTheLinkSoTheRightOneConnects() throws Exception {
        String phone = TestSupport.account(null, LoginJobs.PWD);
        TcpManager tcp = TcpManager.getInstance();
        // Drops any leftover link, so the first attempt below is the one made with the wrong hash.
        tcp.disconnect();
        tcp.setCredentials(phone, Md5Utils.toMd5("wrong9"));
        tcp.connectIfConfigured();
        // Gives the refused sign-in two seconds to settle before the correct credentials are tried
        // on the same manager.
        idle(2);
        tcp.setCredentials(phone, Md5Utils.toMd5(LoginJobs.PWD));
        tcp.connectIfConfigured();
        // Exactly one entry within five seconds: of the two sign-ins, only the one with the right
        // hash is expected to count for this account.
        assertTrue(waitUntil(() -> tcp(phone).length() == 1, 5));
    }

    @Test
    public void heldDevicesAreSubscribedAfterSignInAndNewOnesWhenAdded() throws Exception {
        String phone = TestSupport.account(null, LoginJobs.PWD);
        TcpManager.getInstance().disconnect();
        // the stand-in also takes a unit's SN as its id; subscribing changes no unit
        DeviceInfo held = new DeviceInfo();
        held.deviceId = "BLB0000008";
        // The device is held before the link exists, so its subscription has to come from the
        // sign-in path, not from addDevice.
        DeviceManager.getInstance().syncDevices(Collections.singletonList(held));
        TcpManager.getInstance().setCredentials(phone, Md5Utils.toMd5(LoginJobs.PWD));
        TcpManager.getInstance().connectIfConfigured();
        assertTrue(waitUntil(() -> tcp(phone).length() == 1 && tcp(phone).toString().contains("BLB0000008"), 5));
        DeviceInfo added = new DeviceInfo();
        added.deviceId = "BLB0000009";
        // Added while the link is already up; the check below expects it subscribed without
        // reconnecting.
        DeviceManager.getInstance().addDevice(added);
        assertTrue(waitUntil(() -> tcp(phone).toString().contains("BLB0000009"), 5));
    }
}
