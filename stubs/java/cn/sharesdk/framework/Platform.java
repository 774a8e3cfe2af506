package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for MobTech ShareSDK's Platform (not served): share() takes the parameters and reports
 * completion to the listener on the main thread, with the shared parameters as the result;
 * isClientValid() tells whether the platform's app is installed.
 */
public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;

    protected final Context context;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(Context context, String clientPackage) {
        this.context = context;
        this.clientPackage = clientPackage;
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Single sign-on has nothing to do here: no authorisation is asked. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(params.values));
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) { values.put("title", title); }

        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }

        public void setText(String text) { values.put("text", text); }

        public void setImagePath(String imagePath) { values.put("imagePath", imagePath); }

        public void setUrl(String url) { values.put("url", url); }

        public void setShareType(int shareType) { values.put("shareType", shareType); }
    }
}
