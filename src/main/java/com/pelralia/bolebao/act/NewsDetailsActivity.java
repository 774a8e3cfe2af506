/*
 * Shows one push message passed in by NewsCenterActivity through intent extras: its text, its
 * receive time formatted by DateUtils, a title chosen by message type, and a link. Tapping the
 * link opens WebViewActivity with the url.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.utils.DateUtils;

public class NewsDetailsActivity extends Activity {

	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetails);
		res = getResources();
		// 初始化数据
		initView();

	}

	private void initView() {
		Intent intent = this.getIntent();
		final String content = intent.getStringExtra("content");
		// A missing date extra defaults to 0, which is still passed to DateUtils for display.
		long msgdate = intent.getLongExtra("date", 0);
		// 消息类型
		int msgtype = intent.getIntExtra("type", 0);
		TextView newscontent = (TextView) findViewById(R.id.tv_newscontent);
		TextView newstitle = (TextView) findViewById(R.id.tv_newstitle);
		// 绑定推送日期
		TextView date = (TextView) findViewById(R.id.tv_newsdate);
		date.setText(DateUtils.longTime2String(msgdate));
		// Type 0 gets the system-notice title; every other type gets the fault-notice title.
		if (msgtype == 0) {
			newstitle.setText(res.getString(R.string.system_notice));
		} else {
			newstitle.setText(res.getString(R.string.guzhang_notice));
		}

		// Null when the sender set no url extra; the link view then shows no text, but its click
		// handler still opens WebViewActivity.
		final String url = intent.getStringExtra("url");
		TextView tv_newsurl = (TextView) findViewById(R.id.tv_newsurl);
		newscontent.setText(content);
		tv_newsurl.setText(url);
		tv_newsurl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailsActivity.this,
						WebViewActivity.class);
				intent.putExtra("newsurl", url);
				intent.putExtra("newsurlink", 5);
				startActivity(intent);

			}
		});

	}

	// 返回
	public void goBack(View view) {
		finish();
	}

}
