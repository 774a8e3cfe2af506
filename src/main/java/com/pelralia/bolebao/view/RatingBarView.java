/*
 * Turns the star bar's change callback into a listener that receives this view's tag and the
 * rating as a whole number.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 5 颗星的评分条（即本包的 RatingBar）：点按或滑到第 n 颗星即评 n 分，并通知 OnRatingListener（bindObject 为本 View 的 tag）
 */
public class RatingBarView extends RatingBar {

	public interface OnRatingListener {
		void onRating(Object bindObject, int ratingScore);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRatingListener(final OnRatingListener onRatingListener) {
		setOnRatingChangeListener(new OnRatingChangeListener() {
			@Override
			public void onRatingChange(float ratingCount) {
				// With a step size of 1 the cast does not change the star count. The tag is read
				// on each change, so it can be set after the listener.
				onRatingListener.onRating(getTag(), (int) ratingCount);
			}
		});
	}
}
