/*
 * A ListView with a pull-down refresh header and a load-more footer, both hidden by a negative top
 * padding equal to their measured height. Touch handling moves the header through three states
 * (pull, release, refreshing), and growing the header's padding follows the finger while the first
 * row is visible. Releasing past the full header height enters the refreshing state, which calls
 * the listener's onRefesh. A scroll listener reveals the footer when the last position is visible,
 * sets isLoadingMore and calls onLoadmore. After either load, callers must call onRefreshComplete,
 * which uses isLoadingMore to decide whether to reset the footer or the header.
 */
package com.pelralia.bolebao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.bolebao.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *下拉刷新listview 
 */
public class RefreshListView extends ListView {
	
	//头部容器
	private View mHeaderView;
	
	/**
	 * Header states: pulled but not past full height, pulled past full height, and refreshing
	 * until onRefreshComplete resets it.
	 */
	private static final int STATE_PULL_REFRESH = 0;
	private static final int STATE_RELEASE_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;
	private int mCurrrentState = STATE_PULL_REFRESH;
	
	/**
	 * Measured header height: a top padding of -mHeaderViewHeight hides the header fully, and a
	 * padding of 0 shows it fully.
	 */
	private int mHeaderViewHeight;
	
	private ImageView iv_refreshhead_arr;
	private ProgressBar pb_refreshhead_progress;
	private TextView tv_refreshhead_title;
	private TextView tv_refreshhead_time;
	
	/**
	 * Raw screen Y values of the drag start and the current point; ACTION_UP sets rawstartY to -1
	 * so the next MOVE takes its own point as the new start.
	 */
	int rawstartY;
	int rawendY;
	
	onRefreshListener mlistener;
	
	/**
	 * Each constructor adds the header and footer right after super, so both exist whichever
	 * constructor layout inflation uses.
	 */
	public RefreshListView(Context context) {
		super(context);		
		initHeaderView();
		initFooterView();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		initHeaderView();
		initFooterView();
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		initHeaderView();
		initFooterView();
	}
	
