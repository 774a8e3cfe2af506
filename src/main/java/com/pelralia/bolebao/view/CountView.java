/*
 * TextView that counts from one integer to another over three seconds, slowing toward the end.
 */
package com.pelralia.bolebao.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class CountView extends TextView {
	
	int duration = 3000; //set the duration of anim is 3s
    int number;
    
    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void showNumberWithAnimation(int num, int number) {
   
        // ObjectAnimator drives the "number" property by calling setNumber with each interpolated
        // value, so that setter updates the text; num is the start, number the end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this, "number", num, number);
        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }
    
    public int getNumber() {
    	return number;
    }

    public void setNumber(int number) {
    	this.number = number;
    	setText(String.format(number + ""));
    }
}
