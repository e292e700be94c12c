/*
 * Shows the recommendation tab: a list header with a rolling poster banner and group-buy service
 * text sits above a paged list of activities. Posters are fetched once in onCreate through
 * HttpCaller. List data arrives through an observer on the shared AppListPageActiveEntityManager,
 * which stores the page in appList and refills the adapter. Scrolling to the last row requests the
 * next page while the server reports more rows than the adapter holds. The observer lives from
 * onCreate to onDestroy, and the gallery timer runs only between onResume and onPause.
 */
package com.raltelix.cheyixing.ui.recommend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.manager.Observer;
import com.raltelix.cheyixing.common.view.AutoaRollGallery;
import com.raltelix.cheyixing.model.recommend.AppListPageActive;
import com.raltelix.cheyixing.model.recommend.AppListPageActiveEntityManager;
import com.raltelix.cheyixing.model.recommend.PosterList;
import com.raltelix.cheyixing.ui.abs.AbsTabActivity;
import com.raltelix.cheyixing.ui.maintenance.ProductDetialActivity;
import com.raltelix.cheyixing.util.CommonUtil;
import com.raltelix.cheyixing.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐页面Activity
 * 
 */
public class RecommendActivity extends AbsTabActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private AutoaRollGallery mGallery;
	private PosterList posterList;
	private LinearLayout ovalLayout;

	private ListView mListView;
	private LinearLayout mHeaderView;
	private ActiveAdapter mAdapter;

	private AppListPageActive appList;

	private int[] imageId = { R.drawable.main_banner };

	/**
	 * Set when a next-page request is sent and cleared in onAfterHandle. onScroll fires many times
	 * per gesture, so this flag keeps at most one page request in flight.
	 */
	private boolean isLoading;

	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recommend);
		initView();
		doRequestPoster();

		// The observer callback uses mHeaderView and mAdapter, so it is registered only after
		// initView has created them.
		AppListPageActiveEntityManager.getInstance().addObserver(
				appListPageActiveObserver);
	}

	private void initView() {
		mHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.header_view_recommend, null);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new ActiveAdapter();
		// The header is added before setAdapter because older platform versions reject headers
		// added after an adapter is set. The header also shifts every list position one above its
		// adapter index.
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mGallery = (AutoaRollGallery) mHeaderView.findViewById(R.id.adgallery);

		ovalLayout = (LinearLayout) mHeaderView.findViewById(R.id.ovalLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGallery.startTimer();
	}

	@Override
	protected void onPause() {
		mGallery.stopTimer();
		super.onPause();
	}

	/**
	 * 请求广告图片
	 */
	private void doRequestPoster() {

		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("type", "APPFRONT");

		params.put("url", HttpCaller.base_url + "ListPoster");
		params.put("params", reqParams);
		params.put("method", "GET");
		params.put("callback", new AbstractHttpHandler() {

			@Override
			public void handleResult(Object result) {
				// Kept in the field so the banner click handler can map a clicked index back to a
				// poster. That only works if getPosterImageUrls keeps the order of getList().
				posterList = PosterList.parseJSON((JSONObject) result);
				startBanner(posterList.getPosterImageUrls());
			}
		});
		HttpCaller.getInstance().service(params);
	}

	/**
	 * 启动轮播大图
	 * 
	 * @param imgArray
	 */
	private void startBanner(String[] imgArray) {

		mGallery.start(this, imgArray, imageId, 6000, ovalLayout,
				R.drawable.dot_focused, R.drawable.dot_normal);

		// curIndex is used directly as an index into posterList's list, so the gallery must report
		// indices in the order of imgArray.
		mGallery.setMyOnItemClickListener(new AutoaRollGallery.MyOnItemClickListener() {

			@Override
			public void onItemClick(int curIndex) {
				Uri uri = Uri.parse(posterList.getList().get(curIndex).getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void resetUIForGroupBuy(AppListPageActive appListPageActive) {
		TextView teamServiceTv = (TextView) mHeaderView
				.findViewById(R.id.team_service_tv);
		// The text is read from the manager's current data, not from the parameter.
		teamServiceTv.setText(AppListPageActiveEntityManager.getInstance()
				.getData().getBuyServiceInfo());

		// This gives the milliseconds left until the finish time. For example, a finish time 10000
		// ms from now gives 10000. A finish time already passed gives a negative value, which is
		// clamped to 0.
		long time = StringUtil.convertStringToLong(appListPageActive
				.getBuyCar().getFinishTime()) - System.currentTimeMillis();
		if (time < 0) {
			time = 0;
		}
		// A reload replaces the running timer; onDestroy cancels it.
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
			}
		};
		timer.start();

		mAdapter.setActives(appListPageActive.getActives());
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds the last state from onScrollStateChanged. It starts at 0, which is SCROLL_STATE_IDLE,
	 * so the onScroll calls made during the first layout cannot trigger a load.
	 */
	private int mScrollState;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 8 and visibleItemCount 5 give a last visible row of 12.
		// With 13 rows in total (the header plus 12 actives), 12 equals totalItemCount - 1, so the
		// bottom has been reached.
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		if (mScrollState != SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1
				&& appList != null
				&& appList.getTotalRows() > mAdapter.getCount() && !isLoading) {
			isLoading = true;
			CommonUtil.showProgressDialog(this, getString(R.string.doing), true);
			AppListPageActiveEntityManager.getInstance()
					.doRequestNextPageActiveData(new AbstractHttpHandler() {

						@Override
						public void handleResult(Object result) {
							// The new page is merged into appList, and the merged list is handed
							// back to the adapter. The adapter never holds only the latest page.
							appList.mergeActiveFrom(AppListPageActive
									.parseJSON((JSONObject) result));
							mAdapter.setActives(appList.getActives());
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onAfterHandle(boolean isSuccess) {
							// This runs whatever the value of isSuccess, so a failed request still
							// clears the flag and a later scroll can try again.
							isLoading = false;
							CommonUtil.closeProgressDialog();
						}

					});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.mScrollState = scrollState;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the header view; a blank row is an active that failed to parse
		if (position < 1 || mAdapter.getActives().get(position - 1) == null) {
			return;
		}
		Intent intent = new Intent(this, ActiveDetailsActivity.class);
		intent.putExtra("activeInfoId",
				mAdapter.getActives().get(position - 1).getId());
		startActivity(intent);
	}

	/**
	 * TeamBuyCarActivity reads its group buy from the same manager, so it is opened only once that
	 * manager has data.
	 */
	public void onClickTeamBuy(View v) {
		AppListPageActive appListPageActive = AppListPageActiveEntityManager
				.getInstance().getData();

		if (appListPageActive != null) {
			Intent intent = new Intent(this, TeamBuyCarActivity.class);
			startActivity(intent);
		}
	}

	public void onClickBuyService(View v) {
		// As for the group buy, the product is known only once data has loaded.
		if (AppListPageActiveEntityManager.getInstance().getData() == null) {
			return;
		}
		Intent intent = new Intent(this, ProductDetialActivity.class);
		intent.putExtra("productinfo",
				AppListPageActiveEntityManager.getInstance().getData()
						.getBuyServiceId());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		// Unregistering stops the manager from calling resetUIForGroupBuy on views of a destroyed
		// activity.
		AppListPageActiveEntityManager.getInstance().removeObserver(
				appListPageActiveObserver);
	}

	private Observer<AppListPageActive> appListPageActiveObserver = new Observer<AppListPageActive>() {

		@Override
		public void onDataLoaded(AppListPageActive data) {
			// appList is the object the manager delivered, and later pages are merged into it in
			// onScroll.
			appList = data;
			resetUIForGroupBuy(appList);
		}
	};
}
