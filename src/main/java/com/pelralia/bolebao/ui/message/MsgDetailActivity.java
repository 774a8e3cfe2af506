/*
 * Shows one stored message chosen by the int extra "id" and marks it read on its first opening; an
 * id of 0, which a missing extra also gives, skips every step and leaves the layout's default
 * texts.
 */
package com.pelralia.bolebao.ui.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.session.MessageBean;
import com.pelralia.bolebao.util.CommonUtils;
import com.pelralia.bolebao.provider.LocalDataDao;
import com.pelralia.bolebao.ui.BaseActivity;

public class MsgDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_detail);
		
		int id = getIntent().getIntExtra("id", 0);
		if(id != 0){
			MessageBean bean = LocalDataDao.getMessageById(this, id);
			// A write happens only for unread messages (isRead 0), so reopening a read message
			// changes nothing.
			if(bean.isRead == 0){
				LocalDataDao.markMessageRead(this, id);
			}
			
			TextView titleView = (TextView) findViewById(R.id.msg_title);
			TextView receiveTimeView = (TextView) findViewById(R.id.msg_receive_time);
			TextView contentView = (TextView) findViewById(R.id.msg_content);
			TextView urlView = (TextView) findViewById(R.id.msg_url);
			
			titleView.setText(bean.title);
			receiveTimeView.setText(CommonUtils.formatDate(bean.time));
			contentView.setText(bean.content);
			if(!CommonUtils.isBlank(bean.url)){
				String url = bean.url;
				if(!url.startsWith("http://") && !url.startsWith("https://")){
					url = "http://" + url;
				}
				urlView.setText(url);
			}
		}
	}
}
