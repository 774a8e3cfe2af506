/*
 * Activity that closes itself on a mostly horizontal rightward fling; dolistener must be called to
 * create the gesture detector before touch events are passed to it.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MGesture extends Activity {

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public void next(View view) {
	}

	public void pre(View view) {
	}

	public void dolistener() {
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						boolean b = true;
						// Flings drifting over 100 px vertically or slower than 150 px/s
						// horizontally are consumed without action.
						if (Math.abs(e1.getRawY() - e2.getRawY()) > 100)
							return b;
						if (Math.abs(velocityX) < 150)
							return b;
						// 向左滑动
						if (e1.getRawX() - e2.getRawX() > 200) {
							return b;
						}
						// 向右滑动
						else if (e2.getRawX() - e1.getRawX() > 200) {
							finish();
							return b;
						}
						return super.onFling(e1, e2, velocityX, velocityY);
					}
				});
	}

	Handler handler = new Handler() {

	};
}