	//初始化下拉刷新的头部
	private void initHeaderView(){
		mHeaderView = View.inflate(getContext(), R.layout.refresh_header, null);
		addHeaderView(mHeaderView);
		
		// measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height before
		// any layout pass.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0); //设置头部隐藏		
		
		iv_refreshhead_arr = (ImageView) mHeaderView.findViewById(R.id.iv_refreshhead_arr);
		pb_refreshhead_progress = (ProgressBar) mHeaderView.findViewById(R.id.pb_refreshhead_progress);
		tv_refreshhead_title = (TextView) mHeaderView.findViewById(R.id.tv_refreshhead_title);
		tv_refreshhead_time = (TextView) mHeaderView.findViewById(R.id.tv_refreshhead_time);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consume = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawstartY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (rawstartY == -1) {
				rawstartY = (int) ev.getRawY();
			}
				rawendY = (int) ev.getRawY();			
			// Example with a 100px header: a 60px drag gives paddingTop -40 (40px still hidden,
			// pull state), and a 130px drag gives +30 (release state).
			int offsetY = rawendY-rawstartY;
			System.out.println("RefreshListView.onTouchEvent()"+offsetY+":"+getFirstVisiblePosition());
			if (offsetY>0 && getFirstVisiblePosition()==0 ) {
				int paddingTop = offsetY-mHeaderViewHeight;
				System.out.println("RefreshListView.onTouchEvent() setPadding"+paddingTop);
				
				// While refreshing, the header stays pinned at padding 0 and drags fall through to
				// normal scrolling.
				if (mCurrrentState != STATE_REFRESHING) {
					mHeaderView.setPadding(0, paddingTop, 0, 0);
					
					if (paddingTop>0) {
						// The state only changes when it differs, so refreshState runs once per
						// threshold crossing rather than on every MOVE.
						if (mCurrrentState != STATE_RELEASE_REFRESH) {
						mCurrrentState = STATE_RELEASE_REFRESH;
						refreshState();
						}
					}else if (paddingTop<0) {
						//不到高度 去下拉刷新
						if (mCurrrentState != STATE_PULL_REFRESH) {
						mCurrrentState = STATE_PULL_REFRESH;
						refreshState();
						}
					}
					// Returning here skips super.onTouchEvent, so the list does not scroll while
					// the header is being pulled.
					return true;
				}	
			}
			break;
		case MotionEvent.ACTION_UP:
			rawstartY = -1;
			if (mCurrrentState == STATE_RELEASE_REFRESH) {
				//当前处于释放刷新 转到准备中
				mCurrrentState = STATE_REFRESHING;
				// Padding 0 keeps the header fully visible during the refresh; refreshState then
				// fires the listener.
				mHeaderView.setPadding(0, 0, 0, 0);
				refreshState();
			}else if(mCurrrentState == STATE_PULL_REFRESH){
				// A short pull snaps the header back out of sight; in the refreshing state the
				// header is left as it is.
				mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			}
			break;
		}
		// DOWN, UP and any MOVE not consumed above go to ListView for normal scrolling and clicks.
		consume = super.onTouchEvent(ev);
			return consume;
	}

	//根据状态更新
	private void refreshState(){
		// Besides updating the header views, entering STATE_REFRESHING here is what triggers
		// onRefesh, once per entry.
		switch (mCurrrentState) {
		case STATE_PULL_REFRESH:
			tv_refreshhead_title.setText("下拉刷新");
			iv_refreshhead_arr.setVisibility(View.VISIBLE);
			pb_refreshhead_progress.setVisibility(View.INVISIBLE);
			break;
		case STATE_RELEASE_REFRESH:
			tv_refreshhead_title.setText("释放刷新");
			iv_refreshhead_arr.setVisibility(View.VISIBLE);
			pb_refreshhead_progress.setVisibility(View.INVISIBLE);
			break;
		case STATE_REFRESHING:
			tv_refreshhead_title.setText("正在刷新");
			iv_refreshhead_arr.setVisibility(View.INVISIBLE);
			pb_refreshhead_progress.setVisibility(View.VISIBLE);			
			if (mlistener != null) {
				mlistener.onRefesh();
			}
			break;
		}		
	}	
	
	//获取当前时间
	public String getCurrentTime(){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = format.format(new Date());		
		return currentTime;
	}
	 //刷新过刷新完成后需要调用此方法隐藏头布局
	public void onRefreshComplete(){
		
		// When isLoadingMore is set, only the footer is hidden and the header state is left
		// untouched.
		if (isLoadingMore) {
			//当前处于加载更多
			mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
			isLoadingMore = false;
		}else { //处于下拉刷新			
			mCurrrentState = STATE_PULL_REFRESH;
			tv_refreshhead_title.setText("下拉刷新");
			// The timestamp shown is the moment the refresh completed, taken from getCurrentTime.
			tv_refreshhead_time.setText("最后刷新时间:"+getCurrentTime());
			iv_refreshhead_arr.setVisibility(View.VISIBLE);
			pb_refreshhead_progress.setVisibility(View.INVISIBLE);
			mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
			
		}
	
		
	}
	
	//设置刷新监听
	public void setOnRefreshListner(onRefreshListener listener){
		this.mlistener = listener;
	}
	
	/**
	 * Both callbacks are invoked from touch or scroll handling; each should end with a call to
	 * onRefreshComplete.
	 */
	public interface onRefreshListener{
		
		public void onRefesh();
		
		public void onLoadmore();
	}


	private View mFooterView;
	private int mFooterViewHeight;
	private boolean isLoadingMore = false;
	
	//初始化加载更多控件
	private void initFooterView(){
		mFooterView = View.inflate(getContext(), R.layout.refresh_listview_footer, null);
		addFooterView(mFooterView);		
		
		mFooterView.measure(0, 0);
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -mFooterViewHeight, 0, 0);
		
		setOnScrollListener(new MyOnScrollListener());
	} 	
	
	class MyOnScrollListener implements OnScrollListener{
		//状态改变回调
		@Override
		public void onScrollStateChanged(AbsListView view,int scrollState) {
			// Load-more is only checked when scrolling settles or starts a fling, not on every
			// scroll frame.
			if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) {
							
				// getCount includes the header and footer rows, so the last position is the footer
				// itself; the isLoadingMore guard blocks a second onLoadmore until
				// onRefreshComplete.
				if (!isLoadingMore && getLastVisiblePosition() == getCount()-1) {
					System.out.println("RefreshListView.MyOnScrollListener.onScrollStateChanged() 到底部了");
					// Padding 0 reveals the footer, and the following setSelection scrolls the
					// list so the footer comes on screen.
					mFooterView.setPadding(0, 0, 0, 0);
					//将listview顶上去以显示
					setSelection(getCount()-1);
					
					isLoadingMore = true;
					if (mlistener != null) {
						mlistener.onLoadmore();
					}					
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
		}
		
	}	
}
