/*
 * Covers push messages from sign-in to the message centre. signIn creates and signs in a fresh
 * account, then starts the XGPushService that sign-in requested so pushes can reach the app. queue
 * asks the server to push one message, with a title, a content derived from it and a custom JSON
 * string. The first test waits for a notification and an unread message, then lists, opens and
 * deletes rows in MsgCenterActivity. The second turns receiving off and back on, and checks that
 * no notification appears while off. It also checks that a message with non-JSON custom content is
 * not listed, and that a URL message's notification views its URL.
 */
package com.pelralia.bolebao.ui.message;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.MainActivity;
import com.pelralia.bolebao.ui.login.LoginJobs;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.tencent.android.tpush.service.XGPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push messages arrive for the signed-in account, are stored and notified; the centre lists, opens, deletes. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Used for the shadows of started services and the notification manager, and for reading the
     * receive preference.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs a new account up on the stand-in, signs in through LoginActivity and runs what MainActivity starts. */
    private MainActivity signIn(String phone) throws Exception {
        // the new version alone, as the start runs it
        TestSupport.withoutReceiver(com.pelralia.bolebao.receiver.MyXGPushReceiver.class);
        SessionManager.getInstance().setAutoConnect(PreferenceUtils.isReceiveMsg(app)); // as WelcomeActivity does at start
        // The account is created with LoginJobs.PWD and signed in with it. The returned
        // MainActivity is what the login led to.
        MainActivity main = LoginJobs.signIn(TestSupport.account(phone, LoginJobs.PWD), LoginJobs.PWD);
        // The next service the app asked to start must be XGPushService. If no service was
        // started, push is null and the assertion fails with an exception.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(XGPushService.class.getName(), push.getComponent().getClassName());
        // Robolectric does not run started services itself, so the service is created from the
        // recorded intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(XGPushService.class, push).create().startCommand(0, 1);
        return main;
    }

    private static void queue(String phone, String title, String custom) throws Exception {
        // Content is the title plus 的内容. For example, 新品上市 gives 新品上市的内容, which the detail screen
        // shows below.
        stub("/stub/push/queue", "account", phone, "title", title, "content", title + "的内容", "customContent", custom);
    }

    private ListView rows(MsgCenterActivity centre) {
        ListView list = (ListView) centre.findViewById(R.id.msg_list);
        // Measuring and laying out at 1080 by 1920 makes the ListView create its child rows.
        // Without this, getChildCount stays 0 and the waits below would never succeed.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void pushedMessagesAreListedReadAndDeleted() throws Exception {
        String phone = TestSupport.freshPhone();
        MainActivity main = signIn(phone);
        queue(phone, "滤芯提醒", "{\"msgType\":1,\"title\":\"滤芯提醒\",\"url\":\"\",\"type\":\"filter\"}");
        queue(phone, "新品上市", "{\"msgType\":2,\"title\":\"新品上市\",\"url\":\"www.purifier.example/new\",\"type\":\"news\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 10 for both a posted notification and an unread message stored in
        // LocalDataDao.
        assertTrue(waitUntil(() -> shadowOf(nm).size() > 0 && LocalDataDao.hasUnreadMessages(app), 10));

        // tapping the notification opens the centre
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(MsgCenterActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        main.findViewById(R.id.menu_msg_center).performClick();
        // The menu click only records the intent, so the centre is built from it.
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitUntil(() -> rows(centre).getChildCount() == 2, 5));
        View first = rows(centre).getChildAt(0);
        // The message queued second, 新品上市, is in the first row, and its point is visible because
        // it is unread.
        assertEquals("新品上市", ((TextView) first.findViewById(R.id.msg_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.point).getVisibility());

        first.findViewById(R.id.msg_info_container).performClick();
        MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, shadowOf(centre).getNextStartedActivity()).setup().get();
        assertEquals("新品上市的内容", ((TextView) detail.findViewById(R.id.msg_content)).getText().toString());
        assertEquals("http://www.purifier.example/new", ((TextView) detail.findViewById(R.id.msg_url)).getText().toString());
        // Opening the message clears its point, while the other row stays unread.
        assertTrue(waitUntil(() -> rows(centre).getChildAt(0).findViewById(R.id.point).getVisibility() == View.GONE, 5));
        assertEquals(View.VISIBLE, rows(centre).getChildAt(1).findViewById(R.id.point).getVisibility());

        rows(centre).getChildAt(1).findViewById(R.id.msg_delete).performClick();
        // Deleting asks for confirmation first. Once the last unread message is deleted,
        // LocalDataDao reports none unread.
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_positive).performClick();
        assertTrue(waitUntil(() -> rows(centre).getChildCount() == 1, 5));
        assertFalse(LocalDataDao.hasUnreadMessages(app));
    }

    @Test
    public void switchedOffMessagesAreDroppedAndUrlMessagesOpenTheUrl() throws Exception {
        String phone = TestSupport.freshPhone();
        signIn(phone);
        MsgCenterActivity centre = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        CheckBox on = (CheckBox) centre.findViewById(R.id.msg_switch);
        // Receiving is on at the start. One click turns it off and stores false in
        // PreferenceUtils.
        assertTrue(on.isChecked());
        on.performClick();
        assertFalse(PreferenceUtils.isReceiveMsg(app));
        queue(phone, "关闭时的消息", "{\"msgType\":1,\"title\":\"关闭时的消息\",\"url\":\"\",\"type\":\"\"}");
        // After idling 4 with receiving off, no notification has been posted for the queued
        // message.
        TestSupport.idle(4);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        on.performClick();
        assertTrue(PreferenceUtils.isReceiveMsg(app));
        // Custom content that is not JSON. The count check below shows it produces no row.
        queue(phone, "无效", "not json");
        queue(phone, "促销", "{\"msgType\":0,\"title\":\"促销\",\"url\":\"www.purifier.example/promo\",\"type\":\"\"}");
        assertTrue(waitUntil(() -> shadowOf(nm).size() > 0 && rows(centre).getChildCount() > 0, 10));
        // The extra idle gives a late row for the invalid message time to appear before the count
        // is checked.
        TestSupport.idle(1);
        assertEquals(1, rows(centre).getChildCount());
        assertEquals("促销", ((TextView) rows(centre).getChildAt(0).findViewById(R.id.msg_title)).getText().toString());
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.purifier.example/promo", open.getDataString());
    }
}
