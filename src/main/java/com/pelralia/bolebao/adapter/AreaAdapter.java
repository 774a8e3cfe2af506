/*
 * Shows each district as one row in a text list, giving the shared text-list adapter the
 * district's name to display.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;

import com.pelralia.bolebao.domain.Area;

import java.util.List;

// 区县列表
public class AreaAdapter extends TextListAdapter<Area> {

	public AreaAdapter(Context context, List<Area> list) {
		super(context, list);
	}

	@Override
	protected String getText(Area item) {
		return item.getAreaname();
	}
}
