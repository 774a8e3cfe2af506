/*
 * Turns each incoming push text message into a stored message, a notification sound and a system
 * notification. onTextMessage parses the message's custom JSON and drops messages whose JSON fails
 * to parse or that arrive while the session is not set to auto-connect. It then plays the user's
 * notification ringtone, saves a MessageBean through LocalDataDao and posts a notification whose
 * tap opens either a web link or the message center. The registration, tag and click callbacks do
 * nothing except log the tag result.
 */
package com.pelralia.bolebao.recevier;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.session.MessageBean;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.ui.message.MsgCenterActivity;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.util.LogUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class MyXGPushReceiver extends XGPushBaseReceiver {

    private static final String TAG = LogUtils.makeTag(MyXGPushReceiver.class);

    /**
     * Holds the most recently created ringtone player; each playRingtone call replaces it, and the
     * completion listener releases that player once playback ends.
     */
    private MediaPlayer player;

    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {

    }

    @Override
    public void onUnregisterResult(Context context, int i) {

    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
        Log.d(TAG, "XGPushTag------------> " + s);
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        Log.d(TAG, ">-------------------message----------------------<" + message.toString());

        String content = message.getContent();
        // Defaults used when the custom JSON lacks these keys or cannot be parsed.
        String url = "";
        String title = context.getString(R.string.system_msg);
        String cmd = null;

        int type = -1;
        try {
            JSONObject json = new JSONObject(message.getCustomContent());
            type = json.optInt("msgType");
            url = json.optString("url");
            title = json.optString("title");
            cmd = json.optString("type");
        } catch(Exception e) {
        }

        // type stays -1 only when the JSONObject constructor throws, for example on non-JSON
        // custom content, or when msgType is itself -1, because optInt gives 0 for a missing key;
        // such messages are neither stored nor shown.
        if(type == -1)
            return;

        // Messages are also dropped, before any sound or storage, unless the session manager
        // reports auto-connect.
        if(!SessionManager.getInstance().isAutoConnect()) {
            return;
        }

        playRingtone();

        // One timestamp serves as the stored message time, the notification time and, cut down to
        // whole seconds, the notification id.
        long now = System.currentTimeMillis();

        MessageBean bean = new MessageBean();
        bean.content = content;
        bean.type = type;
        bean.url = url;
        bean.title = title;
        bean.time = now;
        bean.isRead = 0;

        // The message is saved as unread (isRead 0) before any notification is built, so it is
        // stored even if posting the notification fails.
        LocalDataDao.insertMessage(context, bean);

        CommonUtils.isBlank(cmd);

        Intent intent = new Intent();
        if(type == 0 && !TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else {
            intent.setClass(context, MsgCenterActivity.class);
        }

        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

        Notification noti = new Notification.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setWhen(now)
                .setContentIntent(pi)
                .build();
        // Auto-cancel removes the notification from the shade once it is tapped.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the time in whole seconds, so two messages posted within the same second share
        // an id and the later one replaces the earlier on screen.
        manager.notify((int) (now / 1000), noti);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {

    }

    /**
     * Creates a new player for the notification sound; MediaPlayer.create returns null when the
     * uri cannot be played, and then nothing sounds, while any exception is only printed so
     * message handling continues.
     */
    private void playRingtone() {
        try {
            player = MediaPlayer.create(MyApplication.getInstance(), getRingtoneUri());
            if (player != null) {
                // MediaPlayer.create returns an already prepared player; it only needs preparing again after stop()
                if (player.isPlaying()) {
                    player.stop();
                    player.prepare();
                }
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the notification sound chosen in system settings, using the application context.
     */
    private Uri getRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(MyApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION);
    }

}
