/*
 * Downloads an update apk and installs it, showing progress in a single notification.
 * onStartCommand reacts only to the START_DOWNLOAD action, builds a url and a local path from the
 * versionName extra, and hands both to the shared AppDownloader along with the listener created in
 * onCreate. The listener updates the notification as bytes arrive and retries failed attempts. On
 * completion it checks that the file carries this app's package name and signatures before opening
 * the system installer. After completion, or after the final failed attempt, it stops the service
 * one second later.
 */
package com.pelralia.bolebao.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.AppDownloader;

import java.io.File;
import java.util.Arrays;

public class AppLoaderService extends Service {

    private int notificationId;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Created once in onCreate and passed to the first download and to every retry, so all
     * attempts report into the same notification and the same failure counter.
     */
    private AppDownloader.DownloadListener downloadCallback;

    /**
     * Counts failed attempts for this service instance; the third failure ends retrying.
     */
    private int failCount;

    @Override
    public void onCreate() {
        super.onCreate();

        // A fixed id, so each progress, completion and failure update replaces the same
        // notification instead of adding a new one.
        notificationId = 520;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder is kept and mutated by each callback, so text and progress set in one call
        // carry over into later builds.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.app_load_notification_title))
                .setContentText(getString(R.string.app_loading))
                .setTicker(getString(R.string.app_start_loading))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_get_app_white);

        downloadCallback = new AppDownloader.DownloadListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onProgress(String url, long downloaded, long total) {
                // Fraction done is scaled to 0–100: 512 of 2048 bytes gives 0.25, shown as 25 on a
                // maximum of 100.
                double d = (double) downloaded / (double) total;
                notificationBuilder.setProgress(100, (int) (d * 100), false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            @Override
            public void onComplete(String url, File destFile, String des) {
                // setProgress(0, 0, false) removes the progress bar.
                notificationBuilder.setContentText(getString(R.string.download_completed))
                        .setProgress(0,0,false)
                        .setAutoCancel(true);
                notificationManager.notify(notificationId, notificationBuilder.build());

                notificationManager.cancel(notificationId);
                Log.d(AppLoaderService.class.getSimpleName(), "app load complete..");

                // Installation is offered only when isSignedAsThisApp accepts the file; otherwise
                // the file is deleted and the notification switches to the failure text.
                if (isSignedAsThisApp(destFile)) {
                    installApk(getApplicationContext(), destFile);
                } else {
                    Log.e(AppLoaderService.class.getSimpleName(), "Downloaded apk does not match this app's package or signature..");
                    if (destFile != null) {
                        destFile.delete();
                    }
                    notificationBuilder.setContentText(getString(R.string.download_failed))
                            .setProgress(0,0,false)
                            .setAutoCancel(true);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }
                stopServiceDelayed();
                AppDownloader.getInstance().reset();
            }

            @Override
            public void onError(final String url, final String desPath, String des) {
                //retry until three attempts have failed
                failCount++;
                if (failCount < 3) {
                    // Retries with the same url, path and callback, so one download gets at most
                    // three attempts. Posted: the downloader drops its listeners after reporting
                    // this error, which would also drop one added from inside this call.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            AppDownloader.getInstance().download(url, desPath, "no des", downloadCallback);
                        }
                    });
                } else {
                    // After the third failure the notification shows the failure text, and the
                    // service stops one second later.
                    notificationBuilder.setContentText(getString(R.string.download_failed))
                            .setProgress(0,0,false)
                            .setAutoCancel(true);
                    notificationManager.notify(notificationId, notificationBuilder.build());

                    stopServiceDelayed();
                }
            }
        };
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent, or one without the START_DOWNLOAD action, starts no download.
        if (intent != null && "com.pelralia.bolebao.START_DOWNLOAD".equals(intent.getAction())) {
            String versionName = intent.getStringExtra("versionName");
            String downloadUrl = buildDownloadUrl(versionName);
            String savePath = buildSavePath(versionName);

            // A missing versionName gives a null url and unmounted external storage a null path;
            // either case skips the download.
            if (downloadUrl != null && !TextUtils.isEmpty(savePath)) {
                AppDownloader.getInstance().download(downloadUrl, savePath, "no desc", downloadCallback);
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed, so an interrupted download is not resumed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Maps a version name such as "2.1" to ".../acmewater-2.1.apk" on the update host; a null or
     * empty name gives null.
     */
    private String buildDownloadUrl(String name) {
        if (!TextUtils.isEmpty(name)) {
            return "https://files.acmewater.example/files/acmewater-" + name + ".apk";
        }
        return null;
    }

    private String buildSavePath(String name) {
        String filePath = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external storage
        // the method returns null.
        if (Environment.getExternalStorageState().equals("mounted")) {
            String folder = Environment.getExternalStorageDirectory().getPath() + "/acmewater/app";

            File appDir = new File(folder);
            if (!appDir.exists()) {
                if(!appDir.mkdirs())
                    Log.e(AppLoaderService.class.getSimpleName(), "Failed to create a file dir..");
            } else if(!appDir.isDirectory()) {
                appDir.delete();

                if(!appDir.mkdirs())
                    Log.e(AppLoaderService.class.getSimpleName(), "Failed to create the file dir..");
            }
            // For name "2.1" the result is <external storage>/acmewater/app/acmewater-2.1.
            filePath = appDir.getPath() + File.separator + "acmewater-" +  name;
        } else {
            Log.e(AppLoaderService.class.getSimpleName(), "There is no SD card..");
        }
        return filePath;
    }

    /**
     * Accepts the archive only if the package manager can parse it, it names this app's package,
     * and its signature array equals the installed one element by element and in order; a missing
     * file or an unparsable archive is rejected.
     */
    private boolean isSignedAsThisApp(File apkFile) {
        if (apkFile == null || !apkFile.isFile()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(Context context, File destFile) {
        Intent intent = new Intent();
        // NEW_TASK is required because the activity is started from a non-activity context, which
        // has no task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Before Android N the file uri goes to the installer directly; from N on, file uris may
        // not leave the app, so a FileProvider content uri under the app's authority is used
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
        } else {
            Uri uri = FileProvider.getUriForFile(this, "com.pelralia.bolebao", destFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // the installer needs read access to the content uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(intent);
    }

    /**
     * Posts stopSelf to run one second later through a Handler bound to the calling thread's
     * looper.
     */
    private void stopServiceDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 1000l);
    }

}
