package com.pelralia.bolebao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The filter bar of the device screen: a LineProgressBar fed with a percentage (0-100) instead of
 * a fraction.
 */
public class mProgressBar extends LineProgressBar {

    public mProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setProgress(float percent) {
        super.setProgress(percent / 100f);
    }
}
