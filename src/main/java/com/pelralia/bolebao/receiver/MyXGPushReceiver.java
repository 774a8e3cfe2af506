/*
 * Turns XG push text messages into stored records and system notifications, while the other push
 * callbacks do nothing. onTextMessage reads msgType, url and type from the message's custom JSON
 * and drops the message when msgType cannot be read. Otherwise it saves content, msgType, url and
 * a receive timestamp through XGMessageDao and may fire a plain "send_braodcast" broadcast. It
 * then posts an auto-cancelling notification whose tap either opens the url as HTML or launches
 * LoginActivity.
 */
package com.pelralia.bolebao.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.act.LoginActivity;
import com.pelralia.bolebao.db.XGMessageDao;
import com.pelralia.bolebao.domain.XGMessage;
import com.pelralia.droid.utils.StringUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class MyXGPushReceiver extends XGPushBaseReceiver {

    private static final String TAG = "MyXGPushReceiver";

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    @Override
    public void onTextMessage(Context ctx, XGPushTextMessage msg) {
        String content = msg.getContent();
        // Stays -1 unless parsing succeeds, and -1 is the signal to drop the message at the check
        // below.
        int msgType = -1;
        String url = null;
        String data = null;
        String type=null;
        try{
            // A malformed custom content string makes this throw, leaving msgType -1 and url, data
            // and type null.
            JSONObject jsonObj = new JSONObject(msg.getCustomContent());
            // optString gives "" for an absent key, and parseInt of "" or any non-integer text
            // throws, so msgType also stays -1 then.
            msgType = Integer.parseInt(jsonObj.optString("msgType"));
            url = jsonObj.optString("url");
             data=jsonObj.optString("data");
             type = jsonObj.optString("type");
        }catch(Exception ex){
        }
        // Without a readable msgType nothing is logged, stored or shown.
        if(msgType == -1){
            return;
        }
        Log.w(TAG, "content:" + content);
        Log.w(TAG, "msgType:" + msgType);
        Log.w(TAG, "url:" + url);
        long receiveTime = System.currentTimeMillis();
        XGMessage xgMsg = new XGMessage();
        xgMsg.setXgcontent(content);
        xgMsg.setMsgType(msgType);
        xgMsg.setUrl(url);

        xgMsg.setReceiveTime(receiveTime);
        // The record is saved before any broadcast or notification is built.
        XGMessageDao dao = new XGMessageDao();
        dao.addNewMessage(xgMsg);
        // optString returns "" when type is absent, and the extra check also skips the literal
        // text "null". The broadcast carries only the action, no extras.
        if (!StringUtil.isEmpty(type)&&!type.equals("null")) {
            System.out.println("MyXGPushReceiver.onTextMessage()"+type);
            Intent intent = new Intent("send_braodcast");
            ctx.sendBroadcast(intent);
        }
        Intent intent = new Intent();
        // Only msgType 0 with a non-empty url opens that url; msgType 0 with no url, or msgType 3
        // with a url, both go to LoginActivity.
        if(msgType == 0 && !StringUtil.isEmpty(url)){
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(url);
            intent.setDataAndType(content_url, "text/html");
        } else {
            intent.setClass(ctx, LoginActivity.class);
        }
        PendingIntent pt = PendingIntent.getActivity(ctx, 0, intent, 0);
        Notification notify = null;
        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setSmallIcon(R.drawable.icon_180)
                .setContentTitle(ctx.getString(R.string.app_name))
                .setContentText(content)
                .setWhen(receiveTime)
                .setContentIntent(pt);
        notify = builder.build();
        // Auto-cancel removes the notification from the tray once it is tapped.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the receive time in whole seconds, e.g. 5000123 ms gives 5000, so two messages
        // in the same second share an id and the later notification replaces the earlier one.
        manager.notify((int)(receiveTime /1000), notify);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
    }

}
