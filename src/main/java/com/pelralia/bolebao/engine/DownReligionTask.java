/*
 * Downloads region data with a GET to the sale service region endpoint and caches the whole
 * response text in PreferenceStorage. Nothing is reported back, because there is no Handler.
 * Network and parse failures are only logged or printed, and setUserRegion is not called in those
 * cases, so any region data already stored stays as it was.
 */
package com.pelralia.bolebao.engine;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownReligionTask extends AbstractHttpTask {
	
	private static final String TAG = "DownReligionTask";
	private PreferenceStorage ps;

	public DownReligionTask(Context ctx) {
		this.ps = new PreferenceStorage(ctx);
	}

	@Override
	public void run() {
		downloadRegion();
	}
	

	private void downloadRegion(){
		Uri uri = Uri.parse("http://service.example/api/saleservice/region");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
		String urlString = builder.build().toString();
		String json = null;
		try {
			json = doGet(urlString);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage(),ex);
		}
		if(!StringUtil.isEmptyJson(json)){
			try {
				JSONObject jo = new JSONObject(json);
				JSONArray ja = jo.optJSONArray("list");
				// The reply is stored only when it parses and contains a list array. Even then,
				// the full JSON string is saved, not just the array.
				if(ja != null){
					ps.setUserRegion(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
