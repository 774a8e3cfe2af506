/*
 * Draws a bordered horizontal bar filled in proportion to a value from 0 to 100, with border and
 * fill colored by the band the value falls in. setValue stores the value and requests a redraw;
 * onDraw picks the color and sizes the fill on each pass.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomProgressBar extends View {
	
	private static final int DEFAULT_VALUE = 0;
	/**
	 * Static, so each new instance's initView overwrites them for all instances with 6 dp and 2 dp
	 * in pixels.
	 */
	private static float DEFAULT_LINE_WIDTH = 3;
	private static float DEFAULT_LINT_RECT_PADDING = 0.6f;
	private final static int THRESHOLDS[] = {0,10,30,100};
	private final static int COLORS[] = {0xFFE8350C,0xFFFBBB05,0xFF20DBC3};
	
	private Paint linePaint = null;
	private Paint rectPaint = null;
	
	private int currentValue = 0; // Current progress bar value
	
	public CustomProgressBar(Context context) {
		super(context);
		initView(context);
	}
	
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public CustomProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private int dp2px(Context context,int dip){
		float scale = context.getResources().getDisplayMetrics().density;
		// Scales dp by display density and rounds: 6 dp at density 2.0 gives 12 px.
		return (int)Math.round(dip * scale);
	}
	
	private void initView(Context context){
		DEFAULT_LINE_WIDTH = dp2px(context, 6);
		DEFAULT_LINT_RECT_PADDING = dp2px(context, 2);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(DEFAULT_LINE_WIDTH);
		
		int color = getColorByValue(DEFAULT_VALUE);
		linePaint.setColor(color);  
		
		rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setColor(color);
	}
	
	private int getColorByValue(int value){
		// Bands are inclusive and checked in order, so 10 gets the first color, 11–30 the second
		// and 31–100 the third; values outside 0–100 give 0.
		for(int i=0; i<THRESHOLDS.length-1; i++){
			if(value >= THRESHOLDS[i] &&
			   value <= THRESHOLDS[i+1])
			{
				return COLORS[i];
			}
		}
		return 0;
	}
	
	public boolean setValue(int value){
		boolean ret = false;
		// Values outside 0–100 return false and leave the current value unchanged.
		if(value >= THRESHOLDS[0] &&
		   value <= THRESHOLDS[THRESHOLDS.length-1])
		{
			currentValue = value;
			invalidate();
			ret = true;
		}
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();

		int color = getColorByValue(currentValue);
		linePaint.setColor(color);  
		rectPaint.setColor(color);

		// draw border  
		canvas.drawLine(0, 0, canvasWidth,0, linePaint);
		canvas.drawLine(canvasWidth,0, canvasWidth, canvasHeight, linePaint);
		canvas.drawLine(0, 0, 0, canvasHeight, linePaint);
		canvas.drawLine(0, canvasHeight, canvasWidth, canvasHeight, linePaint);
		
		// Value 50 on a 300 px wide view gives ratio 0.5, so the fill's right edge is 150 px minus
		// twice the padding.
		final float ratio = ((float) currentValue / (float) THRESHOLDS[THRESHOLDS.length-1]);
		// Filled rect
		canvas.drawRect(
				DEFAULT_LINE_WIDTH/2+DEFAULT_LINT_RECT_PADDING, 
				DEFAULT_LINE_WIDTH/2+DEFAULT_LINT_RECT_PADDING, 
				(canvasWidth*ratio)-(DEFAULT_LINT_RECT_PADDING*2), 
				canvasHeight-(DEFAULT_LINE_WIDTH/2)-DEFAULT_LINT_RECT_PADDING, 
				rectPaint);
	}
}
