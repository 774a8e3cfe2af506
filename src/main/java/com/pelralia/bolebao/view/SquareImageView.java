/*
 * ImageView that measures itself as a square from its width spec and can draw a stroked outline as
 * an indicator. init sets up the paint for all three constructors, and the two setters change what
 * the next draw uses.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView{
	
	private Paint mPaint;
	private int mIndicatorColor;
	private boolean mDrawIndicator;

	public SquareImageView(Context context) {
		super(context);
		init();
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mPaint = new Paint();
		// The rectangle lies on the view's edges, so about half of this 5-pixel stroke falls
		// outside the bounds and is clipped.
		mPaint.setStrokeWidth(5);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mIndicatorColor = getResources().getColor(android.R.color.holo_red_dark);
		mDrawIndicator = false;
	}
	
	/**
	 * Neither setter calls invalidate, so a change shows only at the next redraw.
	 */
	public void setDrawIndicator(boolean draw) {
		mDrawIndicator = draw;
	}
	
	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec makes the height follow the width; for
		// example, an exact 120px width gives a 120px height.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mDrawIndicator){
			mPaint.setColor(mIndicatorColor);
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
	}

}
