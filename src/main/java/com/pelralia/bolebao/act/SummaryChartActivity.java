/*
 * Shows the current month's running-water TDS, drinking-water TDS and score as three line charts,
 * with summary texts. onCreate reads the device code and default TDS figures from the intent, then
 * starts GetChartDataTask on a thread behind a progress dialog. The summary texts are filled from
 * those extras and the stored user score. On GETDATA_SUCCESS the handler parses the JSON "data"
 * array into three parallel bean lists. refreshView then pads each list to the length of the month
 * and passes it to its LineChartView. Error and fail messages only dismiss the dialog.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.ChartInfobean;
import com.pelralia.bolebao.domain.LineChartBean;
import com.pelralia.bolebao.engine.GetChartDataTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.view.LineChartView;
import com.pelralia.bolebao.view.LineGraph;
import com.pelralia.droid.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for the monthly statistics chart page.
 *
 */
public class SummaryChartActivity extends Activity {
	
	private static final String TAG = SummaryChartActivity.class.getSimpleName();
	
	private LineChartView runningView ;
	private LineChartView integrateView ;
	private LineChartView drinkTdsView ;
	
	private TextView todayRunningTv;
	private TextView aveRunningTv ;
	private TextView todayDrinkingTv ;
	private TextView aveDrinkingTv ;
	private TextView todayIntegrateTv ;
	private TextView runningDateTv;
	private TextView drinkingDateTv;
	private TextView integrateDateTv;
	private TextView aveIntegrateTv ;
	private HorizontalScrollView lc_running_water_container;
	private LineGraph tds_graph;
	private ProgressDialog getdatadDialog;
	private PreferenceStorage ps;
	private String sncode;
	private int average;
	private int runningtds;
	private int drinktds;
	/**
	 * parseData appends to these lists and infobean refers to the same list objects; rebuildData
	 * later pads them in place.
	 */
	private List<LineChartBean> runningwater = new ArrayList<LineChartBean>();
	private List<LineChartBean> drinkgwater = new ArrayList<LineChartBean>();
	private List<LineChartBean> scorelist = new ArrayList<LineChartBean>();
	ChartInfobean infobean= new ChartInfobean();
	ChartInfobean infotest= new ChartInfobean();
	
	public static final int NET_ERROR = 0x1001;
	public static final int GETDATA_SUCCESS = 0x1002;
	public static final int GETDATA_FAIL = 0x1003;
	
