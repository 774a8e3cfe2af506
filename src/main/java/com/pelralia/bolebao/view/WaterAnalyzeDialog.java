/*
 * Bottom dialog that reports a mean value and a TDS reading, colours each with
 * DeviceActivity.waterColor and picks a good or bad quality note. Call the value and listener
 * setters before the dialog is first shown, because onCreate reads them once through initViews and
 * initListeners. The two action labels dismiss the dialog and pass the click to the caller's
 * listener, while the cancel image only dismisses.
 */
package com.pelralia.bolebao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.DeviceActivity;

public class WaterAnalyzeDialog extends Dialog{
	
	private TextView mTvAnalyzeNote, mTvMeanValue, mTvTDSValue, mTvTdsIs, mTvShowWater, mTvTds;
	private ImageView cancel;
	/**
	 * The mean is shown with one decimal place and is truncated to an int only for the colour
	 * lookup.
	 */
	private float mMeanValue;
	private int mTDSValue;
	private Context context;
	
	public WaterAnalyzeDialog(Context context) {
		super(context, R.style.AppDialog);
		this.context = context;
	}
	
	public void setMeanValue(float meanValue){
		mMeanValue = meanValue;
	}
	
	public void setTDSValue(int tdsValue){
		mTDSValue = tdsValue;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_water_analyze);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
		
        initViews();
        initListeners();
	}
	
	private void initViews() {
		mTvAnalyzeNote = (TextView)findViewById(R.id.analyze_note);
		mTvMeanValue = (TextView)findViewById(R.id.tds_mean_value);
		mTvTDSValue = (TextView)findViewById(R.id.tds_value);
		mTvTdsIs = (TextView)findViewById(R.id.tds_instruction);
		mTvShowWater = (TextView)findViewById(R.id.share_water);
		mTvTds = (TextView) findViewById(R.id.tds);
		cancel = (ImageView) findViewById(R.id.cancel);
		
		// For example, 87.46 displays as "87.5" and takes the colour for 87; the format follows
		// the default locale, so the decimal separator can be a comma.
		mTvMeanValue.setText(String.format("%.1f", mMeanValue));
		mTvMeanValue.setTextColor(DeviceActivity.waterColor((int)mMeanValue));
		mTvTDSValue.setText(String.valueOf(mTDSValue));
		// The string resource receives the formatted mean and the TDS value as its two format
		// arguments.
		mTvTds.setText(context.getString(R.string.current_area_tds_avervage_value_note1, 
				String.format("%.1f", mMeanValue),
				String.valueOf(mTDSValue)));
		mTvTDSValue.setTextColor(DeviceActivity.waterColor(mTDSValue));
		// A value from 0 to 150 inclusive selects the good note; a negative value or one above
		// 150, such as 151, selects the bad note.
		if(mTDSValue >= 0 && mTDSValue <= 150)
			mTvAnalyzeNote.setText(R.string.tds_good_quality_note);
		else
			mTvAnalyzeNote.setText(R.string.tds_bad_quality_note);
	}
	
	private void initListeners() {
		mTvTdsIs.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs before the caller's listener, so the listener acts while the dialog
				// is already closing.
				dismiss();
				mTdsListener.onClick(v);
			}
		});
		mTvShowWater.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mShowWaterListener.onClick(v);
			}
		});
		cancel.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v){
				dismiss();
			}
		});
	}
	
	private OnClickListener mTdsListener;
	public void setTdsListener(OnClickListener listener){
		mTdsListener = listener;
	}
	
	private OnClickListener mShowWaterListener;
	public void setShowWaterListener(OnClickListener listener){
		mShowWaterListener = listener;
	}
	
	/**
	 * The dialog's own click callback, separate from View.OnClickListener; it receives the label
	 * view that was tapped.
	 */
	public interface OnClickListener{
		public void onClick(View view);
	}

}
