/*
 * Creates folders on demand under the external storage root for app images and camera temp files,
 * and makes empty temp files there.
 */
package com.pelralia.bolebao.storage;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 应用在外部存储上的目录：/bolebao/icon 存头像、报修图片、下载的图片和分享截图，/bolebao/temp 存拍照临时文件
 */
public class FileStorage {

	private static final String TAG = FileStorage.class.getSimpleName();

	private File getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "/bolebao/" + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public File getIconDir() {
		return getDir("icon");
	}

	/**
	 * 新建一个空文件给相机写入；无法创建时返回 null
	 */
	public File createTempFile() {
		try {
			// createTempFile puts a random part between "IMG_" and ".jpg", so each call gives a
			// new file.
			return File.createTempFile("IMG_", ".jpg", getDir("temp"));
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
