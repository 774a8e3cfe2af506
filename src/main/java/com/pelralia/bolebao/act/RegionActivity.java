/*
 * Lets the user pick a province, then a city, then optionally an area, all in one ListView whose
 * adapter is swapped after each tap. The choices come from region JSON held in PreferenceStorage
 * and parsed again on each lookup. Provinces are the entries with parentId 1, and cities and areas
 * are the entries whose parentId equals the chosen parent's areaCode. The tap counter temp tells
 * which level a tap belongs to. The picks go back with result code 100 on the launching intent as
 * a dash-joined name plus the chosen codes, and the screen then finishes.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.adapter.AreaAdapter;
import com.pelralia.bolebao.adapter.CityAdapter;
import com.pelralia.bolebao.adapter.RegionAdapter;
import com.pelralia.bolebao.domain.Area;
import com.pelralia.bolebao.domain.City;
import com.pelralia.bolebao.domain.Province;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.droid.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 区域选择页面
 *
 */
public class RegionActivity extends Activity {
	private List<City> citylist;
	private List<Area> arealist;
	/**
	 * Counts taps on the list: 1 chooses a province, 2 a city, 3 an area; the screen finishes by
	 * the third tap at the latest.
	 */
	private int temp = 0;
	private PreferenceStorage ps;
	String provincename, cityname, areaname;
	private ListView lv_province;
	private RegionAdapter regionAdapter;
	private CityAdapter cityAdapter;
	private AreaAdapter areaAdapter;
	private int proid,cityid,areaid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region);
		initview();
	}

	private void initview() {
		ps = new PreferenceStorage(this);
		lv_province = (ListView) findViewById(R.id.lv_province);
		regionAdapter = new RegionAdapter(RegionActivity.this, getpro());
		lv_province.setAdapter(regionAdapter);
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				temp += 1;
				Log.d("pos-------------------", temp + "");
				if (temp == 1) {
					// pos indexes a freshly parsed province list, which matches the rows shown as
					// long as the stored JSON is unchanged.
					provincename = getpro().get(pos).getProname();
					proid = getpro().get(pos).getProid();
					System.out.println(provincename);
					regionAdapter = null;
					citylist = getcity(proid);
					cityAdapter = new CityAdapter(RegionActivity.this, citylist);
					lv_province.setAdapter(cityAdapter);
					

				} else if (temp == 2) {
					// Cities are parsed again from storage instead of being read from citylist;
					// both come from the same stored JSON for proid.
					cityname = getcity(proid).get(pos).getCityname();
					System.out.println(cityname);
					cityid = getcity(proid).get(pos).getCityid();
					arealist = getarea(cityid);
					cityAdapter = null;
					areaAdapter = new AreaAdapter(RegionActivity.this, arealist);
					lv_province.setAdapter(areaAdapter);
					// A city without areas ends the choice here, e.g. province "A" and city "B"
					// return regionname "A-B" with no areaid.
					if (arealist.size() == 0) {
						Bundle bundle1 = new Bundle();
						bundle1.putString("regionname", provincename + "-"
								+ cityname);
						bundle1.putInt("proid", proid);
						bundle1.putInt("cityid", cityid);
						// The result data is the intent that started this screen, with the picks
						// added as extras.
						setResult(100,
								getIntent().putExtras(bundle1));
						finish();
					}
				} else if (temp == 3) {
					areaname = arealist.get(pos).getAreaname();
					areaid = arealist.get(pos).getAreaid();
					areaAdapter = null;
					Log.d("ssssssssssssssssssssssssssss",provincename+cityname+areaname);
					Log.d("ssssssssssssssssssssssssssss",proid+"sss"+cityid+"sss"+areaid);
					Bundle bundle1 = new Bundle();
					// With all three levels chosen, e.g. "A", "B" and "C", regionname becomes
					// "A-B-C".
					bundle1.putString("regionname", provincename + "-"
							+ cityname + "-" + areaname);
					bundle1.putInt("proid", proid);
					bundle1.putInt("cityid", cityid);
					bundle1.putInt("areaid", areaid);
					setResult(100,
							getIntent().putExtras(bundle1));
					finish();
				}
			}

		});
	}

	/**
	 * Keeps entries whose parentId is 1, taking areaCode as the id and areaName as the name, in
	 * the order of the JSON array.
	 */
	private List<Province> getpro() {// 获取省份列表
		String responseDate = ps.getUserregion();
		List<Province> pList = new ArrayList<Province>();
		if (!StringUtil.isEmpty(responseDate)) {
			try {
				JSONObject jObj = new JSONObject(responseDate);
				JSONArray array = jObj.optJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					int parentid = jo.optInt("parentId");
					if (parentid == 1) {
						Province pro = new Province();
						String pronew = jo.optString("areaName");
						int proid = jo.optInt("areaCode");
						pro.setProid(proid);
						pro.setProname(pronew);
						pList.add(pro);
					}
				}

			} catch (JSONException e) {
				// A parse error returns the provinces collected up to that point.
				e.printStackTrace();
			} 
		}else {
			
			// With nothing stored, three default Province objects are returned so the list still
			// shows rows.
			pList.add(new Province());
			pList.add(new Province());
			pList.add(new Province());
		}
		return pList;
	}

	/**
	 * Same filter as getpro but keyed on the given parent code, e.g. getcity(proid) returns the
	 * chosen province's cities.
	 */
	private List<City> getcity(int parentid1) {// 获取城市列表
		String responseDate = ps.getUserregion();
		List<City> data = new ArrayList<City>();
		if (!StringUtil.isEmpty(responseDate)) {
			try {
				JSONObject jObj = new JSONObject(responseDate);
				JSONArray array = jObj.optJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					int parentid = jo.optInt("parentId");
					if (parentid == parentid1) {
						City city = new City();
						int code = jo.optInt("areaCode");
						String name = jo.optString("areaName");
						city.setCityid(code);
						city.setCityname(name);
						data.add(city);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}else {
			data.add(new City());
			data.add(new City());
			data.add(new City());
		}
		return data;
	}

	/**
	 * Same pattern keyed on a city code; an empty result lets the city level finish the selection.
	 */
	private List<Area> getarea(int parentid2) {// 获取地区列表
		String responseDate = ps.getUserregion();
		List<Area> data = new ArrayList<Area>();
		if (!StringUtil.isEmpty(responseDate)) {
			try {
				JSONObject jObj = new JSONObject(responseDate);
				JSONArray array = jObj.optJSONArray("list");
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					int parentid = jo.optInt("parentId");
					if (parentid == parentid2) {
						Area area = new Area();
						int code = jo.optInt("areaCode");
						String nameString = jo.optString("areaName");
						area.setAreaid(code);
						area.setAreaname(nameString);
						data.add(area);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} 
		
		}else {
			
			data.add(new Area());
			data.add(new Area());
			data.add(new Area());
		}
		return data;
	}
	
	public void goBack(View v){
		finish();
	}

}
