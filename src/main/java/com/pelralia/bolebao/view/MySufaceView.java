/*
 * SurfaceView that paints a background bitmap once, on a separate thread, when its surface is
 * created. Only the one-argument constructor loads the bitmaps and registers this view as its own
 * holder callback. With the other constructors, surfaceCreated is not reached through that
 * registration.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelralia.bolebao.R;

public class MySufaceView extends SurfaceView implements SurfaceHolder.Callback{
	
	private Bitmap device_backGround;
	private Bitmap device_blue;
	private Bitmap pointer;
	private Paint mPaint;
	private SurfaceHolder myHolder;
	
	
	public MySufaceView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public MySufaceView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public MySufaceView(final Context context) {
		super(context);
		device_backGround = BitmapFactory.decodeResource(getResources(), R.drawable.circle1);
		pointer = BitmapFactory.decodeResource(getResources(), R.drawable.long_point);
		
		myHolder  = getHolder();
		myHolder.addCallback(this);
	}

	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Drawing runs off the UI thread. lockCanvas returns null when the surface cannot be
		// drawn, and the thread then ends without drawing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//创建画布
				Canvas canvas = getHolder().lockCanvas();
				if (canvas == null) {
					return;
				}
				 //绘制背景
				canvas.drawBitmap(device_backGround, 0, 0, mPaint);
				// Posting releases the lock and shows the frame; every successful lockCanvas must
				// be matched by this call.
				getHolder().unlockCanvasAndPost(canvas);
			}
		}).start();
	}
	
	

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}

	
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	
	public void draw(){
		
	}

}
