/*
 * Draws a 31-column day chart: labels 01–31 under the x-axis, one point per value joined by a
 * line, and a mid line at the level of the mean of the non-zero values. Values come in through
 * setValues or setData. convertValuesToPoints turns them into pixel PointVs, mPointVs caches them,
 * and onDraw paints them. onLayout rebuilds the cache because the y scale depends on measured
 * height. The scale comes from valueDensity and getMediumValue, which both read the stored
 * mValues, and searchPointV maps a touch back to a cached point.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.LineChartBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChartView extends View {

    /**
     * Used unless the parent gives an exact height.
     */
    private int mDefaultHeight = dp2px(100); //LineChartView默认高度
    private int mCoodTextColor;
    private int mCoodTextSize; //坐标轴字体大小
    /**
     * Height of the label strip below the x-axis; the plot area is the measured height minus this.
     */
    private int mCoodXHeight; //x轴高度
    private int mLineColor;
    private int mCoodLineColor; //坐标轴颜色

    private TextPaint mTextPaint;
    private Paint mLinePaint;
    private Paint mCoodLinePaint;
    private List<Integer> mValues;

    /**
     * Pixel positions, one per value, rebuilt in onLayout and setValues; null until one of those
     * runs.
     */
    private List<PointV> mPointVs; //折线上各点的坐标集合

    public LineChartView(Context context) {
        super(context);
        initData(null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(attrs);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(attrs);
    }

    private void initData(AttributeSet attrs) {
        //字体画笔
        mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.density = getContext().getResources().getDisplayMetrics().density;

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setStyle(Paint.Style.STROKE);

        //坐标轴画笔
        mCoodLinePaint = new Paint();
        mCoodLinePaint.setAntiAlias(true);
        mCoodLinePaint.setStrokeWidth(1);

        // With no attrs (the code-only constructor), the colors, text size and mCoodXHeight keep
        // their Java and Paint defaults, so the label strip has zero height.
        if (attrs != null) {
            //加载自定义属性
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LineChartView);
            mCoodTextColor = ta.getColor(1, Color.BLACK);
            mCoodTextSize = ta.getDimensionPixelSize(0, 16);
            mCoodLineColor = ta.getColor(3, Color.LTGRAY);
            mLineColor = ta.getColor(4, Color.parseColor("#168AEB"));
            mCoodXHeight = ta.getDimensionPixelSize(2, dp2px(24));
            ta.recycle();

            mTextPaint.setColor(mCoodTextColor);
            mTextPaint.setTextSize(mCoodTextSize);
            mCoodLinePaint.setColor(mCoodLineColor);
            mLinePaint.setColor(mLineColor);
        }
        // Starts with 31 zeros, so a chart laid out before any data has one point per day, all
        // resting on the x-axis.
        mValues = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            mValues.add(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Width ignores the width spec and is 31 columns plus half a column; with 72 px columns
        // this gives 2268 px.
        int wrapWidth = (int) (getXUnitSpacing() * 31.5);

        if (heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(wrapWidth, heightSize);
        } else {
            setMeasuredDimension(wrapWidth, mDefaultHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Points depend on the measured height, so they are recomputed after every layout.
        mPointVs = convertValuesToPoints(getValues());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        drawCoodinate(canvas);
        drawLine(canvas);
        canvas.restore();
    }

    /**
     * 画X、Y轴
     */
    private void drawCoodinate(Canvas canvas) {
        //最顶部横线
        canvas.drawLine(0, 1, getMeasuredWidth(), 1, mCoodLinePaint);
        //X轴横坐标
        canvas.drawLine(0, (getMeasuredHeight() - mCoodXHeight), getMeasuredWidth(), (getMeasuredHeight() - mCoodXHeight), mCoodLinePaint);
        //画中间值所在的线
        int level = (getMeasuredHeight() - mCoodXHeight) / 2;
        // Uses the series paint, which is STROKE here because drawLine sets STROKE again after its
        // filled dots; this y equals baseY in convertValuesToPoints, where the mean value lands.
        canvas.drawLine(0, (level), getMeasuredWidth(), level, mLinePaint);

        drawCoodText(canvas);//绘制坐标字体
    }

    /**
     * 绘制坐标文字
     */
    private void drawCoodText(Canvas canvas) {
        //Fontmetrics的所有值都依赖于TextPaint对象所设置的字体大小
        Paint.FontMetrics fontMetries = mTextPaint.getFontMetrics(); //获取FontMetrics对象
        //计算字体高度
        int textHeight = (int) (fontMetries.bottom - fontMetries.top);
        int textX = getXUnitSpacing() / 2;
        // The baseline sits 8dp + 1 px below the x-axis plus half the text height, which puts the
        // labels inside the strip under the axis.
        int textY = getMeasuredHeight() - mCoodXHeight + dp2px(8) + 1 + textHeight / 2;
        int baseStartX = textX;

        // Labels start half a column in and step one column, drawn from that x with a leading zero
        // for days 1–9: "01" starts at spacing/2 and "31" at 30.5 spacings.
        for (int i = 1; i <= 31; i++) {
            String centerText;
            if (i < 10) {
                centerText = "0" + i;
            } else {
                centerText = i + "";
            }
            canvas.drawText(centerText, baseStartX, textY, mTextPaint);
            textX += getXUnitSpacing();
            baseStartX = textX;
        }
    }

    private void drawLine(Canvas canvas) {
        List<PointV> pointVs = getPointVs();
        boolean isFirst = true;
        Path path = new Path();
        // Dots are filled, then the paint returns to STROKE for the connecting path and for the
        // next frame's mid line.
        mLinePaint.setStyle(Paint.Style.FILL);
        // Needs mPointVs filled by onLayout or setValues; the path moves to the first point and
        // draws a line to each later one.
        for (PointV point : pointVs) {
            if (isFirst) {
                isFirst = false;
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
            canvas.drawCircle(point.x, point.y, 4, mLinePaint); //画点
        }
        mLinePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mLinePaint);
    }

    /**
     * x steps one column per index from getFirstPointX. y is offset from the plot middle by the
     * value's distance from the mean, times valueDensity, so values above the mean sit higher, and
     * zeros are pinned to baseY*2, the x-axis. Example: plot 176 px, mean 20, density 4.4, value
     * 30 → y = 88 + (20 - 30) * 4.4 = 44. Mean and scale come from getValues(), not from values,
     * so the list must be stored first, as setValues does.
     */
    public List<PointV> convertValuesToPoints(List<Integer> values) {
        List<PointV> points = new ArrayList<>();
        float basex = getFirstPointX();
        int XUnitSpacing = getXUnitSpacing();
        float baseValue = getMediumValue(getValues());//中线对应的值
        float valueDensity = valueDensity();
        int baseY = (getMeasuredHeight() - mCoodXHeight) / 2;

        for (int i = 0; i < values.size(); i++) {
            PointV point = new PointV();
            point.value = values.get(i);
            point.x = i * XUnitSpacing + basex;
            if (values.get(i) == 0) {
                point.y = baseY * 2;
            } else {
                point.y = baseY + (baseValue - values.get(i)) * valueDensity;
            }
            points.add(point);
        }
        return points;
    }

    /**
     * Same mapping for one value with a 1-based day, so day 1 lands on getFirstPointX.
     */
    public PointV convertValueToPointV(int day, int value) {
        PointV point = new PointV();
        float basex = getFirstPointX();
        int XUnitSpacing = getXUnitSpacing();
        float baseValue = getMediumValue(getValues());//中线对应的值
        float valueDensity = valueDensity();
        point.value = value;
        point.x = basex + XUnitSpacing * (day - 1);
        int baseY = (getMeasuredHeight() - mCoodXHeight) / 2;
        point.y = value == 0 ? baseY * 2 : baseY + (baseValue - value) * valueDensity;
        return point;
    }

    /**
     * Pixels per value unit, chosen so that the larger distance of the max or the non-zero min
     * from the mean spans a quarter of the plot height, which keeps points in the middle half.
     * Example: plot 176 px, non-zero values 10, 20, 30 → mean 20, diff 10, 176 / 40 = 4.4. diff is
     * floored at 1 so an all-zero list does not divide by zero; an empty list makes
     * Collections.max throw.
     */
    private float valueDensity() {
        int heightSize = getMeasuredHeight() - mCoodXHeight;
        List<Integer> values = getValues();
        int max = Collections.max(values);
        //0值排在最后，以求得非零最小值
        int min = Collections.min(values, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // A zero ranks above any non-zero value and equal to another zero, so min returns
                // 0 only when every value is 0.
                if (lhs == 0 || rhs == 0) {
                    return (lhs == 0 ? 1 : 0) - (rhs == 0 ? 1 : 0);
                }
                return lhs.compareTo(rhs);
            }
        });
        int medium = getMediumValue(values);
        int diff = Math.max(max - medium, medium - min);
        diff = Math.max(diff, 1);
        return heightSize / (diff * 4f);
    }

    private float getFirstPointX() {
        // Column start plus half the width of "00", which centres each point over its two-digit
        // label drawn from the same column start.
        return getXUnitSpacing() * 1f / 2 + mTextPaint.measureText("00") / 2f;
    }

    /**
     * 有用的点中求中间值
     */
    public int getMediumValue(List<Integer> values) {
        // Integer mean of the non-zero values only: [0, 10, 21] gives 31 / 2 = 15. It returns 0
        // for an all-zero or empty list.
        int sum = 0, pointNumber = 0;
        for (Integer value : values) {
            if (value != 0) {
                sum += value;
                pointNumber++;
            }
        }
        return pointNumber != 0 ? sum / pointNumber : 0;
    }

    public List<Integer> getValues() {
        return mValues;
    }

    public List<PointV> getPointVs() {
        return mPointVs;
    }

    public void setValues(List<Integer> values) {
        // Stored before converting because convertValuesToPoints reads its mean and scale from
        // getValues().
        mValues = values;
        mPointVs = convertValuesToPoints(values);
        invalidate();
    }

    /**
     * 旧版月图（SummaryChartActivity）：每天一个 bean，空 bean 的值为 0，不计入均值；横轴固定画 1..31 日
     */
    public void setData(List<LineChartBean> data, List<Integer> days, int max, String unit) {
        List<Integer> values = new ArrayList<>();
        // One value per bean in list order, so bean i becomes column i.
        for (LineChartBean bean : data) {
            values.add(bean.getValue());
        }
        setValues(values);
    }

    public PointV searchPointV(Point point) {
        int touchX = point.x;
        int touchY = point.y;
        // Column under the touch, clamped to the last of 31 columns. Each point sits right of its
        // column start by getFirstPointX, so this column's point and the next are both tried, each
        // accepted within 20 px on both axes. Example: 72 px columns, touch x 100 → index 1,
        // checked against points 1 and 2.
        int index = (int) (touchX * 1f / getXUnitSpacing());
        if (index > 30) index = 30;
        int otherIndex = (index + 1);
        //合并上面的结果，进行进一步范围筛选定位点
        List<PointV> points = getPointVs();
        PointV temppoint = points.get(index);
        if (Math.abs(temppoint.x - touchX) < 20 && Math.abs(temppoint.y - touchY) < 20) {
            return temppoint;
        } else if (otherIndex > 30) {
            return null;
        } else {
            temppoint = points.get(otherIndex);
            if (Math.abs(temppoint.x - touchX) < 20 && Math.abs(temppoint.y - touchY) < 20) {
                return temppoint;
            }
        }
        return null;
    }

    private int getXUnitSpacing() {
        // 36dp per day column, 72 px at density 2 because dp2px truncates to int.
        return dp2px(36);
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * 折线点实体类
     */
    public static class PointV {
        public float x;
        public float y;
        public int value;
    }
}
