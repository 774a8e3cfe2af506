package com.pelralia.bolebao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A row of five whole stars, on the platform RatingBar. setStar/getStarCount are the star count;
 * every change of rating, by touch or by setStar, reaches the OnRatingChangeListener.
 */
public class RatingBar extends android.widget.RatingBar {

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1);
    }

    public void setStar(float star) {
        setRating(star);
    }

    public float getStarCount() {
        return getRating();
    }

    public void setOnRatingChangeListener(final OnRatingChangeListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(android.widget.RatingBar ratingBar, float rating, boolean fromUser) {
                listener.onRatingChange(rating);
            }
        });
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }
}
