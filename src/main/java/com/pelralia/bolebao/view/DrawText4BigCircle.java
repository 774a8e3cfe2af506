/*
 * Draws a background drawable scaled to the view's width and, over it, one of two string resources
 * in white, centered horizontally, chosen by a flag. The drawable and its aspect come from styled
 * attributes read in the two-argument constructor; onLayout sizes paint and drawable, and setFlag
 * switches the text and redraws.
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

public class DrawText4BigCircle extends View {
	private int BackgroundDrawableWidth=0;
	private int BackgroundDrawableHeight=0;
	private int mRadius;
	private boolean flag=false;
	private Context context;
	private Drawable mBackgroundDrawable;
	Paint mPaint = new Paint();

	int[] mColors = { 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
 public DrawText4BigCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.draw_text, 0, 0);
			try {
				mBackgroundDrawable = typedArray.getDrawable(R.styleable.draw_text_backgroundDrawable);
				// Width defaults to 100 and height defaults to the width, so without both
				// attributes the drawable is drawn square.
				BackgroundDrawableWidth=typedArray.getInt(R.styleable.draw_text_backgroundDrawableWidth, 100);
				BackgroundDrawableHeight=typedArray.getInt(R.styleable.draw_text_backgroundDrawableHeight, BackgroundDrawableWidth);
			} finally {
				typedArray.recycle();
			}
			
	} 
	public DrawText4BigCircle(Context context) {
		super(context);
	}
	public DrawText4BigCircle(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(context.getResources().getDimension(R.dimen.text_big));
	
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRadius = (right - left) / 2;
		int backWidth = this.getWidth();
		// Keeps the attributes' aspect at the current width: 100 by 80 on a 300 px wide view gives
		// height 240.
		int backheight=this.BackgroundDrawableHeight*backWidth/this.BackgroundDrawableWidth;
				
		mBackgroundDrawable.setBounds(0, 0, backWidth, backheight);
	}

	protected void onDraw(Canvas canvas) {
		mBackgroundDrawable.draw(canvas);
		// Text is centered on x = radius with its baseline about a quarter of the width from the
		// top.
		if(flag){
			canvas.drawText(context.getResources().getString(R.string.tap_water), mRadius, mRadius/2, mPaint);
		}else{
			canvas.drawText(context.getResources().getString(R.string.drink_water), mRadius, mRadius/2, mPaint);
		}
		canvas.save();
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
		this.invalidate();
	}

}
