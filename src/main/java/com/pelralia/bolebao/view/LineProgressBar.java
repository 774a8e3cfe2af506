/*
 * Horizontal pill-shaped progress bar: a full rounded track in the background color, with a
 * rounded fill in the progress color whose right end sits at progress times the content width.
 * onDraw rebuilds both shapes each frame from padding and size, reusing Path and RectF objects.
 * setProgress, setProgressColor and state restore only change fields and redraw. Progress survives
 * view recreation through SavedState.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.pelralia.bolebao.R;

public class LineProgressBar extends View {

    /**
     * Minimum content size in pixels, added to padding in onMeasure.
     */
    private static final int MIN_WIDTH = 50;
    private static final int MIN_HEIGHT = 5;

    // attrs
    private float progress; //进度百分比
    private int bkgColor; //背景色
    private int progressColor; //进度颜色

    // paint
    private Paint paint;

    // temp
    private RectF temp;
    private Path bkgPath;
    private Path progressPath;

    public LineProgressBar(Context context) {
        this(context, null);
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        temp = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);

        // 读取自定义属性
        TypedArray custom = context.obtainStyledAttributes(attrs, R.styleable.LineProgressBar);
        // Attribute indices follow the styleable order: 0 background color, 1 progress, 2 progress
        // color.
        progress = custom.getFloat(1, 0.6f);
        progressColor = custom.getColor(2,
                context.getResources().getColor(R.color.colorBlue));
        bkgColor = custom.getColor(0,
                context.getResources().getColor(R.color.colorWhite));

        custom.recycle();

        // 创建路径
        bkgPath = new Path();
        progressPath = new Path();
    }

    public void setProgress(float progress) {
        // Values above 1 become 1, so the fill never passes the right edge.
        this.progress = progress > 1 ? 1 : progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        if (color != progressColor) {
            progressColor = color;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the content height, so both ends are semicircles; a 10 px tall bar gives radius 5.
        float radius = (bottom - top) / 2;

        // background
        bkgPath.reset();
        // Starts at the bottom of the left cap and sweeps 180° from 90° (bottom) through the left
        // side to the top. It then runs along the top, sweeps the right cap downward, and closes
        // along the bottom.
        bkgPath.moveTo(left + radius, bottom);
        temp.set(left, top, left + 2 * radius, bottom);
        bkgPath.addArc(temp, 90, 180);
        bkgPath.lineTo(right - radius, top);
        temp.set(right - 2 * radius, top, right, bottom);
        bkgPath.addArc(temp, 270, 180);
        bkgPath.lineTo(left + radius, bottom);

        paint.setColor(bkgColor);
        canvas.drawPath(bkgPath, paint);

        // progress
        float progressX;
        progressX = left + (right - left) * progress;
        // When the fill is no longer than one diameter, a pill's two caps would overlap. Instead,
        // the left-cap circle is clipped by an equal circle whose right edge is at progressX,
        // giving a lens that grows from the left. Example: 200 px wide, radius 5, progress 0.03 →
        // fill 6 px ≤ 10, so this branch runs.
        if (Float.compare(progressX - left, 2 * radius) <= 0) {
            // draw half circle
            progressPath.reset();
            progressPath.addCircle(progressX - radius, (top + bottom) / 2f,
                    radius, Path.Direction.CCW);
            canvas.clipPath(progressPath);

            paint.setColor(progressColor);
            canvas.drawCircle(left + radius, (top + bottom) / 2f, radius, paint);
        } else {
            progressPath.reset();
            // Same outline as the track, but the right cap ends at progressX; progress 0.5 on 200
            // px puts that edge 100 px from left.
            progressPath.moveTo(left + radius, bottom);
            temp.set(left, top, left + 2 * radius, bottom);
            progressPath.addArc(temp, 90, 180);

            progressPath.lineTo(progressX - radius, top);
            temp.set(progressX - 2 * radius, top, progressX, bottom);
            progressPath.addArc(temp, 270, 180);
            progressPath.lineTo(left + radius, bottom);

            paint.setColor(progressColor);
            canvas.drawPath(progressPath, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired size is padding plus the minimum; resolveSizeAndState takes an exact spec as
        // given and caps the desired size at an at-most bound.
        int w = getPaddingLeft() + getPaddingRight() + MIN_WIDTH;
        int h = getPaddingTop() + getPaddingBottom() + MIN_HEIGHT;

        w = resolveSizeAndState(w, widthMeasureSpec, 0);
        h = resolveSizeAndState(h, heightMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // Only progress is saved; colors are read again from attributes when the view is
        // recreated.
        savedState.value = progress;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState this view produced, or the cast throws.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.value);
        requestLayout();
    }

    /**
     * Carries the progress fraction in the Parcel after the superclass state.
     */
    static class SavedState extends BaseSavedState {

        float value;

        /**
         * Constructor called from {@link View#onSaveInstanceState()}
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            // Read after super, matching the order writeToParcel writes, so the values line up.
            value = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(value);
        }

        @Override
        public String toString() {
            return "ShiftView.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + value + "}";
        }

        /**
         * Creator the framework uses to rebuild this state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR
                = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
