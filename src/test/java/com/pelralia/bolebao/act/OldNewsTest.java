/*
 * Signs in and exercises the news center, the push service and the message store together. Push is
 * toggled off and on, and three queued pushes are fed to XGPushService. The test checks what
 * XGMessageDao keeps and what each notification opens. The list and detail screens then read back
 * the stored messages, mark one as read, delete one and then all. The last part switches the
 * username in PreferenceStorage to show that XGMessageDao's lists follow that username, and that
 * another account's rows survive a delete-all.
 */
package com.pelralia.bolebao.act;

import static com.pelralia.bolebao.TestSupport.stub;
import static com.pelralia.bolebao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.TestSupport;
import com.pelralia.bolebao.db.XGMessageDao;
import com.pelralia.bolebao.domain.XGMessage;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.tencent.android.tpush.service.XGPushService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pushed messages are stored and notified, listed, read, deleted; push switched off and on. */
@RunWith(RobolectricTestRunner.class)
public class OldNewsTest {

    @Test
    public void pushedMessagesListedReadDeleted() throws Exception {
        String phone = OldSignedInSupport.signedIn();
        // the old version alone, as the start runs it
        TestSupport.withoutReceiver(com.pelralia.bolebao.recevier.MyXGPushReceiver.class);
        NewsCenterActivity news = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
        // off, then on again: registers the account and starts the push service
        news.findViewById(R.id.iv_open).performClick();
        // Turning push off stores 0 as the message flag.
        assertEquals(0, new PreferenceStorage(news).getmsg());
        news.findViewById(R.id.iv_closed).performClick();
        // Turning push back on starts a service. That recorded intent is kept to build
        // XGPushService below.
        Intent start = shadowOf(news.getApplication()).getNextStartedService();
        assertEquals(XGPushService.class.getName(), start.getComponent().getClassName());

        // a fault notice: stored unread, notified; the notification opens the app
        stub("/stub/push/queue", "account", phone, "content", "滤芯寿命不足，请及时更换", "customContent", "{\"msgType\":1}");
        // The service is built from the intent the screen started, then created and started, so it
        // picks up the queued fault notice.
        ServiceController<XGPushService> push = Robolectric.buildService(XGPushService.class, start).create().startCommand(0, 1);
        XGMessageDao dao = new XGMessageDao();
        // The fault notice is stored as the first and only message.
        assertTrue(waitUntil(() -> dao.getMyMessageList().size() == 1, 10));
        // The newest notification opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), latestNotification(news).getComponent().getClassName());
        // Two seconds pass, so the next notifications carry later times than the first one and
        // latestNotification can tell them apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // a system notice with a link opens the link; a message without a type is not stored
        stub("/stub/push/queue", "account", phone, "content", "系统升级通知", "customContent", "{\"msgType\":0,\"url\":\"http://www.purifier.example/notice\"}");
        stub("/stub/push/queue", "account", phone, "content", "坏消息", "customContent", "{}");
        // Only the typed system notice is added, so the count reaches 2 and not 3.
        assertTrue(waitUntil(() -> dao.getMyMessageList().size() == 2, 10));
        push.destroy();
        // The newest notification is the one carrying the link. The message without a type adds no
        // later notification.
        assertEquals("http://www.purifier.example/notice", latestNotification(news).getDataString());
        // Both stored messages are still unread.
        assertEquals(2, dao.getUnreadCount());

        // A fresh news center reads the two stored messages.
        news = Robolectric.buildActivity(NewsCenterActivity.class).setup().get();
        ListView lv = news.findViewById(R.id.lv_ncforxg);
        assertEquals(2, lv.getAdapter().getCount());
        // Row 0 holds the later-stored system notice, so the list shows the newest message first.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.contentLayout).performClick();
        NewsDetailsActivity detail = TestSupport.next(news, NewsDetailsActivity.class);
        assertEquals("系统升级通知", ((TextView) detail.findViewById(R.id.tv_newscontent)).getText().toString());
        detail.findViewById(R.id.tv_newsurl).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        // The detail screen hands the link on in the newsurl extra.
        assertEquals("http://www.purifier.example/notice", web.getStringExtra("newsurl"));
        // Opening the detail marked that message as read, which leaves one unread.
        assertEquals(1, dao.getUnreadCount());

        // Row 1 is the fault notice, and it is the one deleted.
        View row = lv.getAdapter().getView(1, null, lv);
        row.findViewById(R.id.iv_xi_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the delete and the list refresh run before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("系统升级通知", dao.getMyMessageList().get(0).getXgcontent());
        // another account that signed in on this phone keeps its messages
        PreferenceStorage ps = new PreferenceStorage(news);
        // A message saved while another username is set belongs to that account.
        ps.setUsername("13700000001");
        XGMessage other = new XGMessage();
        other.setXgcontent("别人的消息");
        dao.addNewMessage(other);
        ps.setUsername(phone);
        // Delete-all with confirmation clears only the current account's messages.
        news.findViewById(R.id.delete_allmessage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dao.getMyMessageList().size());
        ps.setUsername("13700000001");
        // Switching back to the other username shows its one message still stored.
        assertEquals(1, dao.getMyMessageList().size());
    }

    /**
     * Returns the saved intent behind the content PendingIntent of the notification with the
     * latest when value. With no notifications, Collections.max throws NoSuchElementException.
     */
    private static Intent latestNotification(Context c) {
        List<Notification> shown = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shadowOf(Collections.max(shown, (x, y) -> Long.compare(x.when, y.when)).contentIntent).getSavedIntent();
    }
}
