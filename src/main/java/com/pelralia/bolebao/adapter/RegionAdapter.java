/*
 * Shows each province as one row in a text list, giving the shared text-list adapter the
 * province's name to display.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;

import com.pelralia.bolebao.domain.Province;

import java.util.List;

// 省份列表
public class RegionAdapter extends TextListAdapter<Province> {

	public RegionAdapter(Context context, List<Province> list) {
		super(context, list);
	}

	@Override
	protected String getText(Province item) {
		return item.getProname();
	}
}
