/*
 * ListView that caps its measured height at three rows. After the normal measure, it resizes
 * itself from the children that are currently attached.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ThreeItemsListView extends ListView {

	public ThreeItemsListView(Context context) {
		super(context);
	}

	public ThreeItemsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThreeItemsListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		
		int childCount = getChildCount();
		// With no children, the result of super.onMeasure stands.
		if(childCount >= 3){
			// Assumes equal row heights: for example, 60px rows and 1px dividers give 3×60 + 2×1 =
			// 182px.
			int allChildHeight = getChildAt(0).getMeasuredHeight() * 3 + getDividerHeight() * 2;
			setMeasuredDimension(widthSize, allChildHeight);
		}
		else if(childCount > 0){
			// With one or two children, the height is the spec size less one divider height.
			setMeasuredDimension(widthSize, heightSize - getDividerHeight());
		}
	}

}
