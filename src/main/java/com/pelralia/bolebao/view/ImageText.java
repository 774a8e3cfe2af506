/*
 * Draws an optional line of text centred over whatever image the ImageView shows, using a paint
 * styled from the ImageText XML attributes. setText and setTextSize update the state and trigger a
 * redraw.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelralia.bolebao.R;

public class ImageText extends ImageView {

    private TextPaint textPaint;

    private int textColor;
    private float textSize;
    private String text;

    public ImageText(Context context) {
        super(context);
        init(null);
    }

    public ImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Without XML attributes, the paint keeps its default colour and size, and text stays null, so
     * nothing is drawn until setText.
     */
    private void init(AttributeSet attrs) {
        textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.density = getContext().getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray attr = getContext().obtainStyledAttributes(attrs, R.styleable.ImageText);
            // Styleable index 1 is read as the colour (green by default), index 0 as the size in
            // pixels (16 by default), and index 2 as the text.
            textColor = attr.getColor(1, Color.GREEN);
            textSize = attr.getDimensionPixelSize(0, 16);
            text = attr.getString(2);
            attr.recycle();

            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextSize(float size) {
        textSize = size;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            float textWidth = textPaint.measureText(text);
            // ascent is negative, so this sum is a signed offset around the baseline. For example,
            // ascent -30 and descent 8 give -22.
            float textHeight = textPaint.ascent() + textPaint.descent();
            float x = getMeasuredWidth() / 2 - textWidth / 2;
            // Centres the text both ways: with height 100 and a sum of -22, the baseline sits at
            // 50 + 11 = 61. The width half uses integer division, so a width of 101 gives 50.
            float y = getMeasuredHeight() / 2 - textHeight / 2;
            canvas.drawText(text, x, y, textPaint);
        }
    }
}
