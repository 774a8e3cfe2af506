/*
 * Starts the region download on a new thread for each start request and stops itself when that
 * thread finishes. stopSelf(startId) stops the service only if no later start has arrived, and
 * START_NOT_STICKY keeps it from being restarted after it is killed.
 */
package com.pelralia.bolebao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelralia.bolebao.engine.DownReligionTask;

/**
 * 下载省市区列表并存入 PreferenceStorage（"region"），完成后自行停止
 */
public class DownloadRegionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final DownReligionTask task = new DownReligionTask(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.run();
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
