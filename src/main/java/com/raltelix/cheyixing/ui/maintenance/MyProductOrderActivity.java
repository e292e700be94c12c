/*
 * Lists the logged-in user's maintenance orders in pages of ten, fetched from the AppListPageOrder
 * endpoint by start offset and user id. Each response is appended to the adapter, and the total
 * spend over every loaded order is recomputed and shown. Scrolling to the last row loads the next
 * page while the server reports more rows than are loaded and no request is pending. Tapping an
 * order opens ProductOrderActivity with that order's product. Umeng analytics brackets the
 * activity's foreground time.
 */
package com.raltelix.cheyixing.ui.maintenance;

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
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfo;
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfoList;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyProductOrderActivity extends Activity implements
		BaseLinearlayout.OnTopBarEvent, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	public TopBar topbar;
	private ListView mListView;
	private MyProductOrderAdapter mAdapter;
	// 记录列表的滑动状态
	private int mScrollState;
	/**
	 * Set before a scroll-triggered request and cleared in onAfterHandle; the first load from
	 * onCreate does not set it.
	 */
	private boolean isLoading;
	/**
	 * Latest parsed page; onScroll reads its total row count to decide whether more orders remain.
	 */
	private ProductOrderInfoList infoList;
	private TextView countTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_product_order);
		initView();
		doRequestMyOrders(0);
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar_main_id);
		topbar.setContentTextState(true);
		topbar.setLeftBntState(true);
		topbar.setLeftImageViewResources(R.drawable.common_back);
		topbar.setRightBntState(false);
		topbar.setmOnTopBarEvent(this);
		topbar.setConterText("保养订单");
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new MyProductOrderAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		countTV = (TextView) findViewById(R.id.count);
	}

	private void doRequestMyOrders(final int start) {
		// Nothing is requested for a logged-out user, and uid is added only when user data is
		// present.
		if (LoginUserEntityManager.getInstance().isLogined()) {
			Map<String, Object> params = new HashMap<String, Object>();
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("start", String.valueOf(start));
			reqParams.put("limit", "10");
			if (LoginUserEntityManager.getInstance().getData() != null) {
				reqParams.put("uid", String.valueOf(LoginUserEntityManager
						.getInstance().getData().getId()));
			}
			params.put("url", HttpCaller.base_url + "AppListPageOrder");
			params.put("params", reqParams);
			params.put("method", "GET");
			params.put("callback", new AbstractHttpHandler() {

				@Override
				public void handleResult(Object result) {
					infoList = ProductOrderInfoList
							.parseJSON((JSONObject) result);
					// Pages are appended, so the total below covers every order loaded so far, not
					// just this page.
					mAdapter.appendOrders(infoList.getList());
					mAdapter.notifyDataSetChanged();
					double totalMoney = 0.00;
					for (ProductOrderInfo info : mAdapter.getOrderInfos()) {
						totalMoney += info.getPrice();
					}
					// The sum is cast to int, which drops the fraction: orders of 120.5 and 80
					// show 200.
					countTV.setText(Html.fromHtml("总消费：<font color='#ff8500'>" + (int)totalMoney + "</font>元"));

				}

				@Override
				public void onAfterHandle(boolean success) {
					// Resets the loading flag and closes the progress dialog that onScroll opened;
					// the success flag is not checked.
					isLoading = false;
					CommonUtil.closeProgressDialog();
				}

			});
			HttpCaller.getInstance().service(params);
		}
	}

	@Override
	public void OnTopBarLeftBntEvent() {
		this.finish();
	}

	@Override
	public void OnTopBarRightBntEvent() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProductOrderActivity.class);
		// This list has no header, so position indexes the adapter's orders directly.
		intent.putExtra("productInfo", mAdapter.getOrderInfos().get(position).getProduct());
		intent.putExtra("onlyShow", true);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// Example: with 10 of 25 rows loaded, reaching row 9 during a scroll shows the dialog and
		// requests start=10.
		if (mScrollState != SCROLL_STATE_IDLE
				&& lastVisibleItem == totalItemCount - 1
				&& infoList.getTotalRows() > mAdapter.getCount() && !isLoading) {
			// 加载更多
			isLoading = true;
			CommonUtil.showProgressDialog(this, getString(R.string.doing), true);
			doRequestMyOrders(mAdapter.getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
