/*
 * Shows a month of daily TDS readings for running water and drinking water, plus daily health
 * scores, as three horizontally scrolling line graphs for one device serial code. onCreate
 * requests the current month through GetChartDataTask on a worker thread and shows a progress
 * dialog. The task reports back through handler, which dismisses the dialog and passes the JSON to
 * parseData. parseData rebuilds three day-keyed maps, writes averages and scale labels, and calls
 * getLineView to lay out 31 points from the month's first day. Tapping a chart's date label stores
 * which chart in showwhich, opens a month picker, and on confirm refetches that month so only that
 * chart is redrawn.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.engine.GetChartDataTask;
import com.pelralia.bolebao.storage.PreferenceStorage;
import com.pelralia.bolebao.utils.DensityUtils;
import com.pelralia.bolebao.view.Line;
import com.pelralia.bolebao.view.LineGraph;
import com.pelralia.bolebao.view.LinePoint;
import com.pelralia.droid.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes in msg.what that handler switches on; any other code is ignored.
	 */
	public static final int GETDATA_SUCCESS = 0x1002;
	public static final int NET_ERROR = 0x1001;
	public static final int GETDATA_FAIL = 0x1003;
	private static final String TAG = ChartActivity.class.getSimpleName();
	private LineGraph runningView,drinkTdsView,integrateView;
	private TextView tv_left,tv_left2,tv_left3,todayRunningTv,drinkingDateTv,todayDrinkingTv,aveDrinkingTv,integrateDateTv,todayIntegrateTv,aveIntegrateTv,aveRunningTv,runningDateTv;
	private HorizontalScrollView lc_running_water_container,lc_health_container,lc_drinking_water_container;// 横向滚动容器
	/**
	 * Days of month in response order; getLineView plots a day only if it appears here.
	 */
	private ArrayList<Integer> mMonthListKey;
	/**
	 * Day of month mapped to running TDS, drinking TDS and health score; all three are rebuilt on
	 * every parseData call, even when only one chart is redrawn.
	 */
	private HashMap<Integer, Integer> mRunMap,mDrinkMap,healthMap;
	private int average,runningtds,drinktds;
	private String sncode;
	private ProgressDialog getdatadDialog;
	private Resources res;
	private DatePicker datePicker;
	/**
	 * 0 means the initial load of all three charts at the current month; 1, 2 and 3 select the
	 * running, drinking or health chart that the picked month applies to. It is read again when
	 * the response arrives.
	 */
	int showwhich=0;
	/**
	 * English month abbreviation shown in non-Chinese date labels, indexed by the zero-based
	 * month.
	 */
	private String yuefen;
	
	/**
	 * Captured once when the activity is built: y and m give the year and 1-based month first
	 * requested, and day is the day used to find today's health score.
	 */
	Calendar c = Calendar.getInstance();
	int y = c.get(Calendar.YEAR);
	int m = c.get(Calendar.MONTH)+1;
	int day = c.get(Calendar.DATE);
	
	private PreferenceStorage ps;
	private boolean isZH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		res = getResources();
		Intent intent = getIntent();
		sncode = intent.getStringExtra("sncode");
		// Fallback values when the caller omits the extras; average arrives as a float and is
		// truncated.
		average = (int) intent.getFloatExtra("average", 125);
		drinktds = intent.getIntExtra("drinktds", 25);
		runningtds = intent.getIntExtra("runningtds", 125);
		// Fetching before initview is safe because handler runs on the main thread, so the reply
		// is handled only after onCreate returns and the views exist.
		getdata(y+"-"+m);
		// m is 1-based, so m-1 indexes monthDate.
		yuefen=monthDate[m-1];
		initview();
	}

	@Override
	protected void onDestroy() {
		dismissGetdatadDialog();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on each resume; initview already set it during onCreate, before the first
		// resume.
		if(isChinese()){
			isZH = true;
		}else{ 
			isZH = false;
		}
	}
