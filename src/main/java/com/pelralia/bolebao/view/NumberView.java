/*
 * TextView that shows an int and can animate it to a target. ObjectAnimator drives the property
 * named "number" by calling setNumber through reflection, so every frame updates both the field
 * and the text. Given one target value, the animator starts from getNumber(), the last number set.
 */
package com.pelralia.bolebao.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

public class NumberView extends TextView{

    /**
     * Default duration of 3000 ms.
     */
    private static final int DEFAULT_ANIM_DURATION = (int) 3e3;

    private int number = 0;

    public NumberView(Context context) {
        super(context);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 动态显示从当前值到最终值的变化
     * @param finalNumber 最终值
     * @param duration 动画持续时间
     */
    public void setNumberWithAnim(int finalNumber, int duration) {
        // Counts toward finalNumber over duration milliseconds, slowing near the end.
        ObjectAnimator mAnimator = ObjectAnimator.ofInt(this, "number", finalNumber);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.start();
    }

    public void setNumberWithAnim(int finalNumber) {
        ObjectAnimator mAnimator = ObjectAnimator.ofInt(this, "number", finalNumber);
        mAnimator.setDuration(DEFAULT_ANIM_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.start();
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
        setText(String.valueOf(number));
    }

    /**
     * Shows "-" without changing number, so a later animation still starts from the last number
     * set.
     */
    public void setNull() {
        setText("-");
    }
}
