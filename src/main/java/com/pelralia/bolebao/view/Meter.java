/*
 * Gauge view that draws a background image sized to the view width, an optional value with a "W"
 * caption under the centre, and a pointer image rotated about the centre. The drawables and the
 * background's aspect ratio come from MeterLayout attributes. onLayout sizes them before onDraw
 * uses them, and setDegree turns a value into the pointer angle.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelralia.bolebao.R;
import com.pelralia.droid.utils.StringUtil;

public class Meter extends View {
	private Drawable mBackgroundDrawable = null;
	private Drawable mPointerDrawable = null;

	private int pointerHeight;
	private int pointerWidth;
	private int mRadius = 0;
	private int centerX = 0;
	private int centerY = 0;

	private  float mEndDegree = 0.0f;
	private  int mScale = 0;
	private  int BackgroundDrawableWidth  = 0;
	private  int BackgroundDrawableHeight = 0;
	
	private  int correction = 0;
	
	private  Paint paint = new Paint();
	private  Paint wPaint = new Paint();
	
	private String value;
	
	public Meter(Context context) {
		this(context, null);
	}

	public Meter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Indexes 0 and 1 are the background and pointer drawables, which must be given because
		// onLayout and onDraw use them directly. Indexes 2 and 3 are the background's width and
		// height ratio, each defaulting to 100.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MeterLayout, 0, 0);
		try {
		   mBackgroundDrawable = ta.getDrawable(0);
		   mPointerDrawable = ta.getDrawable(1);
		   BackgroundDrawableWidth = ta.getInt(2, 100);
		   BackgroundDrawableHeight = ta.getInt(3, 100);
		   mScale = ta.getInt(4, 40);
		} finally {
		   ta.recycle();
		}
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		paint.setColor(Color.BLUE);
		wPaint.setColor(Color.BLACK);
		paint.setTextSize(40f);
		paint.setTextAlign(Paint.Align.CENTER);
		wPaint.setTextSize(45f);
		wPaint.setTextAlign(Paint.Align.CENTER);
		
		//Resize the background and pointer pictures to fit the View
		mRadius = (right - left)/2;  //center
		centerX = mRadius;
		centerY = mRadius;
		int w = getWidth();
		// Keeps the declared aspect ratio: a ratio of 100x60 at width 500 gives height 300.
		int h = BackgroundDrawableHeight*w/BackgroundDrawableWidth;
		mBackgroundDrawable.setBounds(0, 0, w, h);
		
		
		pointerWidth = mPointerDrawable.getIntrinsicWidth();
		pointerHeight = mPointerDrawable.getIntrinsicHeight();
	
		
		// Places the pointer so that the spot 4/5 across and 3/10 down the image sits on (mRadius,
		// mRadius), the pivot used by rotate in onDraw.
		mPointerDrawable.setBounds(mRadius -pointerWidth*4/5, mRadius -pointerHeight*3/10 ,
				mRadius +pointerWidth/5, mRadius +pointerHeight*7/10);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//Draw the gauge background
		mBackgroundDrawable.draw(canvas);

		// The value is drawn one pointer height below the centre, with the W caption a fifth of
		// the pointer width lower. setScale does not redraw by itself; the text appears on the
		// next invalidate, such as the one in setDegree.
		if (!StringUtil.isEmpty(value)) {
			canvas.drawText(value +"", mRadius, mRadius+pointerHeight, paint);
			canvas.drawText("W", mRadius,
                    mRadius+pointerHeight+pointerWidth*2/10, wPaint);
        }

		canvas.save();
		canvas.rotate(40f + mEndDegree, mRadius, mRadius);
		mPointerDrawable.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Set the needle position on the gauge
	 * @param num - the value to show; negative values count as 0
	 */
	public void setDegree(int num) {
		// Uses 0.4 degree per unit, so num 100 turns 40 degrees past the base 40 used in onDraw,
		// 80 degrees in all. A negative num acts as 0.
		mEndDegree = (float) (0.4*(num<0?0:num));
		invalidate();
	}
	
	public void setScale(String num){
		value = num;
	}
}
