/*
 * Displays one after-sales order, passed in the intent as a serializable AfterSalesService. The
 * order type picks the layout. Type 1 is an install: it shows the address and its region. Type 2
 * is a move: the destination fills the main address rows, and the old region and address go into
 * the trouble rows, which are made visible and relabelled. Any other type is a repair, which shows
 * the fault and its description. Region names come from getregion, which looks up the three area
 * codes in a region JSON cached by PreferenceStorage.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.AfterSalesService;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DateUtils;
import com.pelralia.droid.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptActivity extends Activity   {
	private Resources res;
	private TextView time;
	private AfterSalesService af;
	private PreferenceStorage ps;
	private TextView tv_tl_contactregion;
	private String regionaddress="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept);
		res = getResources();
		initview();
	}
	private void initview() {
		Intent intent = getIntent();
		// Precondition: the caller must put an AfterSalesService under the key AfterSalesService.
		// af is used below with no null check.
		af=(AfterSalesService) intent.getSerializableExtra("AfterSalesService");
		// ps must exist before either branch calls getregion, which reads the cached region JSON
		// through it.
		ps = new PreferenceStorage(this);
		TextView name =(TextView) findViewById(R.id.tv_tl_contactname);
		TextView phone =(TextView) findViewById(R.id.tv_dialogtl_contactphone);
		time =(TextView) findViewById(R.id.tv_tl_ordertime);
		TextView address =(TextView) findViewById(R.id.tv_install_add);
		tv_tl_contactregion =(TextView) findViewById(R.id.tv_tl_contactregion);
		TextView tv_title =(TextView) findViewById(R.id.tv_title);
		TextView tv_trouble =(TextView) findViewById(R.id.tv_trouble);
		RelativeLayout rl_trouble = (RelativeLayout) findViewById(R.id.rl_trouble);
		TextView tv_trouble_description=(TextView) findViewById(R.id.tv_trouble_description);
		RelativeLayout rl_trouble_description = (RelativeLayout) findViewById(R.id.rl_trouble_description);
		TextView tv_guzhuang=(TextView) findViewById(R.id.tv_guzhuang);
		TextView tv_description=(TextView) findViewById(R.id.tv_description);
		// The trouble rows are visible only for types other than 1. For type 1 they keep whatever
		// visibility the layout gives them.
		if(af.getType()==1){
			tv_title.setText(res.getString(R.string.order_install_machine));
			address.setText(af.getAddress());
			tv_tl_contactregion.setText(getregion(af.getProvince(),af.getCity(),af.getArea()));
		}else if(af.getType()==2){
			address.setText(af.getToaddress());
			tv_tl_contactregion.setText(getregion(af.getToprovince(),af.getTocity(),af.getToarea()));
			tv_title.setText(res.getString(R.string.order_move_machine));
			rl_trouble.setVisibility(View.VISIBLE);
			rl_trouble_description.setVisibility(View.VISIBLE);
			tv_guzhuang.setText(res.getString(R.string.live_city));
			tv_description.setText(res.getString(R.string.order_chaiji_address));
			tv_trouble.setText(getregion(af.getProvince(),af.getCity(),af.getArea()));
			tv_trouble_description.setText(af.getAddress());
		}else{
			rl_trouble.setVisibility(View.VISIBLE);
			rl_trouble_description.setVisibility(View.VISIBLE);
			tv_trouble_description.setText(af.getDescription());
			tv_title.setText(res.getString(R.string.order_repairs));
			tv_trouble.setText(af.getFault());
		}
		name.setText(af.getName());
		phone.setText(af.getPhone());
		// getTime is a long timestamp, which DateUtils formats for display.
		time.setText(DateUtils.longTime2String(af.getTime()));
		TextView tv_service_remark=(TextView) findViewById(R.id.tv_service_remark);
		tv_service_remark.setText(af.getRemark());
		
	}	
	/**
	 * Walks every entry of the list array and, for each of the three ids, keeps the areaName of
	 * the last entry whose areaCode matches. An id with no match leaves an empty part. For
	 * example, if only proid matches, with name N, the result is N followed by two hyphens. When
	 * no region JSON is stored, the result is just the two hyphens. The result is also stored in
	 * regionaddress.
	 */
	public String getregion(int proid,int cityid,int areaid) {
		String region = ps.getUserregion();
		String pro="";
		String city="";
		String area="";
		if (!StringUtil.isEmpty(region)) {
			try {
				JSONObject jsonObject = new JSONObject(region);
				JSONArray array = jsonObject.optJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					// optInt gives 0 when an entry has no areaCode, so an id of 0 matches such
					// entries.
					if (jo.optInt("areaCode") ==proid) {
						pro = jo.optString("areaName");
					}
					if (jo.optInt("areaCode") ==cityid) {
						city = jo.optString("areaName");
					}
					if (jo.optInt("areaCode") ==areaid) {
						area = jo.optString("areaName");
					}
			
				}
			} catch (JSONException e) {
				// On a parse failure, parts found before the error are kept and the rest stay
				// empty.
				e.printStackTrace();
			}
			
		}
		regionaddress = pro+"-"+city+"-"+area;
		return regionaddress;
	}
	
	
	public void goBack(View v){
		this.finish();
	}
	
}
