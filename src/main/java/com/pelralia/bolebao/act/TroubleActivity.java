/*
 * Lists seven trouble descriptions loaded from string resources. Tapping one returns its text in
 * the "trouble" extra with result code 100, then closes the page; goBack closes it without a
 * result.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelralia.bolebao.R;

/**
 *  Class for trouble selection page.
 *
 */
public class TroubleActivity extends Activity {
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trouble);
		res = getResources();
		initview();
	}

	/**
	 * init view
	 */
	private void initview() {
		// The array order sets the list positions, so data[position] in the click handler is
		// exactly the text that was tapped.
		final String[] data = new String[] { res.getString(R.string.loushui_baojing),
				res.getString(R.string.shuilongtou_chenshui), res.getString(R.string.beng_zaoyin_da),
				res.getString(R.string.jiqi_buchu_shui), res.getString(R.string.yanchi_chushui),
				res.getString(R.string.TDS_yichang), res.getString(R.string.APP_wenti) };
		ListView lv_troubleselect = (ListView) findViewById(R.id.lv_troubleselect);
		lv_troubleselect.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data));
		lv_troubleselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("trouble", data[position]);
				// The result is the launching intent with "trouble" added, so any extras it
				// already carried go back to the caller too.
				setResult(100, getIntent().putExtras(bundle));
				finish();

			}
		});

	}

	/**
	 * click back button
	 * 
	 * @param v
	 */
	public void goBack(View v) {
		finish();
	}
}
