/*
 * Detects the soft keyboard by watching global layout passes of the activity's decor view: each
 * pass measures how much of the root view the visible window frame leaves covered and, when that
 * crosses 40% of the root height, notifies listeners once per change. The constructor registers
 * for layout callbacks at once, so listeners added later only hear of later changes. hideKeyboard
 * is a separate static helper.
 */
package com.pelralia.bolebao.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 软键盘检查器，用于检查是否有软键盘弹出与关闭
 *
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener{

	private boolean keyboardShown;//是否已经显示
	
	private View decorView;       // 窗口的DecorView
	private Rect visibleFrame;   //视图范围
	
	private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
	
	private int keyboardHeight;//软键盘的常规高度
	
	
	public interface KeyboardListener
	{
		void onKeyboardShown(int height);
		void onKeyboardHidden();
	}

	public SoftKeyboardWatcher(Activity activity){
		
		this.decorView = activity.getWindow().getDecorView();
		this.keyboardShown = false;
		this.visibleFrame = new Rect();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
	}
	
	@Override
	public void onGlobalLayout() {
		decorView.getWindowVisibleDisplayFrame(visibleFrame);
		// Covered height is root height minus visible frame height; e.g. a root of 1920 and a
		// visible frame of 1000 gives 920, above the 768 threshold, so the keyboard counts as
		// shown.
		int currentHeight = decorView.getRootView().getHeight() - (visibleFrame.bottom - visibleFrame.top);
		
		// 被遮挡的高度超过根视图高度的40%时视为软键盘弹出
		if( !keyboardShown && currentHeight > (double)decorView.getRootView().getHeight() * 0.40d){
			keyboardShown = true;
			notifyKeyboardShown(currentHeight);
		}else if( keyboardShown && currentHeight < (double)decorView.getRootView().getHeight() * 0.40d){
			// Callbacks fire only when keyboardShown flips, so repeated layouts while it stays
			// open do not notify again; a height exactly at 40% changes nothing.
			keyboardShown = false;
			notifyKeyboardHidden();
		}
	}
	
	public void addListener(KeyboardListener kl){
		// There is no duplicate check, so a listener added twice is called twice; null entries are
		// accepted and skipped when notifying.
		listeners.add(kl);
	}
	
	private void notifyKeyboardShown(final int keyboardHeight)
	{
	    // Keeps the height from the latest shown notification.
	    this.keyboardHeight = keyboardHeight;
	    for (KeyboardListener kl : listeners)
	    {
	        if (kl != null)
	        {
	            kl.onKeyboardShown(keyboardHeight);
	        }
	    }
	}

	private void notifyKeyboardHidden()
	{
	    for (KeyboardListener kl : listeners)
	    {
	        if (kl != null)
	        {
	            kl.onKeyboardHidden();
	        }
	    }
	}
	
	/**
	 * 隐藏软键盘
	 * @param activity 当前的Activity
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View v = activity.getCurrentFocus();
		// Hides only when some view has focus and is attached to a window; HIDE_NOT_ALWAYS lets
		// the system keep a keyboard that was shown with SHOW_FORCED.
		if (v != null && v.getApplicationWindowToken() != null) {
			inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
