package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** Stand-in for MobTech ShareSDK (not served): keeps the context and hands out the platforms. */
public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        // Only the application context is kept here; ShareSDK's own initSDK also starts the SDK
        // and loads its settings.
        appContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        return getPlatform(appContext, name);
    }

    public static Platform getPlatform(Context context, String name) {
        if (QQ.NAME.equals(name)) return new QQ(context);
        if (SinaWeibo.NAME.equals(name)) return new SinaWeibo(context);
        if (Wechat.NAME.equals(name)) return new Wechat(context);
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(context);
        return null;
    }
}
