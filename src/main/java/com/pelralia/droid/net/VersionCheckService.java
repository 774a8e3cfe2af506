/*
 * A started service that compares the installed versionCode of the package named in its Intent
 * with a versionCode read from JSON at a URL. onStartCommand reads the extras, resolves the
 * download class and local code, then runs CheckVersionTask off the main thread. The task's
 * onPostExecute, on the main thread, either shows a system-alert dialog or optionally a "no new
 * version" toast. Confirming the dialog starts the service class named in the Intent, passing
 * remoteVersion. State moves between these steps through instance fields.
 */
package com.pelralia.droid.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelralia.droid.R;

import org.json.JSONObject;

public class VersionCheckService extends Service{ 
	
	/**
	 * Dialog theme resource id taken from the Intent; 0 means the builder's default theme.
	 */
	private int mDialogTheme;
	
	private static final String TAG = "VersionCheckService";
	
	/**
	 * 在Intent中存放当前应用包名的key
	 */
	public static final String TARGET_PACKAGE = "package";
	/**
	 * 在Intent中存放从服务器获取最新版本信息的地址的key
	 */
	public static final String URL_STRING = "urlString";
	/**
	 * 有新版本时，执行下载操作的类。<br />
	 * 在Intent中存放该类完全限定名的key
	 */
	public static final String CLASS_DOWNLOAD = "download";
	/**
	 * 是否弹出Toast提示“没有更新的版本”。<br />
	 * 在Intent中存放该值的key
	 */
	public static final String NOTIFICATION = "notification";
	/**
	 * Key in the Intent for the dialog theme resource id.
	 */
	public static final String THEME = "theme";
	
	/**
	 * The local code is set before the task runs and the remote values in doInBackground; all are
	 * read later on the main thread.
	 */
	private int mLocalCode;
	private int mRemoteCode;
	private String mRemoteVersion;
	private Class<?> mDownloadClass;
	private boolean isNotify;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the class named under CLASS_DOWNLOAD cannot be loaded, no check is done at all.
		String className = intent.getStringExtra(CLASS_DOWNLOAD);
		try {
			mDownloadClass = Class.forName(className);
		} catch (ClassNotFoundException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		if(mDownloadClass != null){
			String packageName = intent.getStringExtra(TARGET_PACKAGE);
			String urlString = intent.getStringExtra(URL_STRING);
			isNotify = intent.getBooleanExtra(NOTIFICATION, false);
			mDialogTheme = intent.getIntExtra(THEME, 0);
			
			PackageInfo pkgInfo = null;
			try {
				pkgInfo = getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			// An unknown package name also skips the check.
			if(pkgInfo != null){
				mLocalCode = pkgInfo.versionCode;
				
				new CheckVersionTask().execute(urlString);
			}
		}
		// START_NOT_STICKY: the system does not restart the service to redo the check if it is
		// killed.
		return START_NOT_STICKY;
	}
	
	class CheckVersionTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				HttpBroker broker = new HttpBroker();
				String response = broker.get(params[0]);
				JSONObject json = new JSONObject(response);
				// versionCode is read as a string and parsed; example:
				// {"versionCode":"12","versionName":"1.2"} with local code 11 returns true.
				mRemoteCode = Integer.parseInt(json.getString("versionCode"));
				mRemoteVersion = json.getString("versionName");
			} catch(Exception ex) {
				// Network, JSON or parse failures are only logged; mRemoteCode keeps its previous
				// value (0 if never set), and the comparison below decides with that.
				Log.e(TAG, ex.getMessage(), ex);
			}
			if(mLocalCode < mRemoteCode){
				return true;
			} else {
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean isUpdate) {
			if(isUpdate)
				showConfirmDialog();
			else {
				if(isNotify)
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.bugu_version_no_new), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void showConfirmDialog(){
		AlertDialog.Builder builder;
		// The two-argument Builder constructor exists from Honeycomb on, so older devices or a
		// theme of 0 use the default constructor.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && mDialogTheme != 0){
			builder = new AlertDialog.Builder(getApplicationContext(), mDialogTheme);
		}else{
			builder = new AlertDialog.Builder(getApplicationContext());
		}
		builder.setMessage(getResources().getString(R.string.bugu_version_found_new));
		builder.setPositiveButton(getResources().getString(R.string.bugu_version_upgrade_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download class is started as a service, with the remote version name as the
				// "remoteVersion" extra.
				Intent intent = new Intent(getApplicationContext(), mDownloadClass);
				intent.putExtra("remoteVersion", mRemoteVersion);
				startService(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.bugu_version_next_time), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		// A Service has no activity window, so the dialog needs the system-alert window type,
		// which requires the SYSTEM_ALERT_WINDOW permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
