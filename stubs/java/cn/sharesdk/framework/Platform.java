package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for MobTech ShareSDK's Platform (not served): share() takes the parameters and reports
 * completion to the listener on the main thread, with the shared parameters as the result, or an
 * error when the platform's app is not installed (isClientValid()).
 */
public abstract class Platform {

    public static final int SHARE_IMAGE = 2;
    /** The one action of the stand-in, handed to the listener. */
    private static final int SHARE = 0;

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
        final boolean installed = isClientValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    l.onComplete(Platform.this, SHARE, new HashMap<String, Object>(params.values));
                } else {
                    l.onError(Platform.this, SHARE, new IllegalStateException(clientPackage + " is not installed"));
                }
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
