/*
 * Shows the violations of the logged-in user's first car, with totals for count, points and fines,
 * and loads the rows ten at a time. onCreate fetches the first page, and onScroll asks for the
 * next page once the last row is on screen and the server's row total exceeds what the adapter
 * holds. Each response's callback updates the totals and appends rows to the one ViolationAdapter.
 * It also clears isLoading, so the next page can then be requested.
 */
package com.raltelix.cheyixing.ui.traffic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.traffic.ViolationList;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * @ClassName: ViolationActivity
 * @Description: TODO(界面_交通违法)
 */
public class ViolationActivity extends Activity implements
		BaseLinearlayout.OnTopBarEvent, AbsListView.OnScrollListener {

	private ListView mListView;
	private ViolationAdapter mAdapter;
	/**
	 * Holds the last state passed to onScrollStateChanged and starts at zero, which is
	 * SCROLL_STATE_IDLE. Because onScroll pages only while this is not idle, its calls during the
	 * first layout start no request.
	 */
	private int mScrollState;
	/**
	 * Set in onScroll before a page request and cleared in onAfterHandle, so at most one page
	 * request is in flight from scrolling.
	 */
	private boolean isLoading;
	private TextView violationNumTv, violationScoreTv, violationAmountTv;
	private TextView carInfoTv;
	private LinearLayout noItemLayout;
	/**
	 * Holds the most recently parsed response and is null until the first callback runs. onScroll
	 * reads its total row count to decide whether more pages remain.
	 */
	private ViolationList list;
	private TopBar topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violation);
		initView();
		doRequestViolations(0);
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar_violation_id);
		topbar.setContentTextState(true);
		topbar.setLeftBntState(true);
		topbar.setLeftImageViewResources(R.drawable.common_back);
		topbar.setRightBntState(false);
		topbar.setmOnTopBarEvent(this);
		topbar.setConterText("违章");
		mListView = (ListView) findViewById(R.id.violation_listview);
		carInfoTv = (TextView) findViewById(R.id.carInfo);
		violationNumTv = (TextView) findViewById(R.id.tv_violation_count);
		violationScoreTv = (TextView) findViewById(R.id.tv_violation_score);
		violationAmountTv = (TextView) findViewById(R.id.tv_violation_amount);
		noItemLayout = (LinearLayout) findViewById(R.id.no_item_layout);
		mListView.setOnScrollListener(this);
		mAdapter = new ViolationAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * start is the offset of the first row to fetch, and limit is fixed at 10. Nothing is
	 * requested when no user is logged in or the user has no cars, and only the first car's id and
	 * number are sent.
	 */
	private void doRequestViolations(final int start) {

		if (LoginUserEntityManager.getInstance().isLogined()) {
			User user = LoginUserEntityManager.getInstance().getData();
			if (user.getCars() != null && user.getCars().size() != 0) {
				carInfoTv.setText(user.getCars().get(0).getCarNum());

				Map<String, Object> params = new HashMap<String, Object>();
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("uid", String.valueOf(user.getId()));
				reqParams.put("cid", String.valueOf(user.getCars().get(0).getId()));
				reqParams.put("start", String.valueOf(start));
				reqParams.put("limit", "10");
				params.put("url", HttpCaller.base_url + "GetPeccancyInfo");
				params.put("params", reqParams);
				params.put("method", "GET");

				params.put("callback", new AbstractHttpHandler() {

					@Override
					public void handleResult(Object result) {

						// Totals and the empty notice are overwritten from each page, but rows are
						// appended, so earlier pages stay in the list. The empty notice reflects
						// only whether this page has rows.
						list = ViolationList.parseJSON((JSONObject) result);
						setTextWithColor(violationNumTv, list.getTotalCount());
						setTextWithColor(violationScoreTv, list.getTotalPoint());
						setTextWithColor(violationAmountTv,
								list.getTotalMoney());
						noItemLayout
								.setVisibility(list.getInfos().size() == 0 ? View.VISIBLE
										: View.GONE);

						mAdapter.appendList(list.getInfos());
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void onAfterHandle(boolean svcCalledSuccess) {
						// Closes the dialog shown by onScroll. Clearing the flag here lets the
						// next scroll to the bottom fetch another page.
						CommonUtil.closeProgressDialog();
						isLoading = false;
					}

				});
				HttpCaller.getInstance().service(params);
			}
		}
	}

	/**
	 * Shows count in red when it is above zero, and in gray for zero or less.
	 */
	private void setTextWithColor(TextView text, int count) {
		text.setText(String.valueOf(count));
		text.setTextColor(count > 0 ? getResources().getColor(R.color.red)
				: getResources().getColor(R.color.gray));
	}

	/**
	 * Opens the traffic regulations screen when the clicked view has the id guide; any other view
	 * is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.guide) { // 交通法规
			Intent intent = new Intent(this, TrafficRegulationsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void OnTopBarLeftBntEvent() {
		finish();
	}

	@Override
	public void OnTopBarRightBntEvent() {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 20 rows loaded, firstVisibleItem 14 and 6 visible rows, lastItem is 19,
		// which equals totalItemCount - 1. If getTotalRows reports 35, then 35 > 20 and the next
		// request uses start 20.
		int lastItem = firstVisibleItem + visibleItemCount - 1;
		if (mScrollState != SCROLL_STATE_IDLE && lastItem == totalItemCount - 1
				&& list.getTotalRows() > mAdapter.getCount() && !isLoading) {
			isLoading = true;
			CommonUtil.showProgressDialog(this, getString(R.string.doing), true);
			doRequestViolations(mAdapter.getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		mScrollState = state;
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
