package com.pelralia.bolebao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 5 颗星的评分条：点按或滑到第 n 颗星即评 n 分，并通知 OnRatingListener（bindObject 为本 View 的 tag）
 */
public class RatingBarView extends View {

	private static final int STAR_COUNT = 5;

	public interface OnRatingListener {
		void onRating(Object bindObject, int ratingScore);
	}

	private OnRatingListener onRatingListener;
	private int starCount;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path star = new Path();

	public RatingBarView(Context context) {
		this(context, null);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnRatingListener(OnRatingListener onRatingListener) {
		this.onRatingListener = onRatingListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (32 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			int count = (int) (event.getX() / getWidth() * STAR_COUNT) + 1;
			count = Math.max(1, Math.min(STAR_COUNT, count));
			if (count != starCount) {
				starCount = count;
				invalidate();
				if (onRatingListener != null) {
					onRatingListener.onRating(getTag(), starCount);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) STAR_COUNT;
		float r = Math.min(cell, getHeight()) * 0.45f;
		for (int i = 0; i < STAR_COUNT; i++) {
			float cx = cell * i + cell / 2, cy = getHeight() / 2f;
			star.reset();
			for (int k = 0; k < 10; k++) {
				double a = Math.PI / 5 * k - Math.PI / 2;
				float rr = k % 2 == 0 ? r : r * 0.4f;
				float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
				if (k == 0) {
					star.moveTo(x, y);
				} else {
					star.lineTo(x, y);
				}
			}
			star.close();
			paint.setColor(i < starCount ? Color.rgb(0xFF, 0xB4, 0x00) : Color.LTGRAY);
			canvas.drawPath(star, paint);
		}
	}
}
