/*
 * Shows each city as one row in a text list, giving the shared text-list adapter the city's name
 * to display.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;

import com.pelralia.bolebao.domain.City;

import java.util.List;

// 城市列表
public class CityAdapter extends TextListAdapter<City> {

	public CityAdapter(Context context, List<City> list) {
		super(context, list);
	}

	@Override
	protected String getText(City item) {
		return item.getCityname();
	}
}
