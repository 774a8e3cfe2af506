/*
 * Base adapter for lists whose rows are one line of text. Subclasses only supply getText for an
 * item, and getView inflates the platform's one-line row layout, reusing a recycled row when one
 * is passed in.
 */
package com.pelralia.bolebao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 每项一行文字的列表（省、市、区、设备名）；名字为 null 的占位项显示为空行
 */
public abstract class TextListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	public TextListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	protected abstract String getText(T item);

	@Override
	public int getCount() {
		// The list is held by reference, so changes the caller makes to it show up after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		String text = getText(list.get(position));
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text == null ? "" : text);
		return convertView;
	}
}