//请求网络数据
private void getdata(String time) {
	// The task gets handler and reports through it; the dialog is shown straight after the thread
	// starts.
	GetChartDataTask dTask = new GetChartDataTask(this,handler,sncode,time);
	new Thread(dTask).start();
	showGetdatadDialog(showwhich);
}

	private void initview() {
		ps=new PreferenceStorage(this);
		
		if(isChinese()){
			isZH = true;
		}else{
			isZH = false;
		}
		
		runningView=(LineGraph) findViewById(R.id.lg_running_water);
		tv_left=(TextView)findViewById(R.id.tv_left);
		todayRunningTv=(TextView)findViewById(R.id.tv_running_today);
		aveRunningTv=(TextView)findViewById(R.id.tv_running_average);
		runningDateTv=(TextView)findViewById(R.id.tv_running_date);
		// Chinese locales show year-month with an unpadded month number; others show the month
		// abbreviation then the year.
		if(isZH){
			runningDateTv.setText(y+"-"+m);
		}else{
			runningDateTv.setText(yuefen+" "+y);
		}
		runningDateTv.setOnClickListener(this);
		
		drinkTdsView=(LineGraph) findViewById(R.id.lc_drinking_water);
		todayDrinkingTv=(TextView)findViewById(R.id.tv_drinking_today);
		aveDrinkingTv=(TextView)findViewById(R.id.tv_drinking_average);
		drinkingDateTv=(TextView)findViewById(R.id.tv_drinking_date);
		tv_left2=(TextView)findViewById(R.id.tv_left2);
		
		if(isZH){
			drinkingDateTv.setText(y+"-"+m);
		}else{
			drinkingDateTv.setText(yuefen+" "+y);
		}
		drinkingDateTv.setOnClickListener(this);
		
		integrateView=(LineGraph) findViewById(R.id.lc_integrate);
		integrateDateTv=(TextView)findViewById(R.id.tv_integrate_date);
		todayIntegrateTv=(TextView)findViewById(R.id.tv_integrate_today);
		aveIntegrateTv=(TextView)findViewById(R.id.tv_integrate_average);
		tv_left3=(TextView)findViewById(R.id.tv_left3);
		
		if(isZH){
			integrateDateTv.setText(y+"-"+m);
		}else{
			integrateDateTv.setText(yuefen+" "+y);
		}
		integrateDateTv.setOnClickListener(this);
		
		// Initial values come from the intent extras and are overwritten with monthly averages
		// once parseData runs.
		todayRunningTv.setText(runningtds+"ppm");
		aveRunningTv.setText(res.getString(R.string.dayly_0ppm)+average+"ppm");//日均值
		todayDrinkingTv.setText(drinktds+"ppm");
		// The drinking average starts as today's drinking TDS, since no separate average extra is
		// read.
		aveDrinkingTv.setText(res.getString(R.string.dayly_0ppm)+drinktds+"ppm");
		
		// The total score comes from preference storage, not from the fetched data.
		aveIntegrateTv.setText(res.getString(R.string.sum_score)+": "+ps.getUserScore());
		lc_running_water_container=(HorizontalScrollView) findViewById(R.id.lc_running_water_container);
		lc_health_container=(HorizontalScrollView) findViewById(R.id.lc_health_container);
		lc_drinking_water_container=(HorizontalScrollView) findViewById(R.id.lc_drinking_water_container);
		
	}
	//点击事件
	public void goBack(View v) {
		finish();
	}
	
	/**
	 * Created on the main thread, so the worker's messages are handled on the UI thread where
	 * views may be changed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(ChartActivity.this, res.getString(R.string.tip_connect_server_fail), Toast.LENGTH_SHORT).show();
				dismissGetdatadDialog();
				break;
			case GETDATA_SUCCESS:
				dismissGetdatadDialog();
				String datajson = (String) msg.obj;
				// An empty payload only dismisses the dialog; the charts keep their previous
				// content.
				if(!StringUtil.isEmpty(datajson)){
					// showwhich is read now, so it decides which charts are redrawn.
					parseData(datajson,showwhich);
				}
				break;
			case GETDATA_FAIL:
				dismissGetdatadDialog();
				Toast.makeText(ChartActivity.this, res.getString(R.string.tip_getdata_fail), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Parses the response, whose data array holds one object per day with date, waterTDS,
	 * dWaterTDS and health. Missing fields read as 0 through optInt. who chooses the charts: 0
	 * redraws all three, 1, 2 or 3 only one. A JSONException is logged and leaves the views as
	 * they were.
	 */
	protected void parseData(String datajson,int who) {
		Log.i(TAG, "datajson--------------"+datajson);
		JSONObject root;
		try {
			root = new JSONObject(datajson);
			JSONArray jArray=root.optJSONArray("data");
			mMonthListKey=new ArrayList<Integer>();
			mRunMap=new HashMap<>();
			mDrinkMap=new HashMap<>();
			healthMap=new HashMap<>();
			// A missing data array yields empty maps, so each chart shows its zero-data defaults.
			for (int n = 0; jArray != null && n < jArray.length(); n++) {
				JSONObject jo=jArray.getJSONObject(n);
				int date=jo.optInt("date");
				int dWaterTDS=jo.optInt("dWaterTDS");
				int rwaterTDS=jo.optInt("waterTDS");
				int health=jo.optInt("health");
				mRunMap.put(date, rwaterTDS);
				mDrinkMap.put(date, dWaterTDS);
				healthMap.put(date, health);
				mMonthListKey.add(date);
			}
			// Zero readings are treated as no data: they are left out of the sum, the count and
			// the max.
			if (who==0||who==1) {
				//计算运行水均值
				int running=0;
				int sumrun=0;
				int max=0;
				for (Integer key : mRunMap.keySet()) {
					if (mRunMap.get(key)!=0) {
						sumrun+=mRunMap.get(key);
						running++;
						if (mRunMap.get(key)>max) {
							max=mRunMap.get(key);
						}
					}
				}
				if (running==0) {
					aveRunningTv.setText(res.getString(R.string.dayly_0ppm)+"0ppm");
					tv_left.setText("200ppm");
				} else {
					// Integer division truncates. Example: readings 10, 0 and 30 give sum 40 over
					// 2 days, average 20; max 30 halves to 15, which is not above 20, so the label
					// reads 20ppm.
					aveRunningTv.setText(res.getString(R.string.dayly_0ppm)+sumrun/running+"ppm");
					if (max/2>sumrun/running) {
						tv_left.setText((max/2)+"ppm");
					} else {
						tv_left.setText(sumrun/running+"ppm");
					}
				}
				getLineView(runningView, mMonthListKey, mRunMap, lc_running_water_container);
			}
			if (who==0||who==2) {
				int drinking=0;
				int sumdrink=0;
				int max=0;
				for (Integer key : mDrinkMap.keySet()) {
					if (mDrinkMap.get(key)!=0) {
						sumdrink+=mDrinkMap.get(key);
						drinking++;
						if (mDrinkMap.get(key)>max) {
							max=mDrinkMap.get(key);
						}
					}
				}
				// With no non-zero drinking readings, the average shows 0ppm and the label falls
				// back to 200ppm.
				if (drinking==0) {
					aveDrinkingTv.setText(res.getString(R.string.dayly_0ppm)+"0ppm");
					tv_left2.setText("200ppm");
				} else {
					aveDrinkingTv.setText(res.getString(R.string.dayly_0ppm)+sumdrink/drinking+"ppm");
					if (max/2>sumdrink/drinking) {
						tv_left2.setText((max/2)+"ppm");
					} else {
						tv_left2.setText(sumdrink/drinking+"ppm");
					}
				}
				getLineView(drinkTdsView, mMonthListKey, mDrinkMap, lc_drinking_water_container);
			}
			if (who==0||who==3) {
				int health=0;
				int sum=0;
				int max=0;
				for (Integer key : healthMap.keySet()) {
					// day is today's day-of-month at construction, matched against keys only when
					// the current month was requested.
					if (day==key && (who==0 || (year==y && monthOfYear+1==m))) {
						System.out.println("key:"+key+healthMap.get(day));	
						todayIntegrateTv.setText(healthMap.get(day)+"");
					}
					if (healthMap.get(key)!=0) {
						sum+=healthMap.get(key);
						if (healthMap.get(key)>max) {
							max=healthMap.get(key);
						}
						health++;
					}	
				}
				// Health uses the same non-zero averaging, but its fallback label is a score of
				// 25, not 200ppm.
				int dafaultscore=25;
				//没有月记录，就显示默认分数25
				if (health == 0) {
					tv_left3.setText(dafaultscore+res.getString(R.string.score));
				} else if(max/2>sum/health) {
					tv_left3.setText((max / 2) + res.getString(R.string.score));
				} else {
					tv_left3.setText((sum / health) + res.getString(R.string.score));
				}
				getLineView(integrateView, mMonthListKey, healthMap, lc_health_container);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call builds a new dialog and replaces the reference, so dismissGetdatadDialog acts only
	 * on the latest one.
	 */
	private void showGetdatadDialog(int who) {
		getdatadDialog=new ProgressDialog(this);
		getdatadDialog.setMessage(getResources().getString(R.string.tip_signup_wait));
		getdatadDialog.setCanceledOnTouchOutside(false);
		getdatadDialog.show();
	}
	protected void dismissGetdatadDialog() {
		if (getdatadDialog != null && getdatadDialog.isShowing()) {
			getdatadDialog.dismiss();
		}
	}
	/**
	 * 按当月每天的数据绘制折线图
	 */
	public void getLineView(LineGraph lineview,List<Integer> mMonthList,HashMap<Integer, Integer> mMap,HorizontalScrollView lc_container) {
		// Starts at day 1 of the current month, or of the picked year and zero-based month once
		// showwhich is set.
		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.DATE, 01);
		if (showwhich!=0) {
			cal.set(year, monthOfYear, 1);
		}
		int month=cal.get(Calendar.MONTH);
		// 增加线
		Line mRunChartLine = new Line();
		// Index of the point whose date is the 1st, which is passed to setSubValue.
		int subIndex = -1;
			// Always plots 31 points. After a shorter month ends, cal moves into the next month,
			// whose days fail the month check and get Y 0. For a 28-day month, index 28 is the
			// next month's 1st, so subIndex ends as 28; in a 31-day month it stays 0.
			for (int i = 0; i < 31; i++) {
			LinePoint p1 = new LinePoint();
			p1.setX(i);
				p1.setName(cal.get(Calendar.DATE)+"");
			// Checking the list before reading the map means mMap.get is only unboxed for days
			// present in the response.
			if (cal.get(Calendar.MONTH)==month && mMonthList.contains(cal.get(Calendar.DATE))) {
				Log.i(TAG, mMap.get(cal.get(Calendar.DATE))+"");
				p1.setY(mMap.get(cal.get(Calendar.DATE)));
			} else {
				p1.setY(0);
			}
			mRunChartLine.addPoint(p1);
			if(cal.get(Calendar.DATE)==1){
				subIndex =i;
			}
			cal.add(Calendar.DATE, 1);
		}
		ViewGroup.LayoutParams layoutParams = lineview.getLayoutParams();
		// Width is 32 slots of 36dp for the 31 points.
		layoutParams.width = DensityUtils.dp2px(this, 36)
				* 32;
		lineview.setLayoutParams(layoutParams);
		lineview.setSubValue(subIndex);
		lineview.setLineToFill(0);
		lineview.addLine(mRunChartLine);
		// The 20ms delay lets the width change take effect before the container scrolls back to
		// the left edge.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lc_container.scrollTo(0, 0);
			}
		}, 20);
	}
	/**           
	 * 获取当月最后一天          
	 */         
	public int getCurrentMonthLastDay(){
		Calendar a = Calendar.getInstance();
        a.set(Calendar.DATE, 1);//把日期设置为当月第一天
        a.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        int maxDate = a.get(Calendar.DATE);
		return maxDate;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_running_date:
			// showwhich is set before the picker opens so the later response redraws only this
			// chart.
			showwhich=1;
			showdatepick(showwhich);
			break;
		case R.id.tv_drinking_date:
			showwhich=2;
			showdatepick(showwhich);
			break;
		case R.id.tv_integrate_date:
			showwhich=3;
			showdatepick(showwhich);
			break;
		}
	}
	
	private void showdatepick(final int who) {
		// year, monthOfYear and dayOfMonth start from cal, which holds the construction time. That
		// moment is also the picker's maximum date, so no later month can be chosen.
		year = cal.get(Calendar.YEAR);
		monthOfYear = cal.get(Calendar.MONTH);
		dayOfMonth = cal.get(Calendar.DATE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.pro_dialog_time, null);
		builder.setView(view);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_datapicktitle);
		tv_title.setText(R.string.tip_select_date);
		datePicker = (DatePicker) view.findViewById(R.id.pro_datePicker);
		datePicker.setMaxDate(cal.getTimeInMillis());
		// Only the year and month are copied back to the activity; the listener's parameters
		// shadow the fields, hence the ChartActivity.this prefix.
		datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
					
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						ChartActivity.this.year = year;
						ChartActivity.this.monthOfYear = monthOfYear;
						ChartActivity.this.monthOfYear = monthOfYear;
					}
				});
		// Hides the day spinner by its child position in DatePicker's view tree: index 2 for
		// Chinese, index 1 otherwise.
		if (datePicker!=null) {
			//隐藏日
			if(isZH){
				((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			}else{
				((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			}
		}
		
		builder.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Updates only the tapped chart's label, then requests the picked month
						// with a 1-based, unpadded month number, in the same form onCreate uses.
						yuefen=monthDate[monthOfYear];
						if(who==1){
							if(isZH){
								runningDateTv.setText(year+"-"+(monthOfYear +1));
							}else{
								runningDateTv.setText(yuefen+" "+year);
							}
						} else if(who==2){
							if(isZH){
								drinkingDateTv.setText(year+"-"+(monthOfYear +1));
							}else{
								drinkingDateTv.setText(yuefen+" "+year);
							}
						} else if(who==3){
							if(isZH){
								integrateDateTv.setText(year+"-"+(monthOfYear +1));
							}else{
								integrateDateTv.setText(yuefen+" "+year);
							}
						}
						getdata(year+"-"+(monthOfYear +1));
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * Picked year and zero-based month, used by getLineView and the health today check.
	 */
	int year ;
	int monthOfYear ;
	int dayOfMonth ;
	Calendar cal = Calendar.getInstance();
	//取每月英文简写
	private String[] monthDate={"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
	/**
	 * True when the configured language code ends with zh.
	 */
	private boolean isChinese(){
	    Locale locale = getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
	    if (language.endsWith("zh"))
	        return true;
	    else
	        return false;
	}
}
