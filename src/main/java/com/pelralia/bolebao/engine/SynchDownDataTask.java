/*
 * Runs on a worker thread after login and fetches two things in order: the account details, then
 * the device list, each request carrying the stored credentials as query parameters. Profile
 * values go into PreferenceStorage; the region text is built from the previously downloaded region
 * list, and the avatar is downloaded into the icon directory if it is missing. Devices are
 * inserted or updated in the local table, keyed by SN code. The outcome reaches the caller only
 * through the handler, so the handler decides which thread acts on it.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.bolebao.db.DeviceDao;
import com.pelralia.bolebao.domain.Device;
import com.pelralia.bolebao.storage.FileStorage;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 登录后的同步线程：把服务器上的个人资料写入 PreferenceStorage，把设备列表同步进本地表 t_device，
 * 成功发 0x1238（LoginActivity.SYNCH_DOWN_SUCCESS），网络错误发 0x1233（NET_ERROR）
 */
public class SynchDownDataTask extends AbstractHttpTask {
	private static final String TAG = "SynchDownDataTask";
	private Handler handler;
	private PreferenceStorage ps;

	public SynchDownDataTask(Context ctx, Handler handler) {
		this.handler = handler;
		this.ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		try {
			String json = doGet(buildUrl("http://api.server.example/api/account/details"));
			// An empty details reply stops the task before the device list is requested, so
			// nothing is written.
			if (StringUtil.isEmpty(json)) {
				handler.sendEmptyMessage(0x1233);
				return;
			}
			JSONObject user = new JSONObject(json).optJSONObject("user");
			// A reply without a user object is not an error; the device sync still runs and
			// success is reported.
			if (user != null) {
				saveUserinfo(user);
			}
			String list = doGet(buildUrl("http://water.example/api/device/list"));
			// An empty device-list reply skips the table sync but still reports success below.
			if (!StringUtil.isEmpty(list)) {
				DeviceDao dao = new DeviceDao();
				for (Device device : Device.fromJson(list)) {
					// 本地表以 sncode 作为 mac 键
					device.setMac(device.getSnmark());
					if (dao.getByMac(device.getMac()) == null) {
						dao.addDevice(device, true);
					} else {
						dao.updateDevice(device, true);
					}
					dao.finishSynchDown(device);
				}
				dao.finishSynchDown();
			}
			handler.sendEmptyMessage(0x1238);
		} catch (Exception ex) {
			Log.e(TAG, "synch down failed", ex);
			handler.sendEmptyMessage(0x1233);
		}
	}

	private String buildUrl(String uri) {
		// Credentials are appended to any query the URI already has, and Uri.Builder encodes their
		// values.
		Uri.Builder builder = Uri.parse(uri).buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		builder.appendQueryParameter("username", ps.getUsername());
		builder.appendQueryParameter("password", ps.getPassword());
		return builder.build().toString();
	}

	private void saveUserinfo(JSONObject user) {
		ps.setUsernickname(user.optString("nickname"));
		ps.setUserSex(user.optInt("sex"));
		ps.setUsercount(user.optInt("usercount"));
		ps.setUserAddress(user.optString("address"));
		ps.setUserScore(user.optInt("score"));
		int pro = user.optInt("province"), city = user.optInt("city"), area = user.optInt("area");
		ps.setUserpro(pro);
		ps.setUsercity(city);
		ps.setUserxian(area);
		ps.setUserArea(regionName(pro, city, area));
		long birthday = user.optLong("birthday");
		// A zero or missing birthday leaves the stored birthday unchanged.
		if (birthday > 0) {
			ps.setBirthday(new SimpleDateFormat("yyyy-M-d").format(new Date(birthday)));
		}
		String imageName = user.optString("imageName");
		ps.setUserPhoto(imageName);
		// The photo name is saved even when it is empty. A download is attempted only for a
		// non-empty name whose file is missing or zero bytes, and a failed download is logged
		// without failing the sync.
		if (!StringUtil.isEmpty(imageName)) {
			File imageFile = new File(new FileStorage().getIconDir(), imageName);
			if (!imageFile.exists() || imageFile.length() == 0) {
				try {
					doGetFile("http://service.example/UploadedFile/" + imageName, imageFile);
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		}
	}

	/** "省-市-区"，名字取自已下载的地区表；没有地区表或代码为 0 时返回已有部分 */
	private String regionName(int pro, int city, int area) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray arr = new JSONObject(ps.getUserregion()).optJSONArray("list");
			// Province, city and district codes are all looked up in the same flat list. A zero
			// code is skipped by the loop condition and an unmatched code adds nothing, so for
			// codes 1, 0 and 3, named X and Y, the result is "X-Y".
			for (int code : new int[] { pro, city, area }) {
				for (int i = 0; code != 0 && i < arr.length(); i++) {
					if (arr.getJSONObject(i).optInt("areaCode") == code) {
						sb.append(sb.length() > 0 ? "-" : "").append(arr.getJSONObject(i).optString("areaName"));
						break;
					}
				}
			}
		} catch (Exception ex) {
			// Missing or unparsable region data ends up here, and the method returns whatever
			// names were appended before the failure.
			Log.e(TAG, "no region list", ex);
		}
		return sb.toString();
	}
}
