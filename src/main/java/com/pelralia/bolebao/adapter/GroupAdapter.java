/*
 * Lists plain device-name strings, each shown exactly as stored, for picking which device to
 * switch to.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;

import java.util.List;

// 切换设备弹窗里的设备名列表
public class GroupAdapter extends TextListAdapter<String> {

	public GroupAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
