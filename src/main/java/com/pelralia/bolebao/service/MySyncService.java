/*
 * Works through the image upload queue on one background thread. It takes an entry from the DAO,
 * uploads the named file from the icon directory as a multipart POST, and removes the entry only
 * after success or when the file is gone. An application-wide flag keeps a second start from
 * running a parallel pass, and the finally block clears it so a later start can retry.
 */
package com.pelralia.bolebao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.pelralia.bolebao.MyApplication;
import com.pelralia.bolebao.db.ImageQueueDao;
import com.pelralia.bolebao.domain.ImageQueue;
import com.pelralia.bolebao.storage.FileStorage;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 上传 t_image_queue 里排队的图片（头像、报修图片），每上传成功一张就出队；某张上传失败则停下，下次启动再传
 */
public class MySyncService extends Service {

	private static final String TAG = "MySyncService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final MyApplication app = MyApplication.getInstance();
		// onStartCommand runs on the main thread, so checking and setting the flag cannot
		// interleave between two starts.
		if (app.isUploadingImage()) {
			return START_NOT_STICKY;
		}
		app.setUploadingImage(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ImageQueueDao dao = new ImageQueueDao();
					File iconDir = new FileStorage().getIconDir();
					ImageQueue iq;
					while ((iq = dao.getLatestOne()) != null) {
						File file = new File(iconDir, iq.getImageName());
						// 本地已没有该文件的不再上传，直接出队
						if (file.exists() && !upload(file, iq.getImageName())) {
							break;
						}
						dao.finishSynchUp(iq);
					}
				} finally {
					app.setUploadingImage(false);
					stopSelf(startId);
				}
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** multipart 上传：accessKey、username、password、imageName 及文件部分 file */
	private boolean upload(File file, String imageName) {
		PreferenceStorage ps = new PreferenceStorage(this);
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL("http://service.example/image/upload").openConnection();
			conn.setConnectTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Text fields go first in this order, each as its own form part, followed by the file
			// part.
			String[][] parts = { { "accessKey", "YOUR_ACCESS_KEY" }, { "username", ps.getUsername() },
					{ "password", ps.getPassword() }, { "imageName", imageName } };
			for (String[] part : parts) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"\r\n\r\n"
						+ part[1] + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + imageName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The closing boundary with its trailing "--" marks the end of the multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			// Any status other than 200 counts as failure without reading the body; with 200, the
			// JSON field success must also be true.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new JSONObject(bos.toString("UTF-8")).optBoolean("success");
		} catch (Exception e) {
			Log.e(TAG, "upload " + imageName + " failed", e);
			// Network, file and JSON errors all return false, so the caller keeps the entry
			// queued.
			return false;
		} finally {
			StreamUtil.safeClose(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
