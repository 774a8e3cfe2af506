/*
 * Draws a background drawable scaled to the view's width, a label chosen by a flag, and below it a
 * numeric reading set through setScale, both colored by the band the reading falls in. onLayout
 * sets up both paints and the drawable bounds; setFlag and setScale request a redraw.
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
import com.pelralia.bolebao.utils.DensityUtils;
import com.pelralia.droid.utils.StringUtil;

public class DrawText4SmallCirle extends View {
	private int BackgroundDrawableWidth=0;
	private int BackgroundDrawableHeight=0;
	private int mRadius;
	private boolean flag=false;
	private Context context;
	private Drawable mBackgroundDrawable;
	Paint mPaint = new Paint();
	Paint mPaint2 = new Paint();
	/**
	 * Reading kept as text; changeColor parses it as an int, so when non-empty it must hold an
	 * integer.
	 */
	String value="0";
 public DrawText4SmallCirle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.draw_text, 0, 0);
			try {
				mBackgroundDrawable = typedArray.getDrawable(R.styleable.draw_text_backgroundDrawable);
				BackgroundDrawableWidth=typedArray.getInt(R.styleable.draw_text_backgroundDrawableWidth, 100);
				BackgroundDrawableHeight=typedArray.getInt(R.styleable.draw_text_backgroundDrawableHeight, BackgroundDrawableWidth);
			} finally {
				typedArray.recycle();
			}
	} 
	public DrawText4SmallCirle(Context context) {
		super(context);
	}
	public DrawText4SmallCirle(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(context.getResources().getDimension(R.dimen.text_middle));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mRadius = (right - left) / 2;
		
		mPaint2.setColor(Color.parseColor("#20DBC3"));
		mPaint2.setTextSize(context.getResources().getDimension(R.dimen.text_tds));
		mPaint2.setTextAlign(Paint.Align.CENTER);
				
		int backWidth = this.getWidth();
		// Height keeps the attributes' aspect at the current width, e.g. 100 by 80 at 300 px gives
		// 240.
		int backheight=this.BackgroundDrawableHeight*backWidth/this.BackgroundDrawableWidth;
				
		mBackgroundDrawable.setBounds(0, 0, backWidth, backheight);
	}

	protected void onDraw(Canvas canvas) {
		mBackgroundDrawable.draw(canvas);
		// An empty reading leaves the label in its previous color, white from onLayout or the last
		// band color.
		if (!StringUtil.isEmpty(value)) {
			changeColor(mPaint);
		}
		if(flag){
			canvas.drawText(context.getResources().getString(R.string.tap_water), mRadius, mRadius/2+20, mPaint);
		}else{
			canvas.drawText(context.getResources().getString(R.string.drink_water), mRadius, mRadius/2+20, mPaint);
		}
		if (!StringUtil.isEmpty(value)) {
			changeColor(mPaint2);
			// The reading's baseline sits 15 dp below the center, under the label whose baseline
			// is 20 px below about a quarter of the width.
			canvas.drawText("" + value, mRadius, mRadius + DensityUtils.dp2px(getContext(), 15f), mPaint2);
		}
		canvas.save();
	}
	
	private void changeColor(Paint paint){
		// A non-numeric reading makes parseInt throw NumberFormatException inside onDraw.
		int col = Integer.parseInt(value);
		// Lower bounds are inclusive: 0–49, 50–149, 150–249 and 250–499 each get a color, while
		// 500 and above or negative values get the last; e.g. 120 falls in the second band.
		if (col >= 0 && col < 50) {
			paint.setColor(Color.parseColor("#0ab1ff"));
		} else if (col >= 50 && col < 150) {
			paint.setColor(Color.parseColor("#28c7bd"));
		} else if (col >= 150 && col < 250) {
			paint.setColor(Color.parseColor("#28c76f"));
		} else if (col >= 250 && col < 500) {
			paint.setColor(Color.parseColor("#f6b10c"));
		} else {
			paint.setColor(Color.parseColor("#e33800"));
		}
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
		this.invalidate();
	}
	
	public void setScale(String v){
		value = v;
        this.invalidate();
    }

}
