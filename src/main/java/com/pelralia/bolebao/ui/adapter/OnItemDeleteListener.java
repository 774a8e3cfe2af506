/*
 * Callback for a confirmed or cancelled deletion, identified by an int.
 */
package com.pelralia.bolebao.ui.adapter;

public interface OnItemDeleteListener {
	
	void onDelete(int deviceId);
	
	void onCancel(int deviceId);

}
