package com.pelralia.bolebao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 5 颗星的评分条（平台 RatingBar）：点按或滑到第 n 颗星即评 n 分，并通知 OnRatingListener（bindObject 为本 View 的 tag）
 */
public class RatingBarView extends android.widget.RatingBar {

	public interface OnRatingListener {
		void onRating(Object bindObject, int ratingScore);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumStars(5);
		setStepSize(1);
	}

	public void setOnRatingListener(final OnRatingListener onRatingListener) {
		setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(android.widget.RatingBar ratingBar, float rating, boolean fromUser) {
				onRatingListener.onRating(getTag(), (int) rating);
			}
		});
	}
}