	/*Handle data*/
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread because the handler was created while the activity was
			// constructed; msg.obj carries the JSON text on success.
			switch (msg.what) {
			case NET_ERROR:
				dismissGetdatadDialog();
				break;
			case GETDATA_SUCCESS:
				dismissGetdatadDialog();  
				String datajson = (String)msg.obj;
				// An empty response leaves the charts as they are.
				if(!StringUtil.isEmpty(datajson)){
					parseData(datajson);				
					refreshView(infobean);
				}
				break;			
			case GETDATA_FAIL:
				dismissGetdatadDialog();
				break;
			}
		}
	};
	/**
	 * These are evaluated once, when the activity is created. MONTH is zero-based, so index 2
	 * gives m = 3, and the query string carries no leading zero.
	 */
	Calendar c = Calendar.getInstance();  
	int y = c.get(Calendar.YEAR);
	int m = c.get(Calendar.MONTH) + 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_chart);
		Intent  intent = getIntent();
		sncode = intent.getStringExtra("sncode");
		// Defaults when the extras are absent: average 125, drinking 25, running 125.
		average = intent.getIntExtra("average", 125);
		drinktds = intent.getIntExtra("drinktds", 25);
		runningtds = intent.getIntExtra("runningtds", 125);
		// The request starts before initview, but its reply is queued on the main thread and
		// cannot be handled until onCreate returns, so the views exist by then.
		getdata(y+"-"+m);
        initview();
	}
	
	/**
	 * getdata  
	 * @param time
	 */
	private void getdata(String time) {
	    GetChartDataTask chartDataTask = new GetChartDataTask(this, handler, sncode, time);
		new Thread(chartDataTask).start();
		showGetdatadDialog();
	} 
	
	
	private void initview(){

		ps= new PreferenceStorage(this);
		runningView = (LineChartView) findViewById(R.id.lc_running_water);
		todayRunningTv = (TextView) findViewById(R.id.tv_running_today);
		aveRunningTv = (TextView) findViewById(R.id.tv_running_average);
		runningDateTv = (TextView) findViewById(R.id.tv_running_date);	
		
		drinkTdsView = (LineChartView) findViewById(R.id.lc_drinking_water);
		todayDrinkingTv = (TextView) findViewById(R.id.tv_drinking_today);
		aveDrinkingTv = (TextView) findViewById(R.id.tv_drinking_average);
		drinkingDateTv = (TextView) findViewById(R.id.tv_drinking_date);
		
		integrateView = (LineChartView) findViewById(R.id.lc_integrate);
		integrateDateTv = (TextView) findViewById(R.id.tv_integrate_date);
		todayIntegrateTv = (TextView) findViewById(R.id.tv_integrate_today);
		aveIntegrateTv = (TextView) findViewById(R.id.tv_integrate_average);
		
		todayRunningTv.setText(runningtds+"ppm");
		aveRunningTv.setText("日平均值: "+average+"ppm");
		runningDateTv.setText(m+"月");
		
		todayDrinkingTv.setText(drinktds+"ppm");
		aveDrinkingTv.setText("日平均值:"+drinktds+"ppm");
		drinkingDateTv.setText(m+"月");
		
		aveIntegrateTv.setText("总积分:"+ps.getUserScore());
		integrateDateTv.setText(m+"月");
	}
	
	/**
	 * refreshView 
	 */
	private void refreshView(ChartInfobean info) {
		/*Add a judge & don't show linechart when bean.size <1 */
		if(info != null && info.getRunningwaterlist().size()!= 0 &&info.getDrinkwaterlist().size()!= 0 && info.getScorelist().size()!= 0){
			rebuildData(info.getRunningwaterlist(),400,runningView,"ppm");
			rebuildData(info.getDrinkwaterlist(),400,drinkTdsView,"ppm");
			rebuildData(info.getScorelist(),400,integrateView,"积分");
		}
	}
	/** 
	 * go back
	 * @param v
	 */
	public void goBack(View v){
		finish();
	}
	
	/*
	 * parse the chart data json into chart beans:
	 * date, running water tds, drinking water tds, score
	 */
	
	protected void parseData(String datajson) {
	
		System.out.println(datajson);
		try {
			// A missing "data" key gives null, which the loop condition treats as zero entries;
			// the lists are still assigned to infobean.
			JSONArray jArray  = new JSONObject(datajson).optJSONArray("data");
			for (int i = 0; jArray != null && i <jArray.length(); i++) {
				JSONObject jo = jArray.getJSONObject(i);
					LineChartBean runBean =  new LineChartBean();
					LineChartBean drinkBean =  new LineChartBean();
					LineChartBean scoreBean =  new LineChartBean();
					// optInt yields 0 for missing or non-numeric keys, so a day missing a field
					// plots as zero rather than failing.
					int date = jo.optInt("date");
					int dWaterTDS = jo.optInt("dWaterTDS");
					int rwaterTDS = jo.optInt("waterTDS");
					int health = jo.optInt("health");	
					runBean.setDate(date);
					runBean.setValue(rwaterTDS);
					runningwater.add(runBean);
					drinkBean.setDate(date);
					drinkBean.setValue(dWaterTDS);
					drinkgwater.add(drinkBean);
					scoreBean.setDate(date);
					scoreBean.setValue(health);
					scorelist.add(scoreBean);
			}	
					infobean.setRunningwaterlist(runningwater);				
					infobean.setDrinkwaterlist(drinkgwater);	
					infobean.setScorelist(scorelist);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
				
		}
	/**
	 * show getdatadDialog
	 */
	private void showGetdatadDialog() {		
		getdatadDialog = new ProgressDialog(this);	
		// Reuses the signup wait text as the loading message.
		getdatadDialog.setMessage(getResources().getString(R.string.tip_signup_wait));
		getdatadDialog.setCanceledOnTouchOutside(false);
		getdatadDialog.show();
	
	}

	/**
	 * dismiss getdatadDialog
	 */
	protected void dismissGetdatadDialog() {
		if (getdatadDialog != null && getdatadDialog.isShowing()) {
			getdatadDialog.dismiss();					
		}
	}
	
	/**
	 *   The x axis always covers the whole month, so the data is padded with empty beans:
	 *   1. before the first returned day when it is later than day 1
	 *   2. after the last returned day up to the last day of the month
	 */
	private void rebuildData(List<LineChartBean> data ,int max ,LineChartView chartView, String unit ){
		// Example for a 30-day month with 5 entries starting at date 3: two empty beans go in
		// front (7 entries), then 23 go at the end (30 entries). Gaps between returned days are
		// not filled.
		if (data != null) {

			// last day of the current month
			int maxDay = getCurrentMonthLastDay();
			List<Integer> yList = new ArrayList<Integer>();
			for (int i = 1; i <= maxDay; i++) {
				yList.add(i);
			}
			
			// Inserting date-1 empty beans at index 0 moves the first returned value to index
			// date-1, its day's slot on the axis.
			int backFirstDay = data.get(0).getDate();
				if(backFirstDay > 1){									
					for(int i=0; i<backFirstDay-1; i++){
						data.add(0, new LineChartBean());	
					}				
				}
						
			// Pads only when the list is short; a list already at maxDay or longer is passed on
			// unchanged.
			if(data.size() < maxDay){
				int num = maxDay-data.size();
				for(int i=0; i<num; i++){
					data.add(new LineChartBean());
				}
			}
			chartView.setData(data, yList , 400,unit);
		}
	}
	/**
	 *get current month last day 
	 */
	public int getCurrentMonthLastDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        // roll changes only the day field and wraps within the month, so stepping back from day 1
        // lands on the last day, for example 28 in a non-leap February.
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }
}
