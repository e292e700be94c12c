/*
 * Lists the activities the logged-in user has signed up for, ten at a time, and opens the details
 * of a tapped row. onCreate requests the first page from offset 0. onScroll asks for the next
 * page, at the adapter's current count, when the user is scrolling at the last row and the
 * server's total exceeds the rows held. isLoading blocks overlapping page requests; onAfterHandle
 * clears it and closes the progress dialog.
 */
package com.raltelix.cheyixing.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.recommend.MyActiveList;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyActiveActivity extends Activity implements BaseLinearlayout.OnTopBarEvent,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {

	private MyActiveList myActiveList;
	
	private ListView mListView;
	
	private TextView countTV;
	
	private ActiveAdapter mAdapter;

	/**
	 * It is set before each scroll-triggered request and cleared in onAfterHandle. The first
	 * request from onCreate does not set it.
	 */
	private boolean isLoading;
	
	/**
	 * It starts at 0, which is SCROLL_STATE_IDLE, so no paging happens until the user first
	 * scrolls.
	 */
	private int mScrollState;
	
	public TopBar topbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_active);
		initView();
		doRequestMyActive(0);
	}

	private void initView(){
        topbar =(TopBar)findViewById(R.id.topbar_main_id);
        topbar.setContentTextState(true);
		topbar.setLeftBntState(true);
		topbar.setLeftImageViewResources(R.drawable.common_back);
		topbar.setRightBntState(false);
        topbar.setmOnTopBarEvent(this);
        topbar.setConterText("我的活动");
		
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new ActiveAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		countTV = (TextView) findViewById(R.id.count);
	}
	
	private void doRequestMyActive(int start){
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("start", String.valueOf(start));
		// With a page size of 10, offsets run 0, 10, 20 and so on.
		reqParams.put("limit", "10");
		// The uid is left out when no user is logged in.
		if(LoginUserEntityManager.getInstance().getData()!=null){
			reqParams.put("uid", String.valueOf(LoginUserEntityManager.getInstance().getData().getId()));
		}
		params.put("url",HttpCaller.base_url  +"AppListPageUserActive");
		params.put("params", reqParams);
		params.put("method", "GET");
		params.put("callback", new AbstractHttpHandler() {
			@Override
			public void handleResult(Object result) {
				// myActiveList holds every page loaded so far, and its total row count drives
				// paging in onScroll.
				MyActiveList page = MyActiveList.parseJSON((JSONObject) result);
				if (myActiveList == null) {
					myActiveList = page;
				} else {
					myActiveList.mergeActiveFrom(page);
				}
				mAdapter.setActives(myActiveList.getActives());
				mAdapter.notifyDataSetChanged();
				// The count shows rows loaded so far, not getTotalRows; with 10 of 25 loaded it
				// shows 10.
				countTV.setText(Html.fromHtml("已报名活动：<font color='#ff8500'>"
						+ myActiveList.getActives().size() + "</font>个"));
			}
			
			@Override
			public void onAfterHandle(boolean result) {
				isLoading = false;
				// It runs after each response and closes the progress dialog that onScroll opened.
				// On the first load no dialog was opened.
				CommonUtil.closeProgressDialog();
			}
		});
		HttpCaller.getInstance().service(params);
	}
	
	@Override
	public void OnTopBarLeftBntEvent() {
		finish();
	}

	@Override
	public void OnTopBarRightBntEvent() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter.getActives().get(position) == null) { // 解析失败的活动
			return;
		}
		Intent intent = new Intent(MyActiveActivity.this,
				ActiveDetailsActivity.class);
		// ActiveDetailsActivity tries this id against its cache before falling back to the JSON
		// row.
		intent.putExtra("activeInfoId", mAdapter.getActives().get(position).getId());
		// The row itself goes along, for an activity that the recommend pages have not loaded.
		intent.putExtra("activeInfo", mAdapter.getActives().get(position).toJSON());
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Worked case: firstVisibleItem 5 and visibleItemCount 5 give lastVisibleItem 9; with
		// totalItemCount 10, 9 equals 10 - 1, so the last row is on screen.
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// load the next page once the user scrolls to the last item and more rows remain
		if (mScrollState != SCROLL_STATE_IDLE &&
				lastVisibleItem == totalItemCount - 1 && myActiveList != null &&
				myActiveList.getTotalRows() > mAdapter.getCount()
				&& !isLoading){
			isLoading = true;
			CommonUtil.showProgressDialog(MyActiveActivity.this, getString(R.string.doing),true);
			// The next offset is the adapter's count, for example 10 after the first page.
			doRequestMyActive(mAdapter.getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// onScroll reads this state so that paging only starts while the list is actually
		// scrolling.
		mScrollState = scrollState;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
