/*
 * Lets the user rate and comment on an after-sales service record passed in the intent. The rating
 * bar sets score, which is the rating times 20 (a rating of 3 gives 60) and 100 when no rating is
 * given. Tapping the comment row starts a CommentlTask on a worker thread with the record's id and
 * type, the score and the trimmed text. The task replies through handler: success shows a toast
 * and closes the page, while failure or a network error only shows a toast so the user can
 * resubmit.
 */
package com.pelralia.bolebao.act;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.domain.AfterSalesService;
import com.pelralia.bolebao.engine.CommentlTask;
import com.pelralia.bolebao.view.RatingBarView;

/**
 * 评论页面的UI
 */
public class CommentActivity extends Activity {
	private int score = 100;
	private Resources res;
	private AfterSalesService af;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		res = getResources();
		initview();
	}
	
	private void initview() {
		// Read once; every submission uses this record's id and type.
		af=(AfterSalesService) this.getIntent().getSerializableExtra("AfterSalesService");
		RatingBarView originRatingbar = (RatingBarView) findViewById(R.id.custom_ratingbar);
		final EditText comment=(EditText) findViewById(R.id.et_comment);
		originRatingbar.setOnRatingListener(new RatingBarView.OnRatingListener() {
			@Override
			public void onRating(Object bindObject, int RatingScore) {
				score = RatingScore*20;
			}
		});
		
		RelativeLayout rl_comment = (RelativeLayout) findViewById(R.id.rl_comment1);
		rl_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(res.getString(R.string.begion_comment));
				//请求评论任务
				CommentlTask cTask = new CommentlTask(CommentActivity.this,handler,af.getId(),score,comment.getText().toString().trim(),af.getType()+"");
				new Thread(cTask).start();
			}
		});
	}
	
	//处理提交评论后的状态
		private Handler handler = new Handler(){
			// On the main thread, because the handler is created with the activity.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 13107://评论成功
					Toast.makeText(CommentActivity.this, res.getString(R.string.comment_success), Toast.LENGTH_LONG).show();
					finish();
					break;
				case 17476://评论失败
					Toast.makeText(CommentActivity.this, res.getString(R.string.comment_fail), Toast.LENGTH_LONG).show();
					break;
				case 0://网络错误
					Toast.makeText(CommentActivity.this, getResources().getString(R.string.tip_connect_server_fail), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
	
	//点击事件
	public void goBack(View v) {
		finish();
	}
}
