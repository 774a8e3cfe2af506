/*
 * onStartCommand copies the three settings into final locals and downloads on a new thread, so it
 * returns at once and later setter calls do not touch a running download. The file is named after
 * the URL's text after its last '/', so a URL ending in /app.apk gives app.apk, and an existing
 * file of that name is overwritten.
 */
package com.pelralia.droid.net;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.pelralia.droid.utils.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into <external storage>/<fileDir>; a subclass sets url, dir and apk flag in
 * onStartCommand before calling super. An apk file is handed to the installer when done.
 */
public abstract class DownloadFileService extends Service {

	private static final String TAG = "DownloadFileService";

	private boolean apkFile;
	private String fileUrl;
	private String fileDir;

	protected void setApkFile(boolean apkFile) {
		this.apkFile = apkFile;
	}

	protected void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	protected void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = fileUrl;
		final File dir = new File(Environment.getExternalStorageDirectory(), fileDir);
		final boolean apk = apkFile;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = download(url, dir);
				if (file != null && apk) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// Needed to start an activity from a service context.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				// Stops the service only if no later start came after this one, whether the
				// download worked or not.
				stopSelf(startId);
			}
		}).start();
		// The service is not restarted after being killed.
		return START_NOT_STICKY;
	}

	private File download(String url, File dir) {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		try {
			dir.mkdirs();
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			// Any status but 200 gives null, so nothing is installed.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + conn.getResponseCode() + " " + url);
				return null;
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
			fos.flush();
			return file;
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + url, e);
			return null;
		} finally {
			// The output is closed before the input, and the connection is dropped on every path.
			StreamUtil.safeClose(fos);
			StreamUtil.safeClose(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
