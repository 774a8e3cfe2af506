/*
 * Draws the barcode scanning overlay over the camera preview. It masks everything outside the
 * camera's framing rectangle and draws blue corner brackets and a border around it. While no
 * result bitmap is set, it also animates a scan line down the rectangle, scheduling its own
 * redraws. The decoder reports candidate points through addPossibleResultPoint, but each onDraw
 * pass replaces that set. clearResultBitmap drops any result image and repaints.
 */
package com.pelralia.bolebao.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

    /**
     * Eight alpha steps that rise from 0 to 255 and fall back; alphaIndex walks through them once
     * per laser frame.
     */
    private static final int[] LASER_ALPHAS = {0, 64, 128, 192, 255, 192, 128, 64};

    private final Paint paint;//画笔对象的引用
    private Bitmap resultBitmap;
    private final int maskColor;//中间扫描框之外的半透明颜色
    private final int resultColor;
    private final int frameColor;//扫描框四边的颜色
    private final int laserColor;//扫描线的颜色
    private final int possibleResultColor;

    private Collection<ResultPoint> possibleResultPoints;//保存可能的点
    /**
     * Index into LASER_ALPHAS; it wraps modulo the table length, so it stays in 0..7.
     */
    private int alphaIndex;

    private GradientDrawable gradientDrawable;
    /**
     * Scan line image; its bounds are reset from laserRect on every animated frame.
     */
    private Drawable laserLine;
    private Rect laserRect;
    /**
     * Pixels the scan line's lower edge has travelled below frame.top. It grows by 5 per frame and
     * goes back to 0 once it reaches the frame height.
     */
    private int scrollOffset = 0; //激光扫描线的动画效果需要有个偏移量，每次绘制的时候改变

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        possibleResultColor = resources.getColor(R.color.possible_result_points);
        alphaIndex = 0;
        possibleResultPoints = new HashSet<ResultPoint>(5);

        laserRect = new Rect();

        // This local laserColor shadows the field of the same name and only feeds the gradient
        // colours below.
        int laserColor = getResources().getColor(R.color.lightgreen);
        int centerColor = getResources().getColor(R.color.green);
        int bottomColor = getResources().getColor(R.color.lightgreen);

        laserLine = getResources().getDrawable(R.mipmap.scan_line);

        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{laserColor, laserColor, centerColor, bottomColor, bottomColor});
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Points stored since the last pass are not drawn; start a fresh set so they do not pile up.
        possibleResultPoints = new HashSet<ResultPoint>(5);
        // The framing rectangle comes from the camera manager; while it is null nothing at all is
        // drawn on this pass.
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) return;

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the frame) in partial transparency
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);//画二维码扫描框以外的上部分
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);//画二维码扫描框以外的左边部分
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);//画二维码扫描框以外的右边部分
        canvas.drawRect(0, frame.bottom, width, height, paint);//画二维码扫描框以外的下边部分

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);//绘制中间二维码图片
        } else {
            // Each corner gets two bars, 60 by 10 and 10 by 60 pixels, which together form an L
            // bracket inside the frame.
            paint.setColor(getResources().getColor(R.color.colorBlue));
            canvas.drawRect(frame.left, frame.top, frame.left + 60, frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top + 60, paint);
            canvas.drawRect(frame.right - 60, frame.top, frame.right, frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top + 60, paint);
            canvas.drawRect(frame.left, frame.bottom - 10, frame.left + 60, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - 60, frame.left + 10, frame.bottom, paint);
            canvas.drawRect(frame.right - 60, frame.bottom - 10, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - 60, frame.right, frame.bottom, paint);

            // Thin lines along the four frame edges, drawn in the same blue as the corner
            // brackets.
            canvas.drawLine(frame.left, frame.top, frame.right, frame.top, paint);
            canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom, paint);
            canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom, paint);

            paint.setColor(getResources().getColor(R.color.colorGreen));
            paint.setAlpha(LASER_ALPHAS[alphaIndex]);
            // The alpha index advances on every frame whether or not the scan line is drawn this
            // pass.
            alphaIndex = (alphaIndex + 1) % LASER_ALPHAS.length;
            scrollOffset += 5;
            // The scan line is a band at most 200 pixels tall whose lower edge sits at frame.top +
            // scrollOffset. For a 400 pixel tall frame, an offset of 150 gives a band from top to
            // top+150. An offset of 250 gives top+50 to top+250. At 400 the offset resets to 0 and
            // no line is drawn that frame.
            if (scrollOffset < frame.bottom - frame.top) {//绘制扫描线
                // This test is true exactly when scrollOffset is below 200, so the band is clipped
                // so it never starts above the frame top.
                if (frame.top + scrollOffset - 200 < frame.top) {
                    laserRect.set(frame.left, frame.top, frame.right, frame.top + scrollOffset);
                } else {
                    laserRect.set(frame.left, frame.top + scrollOffset - 200, frame.right, frame.top + scrollOffset);
                }
                laserLine.setBounds(laserRect);
                laserLine.draw(canvas);
                invalidate();
            } else {
                scrollOffset = 0;
            }

            // Request another update at the animation interval, but only repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(100, frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Points go into a HashSet, so a point equal to one already held adds nothing; the set is
     * replaced at the start of every onDraw.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }
}
