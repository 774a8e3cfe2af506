/*
 * Runs the camera scan on two threads that share one handleMessage. The one-shot preview callback
 * hands each frame to the decode thread. decode posts success or failure back to the main thread,
 * and a failure asks for the next frame, so at most one frame is decoded at a time. The camera
 * opens in onResume if the preview surface exists, otherwise in surfaceCreated, and it closes in
 * onPause.
 */
package com.pelralia.bolebao.zxing.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelralia.bolebao.R;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.util.ToastUtils;
import com.pelralia.bolebao.zxing.camera.CameraManager;
import com.pelralia.bolebao.zxing.view.ViewfinderResultPointCallback;
import com.pelralia.bolebao.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR or bar code. Preview frames are decoded one at a time on a decode thread; the first
 * code read closes the screen with RESULT_OK and its text in the String extra "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback, Handler.Callback {

    /**
     * Message codes for both handlers: DECODE goes only to decodeHandler, the other two only to
     * mainHandler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Both handlers call back into this class, so handleMessage runs on the decode thread for
     * DECODE and on the main thread for results.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), this);
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera frames are turned for a portrait screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CameraManager.init(getApplication());
        setContentView(R.layout.activity_capture);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The reader passes the points it finds to this callback, which is built on the
        // viewfinder.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // surfaceCreated may come after onResume, and then the camera opens there; hasSurface
        // stays true from an earlier surface, so the camera is not opened twice.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Drops result messages that are already queued, so none of them finishes the screen or
        // asks for a frame after the camera is closed.
        mainHandler.removeCallbacksAndMessages(null);
        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the decode looper; DECODE messages still queued are not run.
        decodeThread.quit();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {
            // No usable camera (absent, busy or not permitted).
            ToastUtils.show(this, "无法打开相机");
            finish();
            return;
        }
        CameraManager.get().startPreview();
        // Only one frame is asked for here; later frames come only when a failed decode asks
        // again.
        CameraManager.get().requestPreviewFrame(this);
        viewfinderView.invalidate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point size = CameraManager.get().getCameraResolution();
        // The frame's width and height travel in arg1 and arg2 beside the data.
        decodeHandler.obtainMessage(DECODE, size.x, size.y, data).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DECODE:
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                break;
            case DECODE_SUCCEEDED:
                setResult(RESULT_OK, new Intent().putExtra("result", ((Result) msg.obj).getText()));
                finish();
                break;
            default:
                CameraManager.get().requestPreviewFrame(this);
                break;
        }
        return true;
    }

    /**
     * Runs on the decode thread. The landscape frame is turned upright first, so that the framing
     * rect matches what the user sees.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) goes to row x, column height-1-y of a frame that is height pixels
                // wide. With width 4 and height 2, (0,0) lands at index 1 and (3,1) at index 6, a
                // quarter turn clockwise. Only the first width*height bytes, the luminance plane,
                // are copied.
                upright[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            // Width and height are swapped because the turned frame is height pixels wide.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(upright, height, width))));
        } catch (ReaderException e) {
            // No code in this frame; the next one is asked for.
        } finally {
            // Clears the reader's state after each frame, whether a code was found or not.
            reader.reset();
        }
        // With no result the main thread gets DECODE_FAILED, and its default case asks for the
        // next frame.
        mainHandler.obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
    }
}
