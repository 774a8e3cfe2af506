/*
 * Lists the messages stored for the session's current device id, newest first, and lets the user
 * switch message receiving on or off or clear the list. onCreate binds a checkbox to the session's
 * auto-connect flag and starts loader 7. The loader callbacks build a CursorLoader over the
 * message provider and pass each result cursor to the adapter, which starts with no cursor.
 */
package com.pelralia.bolebao.ui.message;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.session.SessionManager;
import com.pelralia.bolebao.provider.BolebaoContract;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.util.LogUtils;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.ui.BaseActivity;
import com.pelralia.bolebao.ui.adapter.MessageAdapter;
import com.pelralia.bolebao.view.IOSDialog;

public class MsgCenterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private static final String logTag = LogUtils.makeTag(MsgCenterActivity.class);
	
	private MessageAdapter adapter;
	private ListView listView;
	private CheckBox switchView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);
		
		listView = (ListView) findViewById(R.id.msg_list);
		switchView = (CheckBox) findViewById(R.id.msg_switch);
		// The checkbox starts from the in-memory session flag, not from the stored preference.
		switchView.setChecked(SessionManager.getInstance().isAutoConnect());
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            	// Each toggle writes the same value to the live session flag and to the stored
            	// preference.
            	SessionManager.getInstance().setAutoConnect(b);
            	//写入文件preference
            	PreferenceUtils.setReceiveMsg(MsgCenterActivity.this, b);
            }
        });
		
		adapter = new MessageAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.msg_empty_view));
		
		getSupportLoaderManager().initLoader(7, null, MsgCenterActivity.this);
	}
	
	public void onClear(View view){
		new IOSDialog(this).init().setMsg(getResources().getString(R.string.clear_msg))
				.setPositiveButton("确认", new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// Only the positive button deletes anything; nothing here touches the
						// adapter directly.
						LocalDataDao.deleteCurrentUserMessages(MsgCenterActivity.this);
					}
				}).setNegativeButton("取消", new View.OnClickListener(){
					@Override
					public void onClick(View v){
						//do nothing
					}
				}).show();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle args) {
		String deviceId = SessionManager.getInstance().getDeviceId();
		// With no device id there is nothing to filter by, so null is returned instead of a loader
		// and no query is built.
		if(CommonUtils.isBlank(deviceId)){
			return null;
		}
		// Selects rows whose user column equals the device id, sorted by descending message._id so
		// the row with the highest id is listed first.
		return new CursorLoader(this,
				BolebaoContract.MessageColumns.CONTENT_URI,
				LocalDataDao.MESSAGE_PROJECTION,
				"user = ? ",
				new String[]{deviceId},
				"message._id DESC ");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		showCursor(cursorLoader, cursor);
	}

	public void showCursor(Loader<Cursor> cursorLoader,Cursor cursor){
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// Takes the cursor out of the adapter so it no longer reads from one the loader is
		// releasing.
		adapter.swapCursor(null);
	}
}
