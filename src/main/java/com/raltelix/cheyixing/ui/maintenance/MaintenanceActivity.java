/*
 * Shows a maintenance screen whose list view carries a header with an auto-rolling poster banner,
 * a car-model picker row and a search button, with product rows paged in below it. doRequestPoster
 * fetches posters and products together, ten at a time, from the ListProductPoster endpoint. The
 * first response starts the banner and resets the list; later responses only append. onScroll asks
 * for the next page when the last row is reached during a scroll. The car-model pick is started
 * through the parent activity and comes back via onTabActivityResult into onActivityResult, which
 * fills the header label and tag that the search button reads.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.AutoaRollGallery;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.model.recommend.PosterList;
import com.raltelix.cheyixing.ui.abs.AbsTabActivity;
import com.raltelix.cheyixing.ui.main.OnTabActivityResult;
import com.raltelix.cheyixing.ui.setting.CarModelActivity;
import com.raltelix.cheyixing.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MaintenanceActivity extends AbsTabActivity implements
		View.OnClickListener, OnTabActivityResult, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private AutoaRollGallery gallery;
	private LinearLayout ovalLayout;

	/**
	 * Drawable array handed to the gallery together with the downloaded poster URLs in
	 * startBanner.
	 */
	private int[] imageId = new int[] { R.drawable.main_banner };
	private PosterList list;
	private TextView tv_carModel;
	private EditText et_long;
	/**
	 * Request code sent through the parent activity in onClick and matched again in
	 * onActivityResult.
	 */
	private static final int CODE_CARMODEL = 10;

	private MaintenanceAdapter adapter;
	private ListView mListView;
	private int mScrollState;
	/**
	 * isLoading is set when a request goes out and cleared only in the response handler, so
	 * onScroll cannot stack requests; hasMore turns false once a page comes back without products.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	/**
	 * Counts pages asked for; the query offset comes from arrayList.size() instead, so this only
	 * tells the handler whether the response is the first page.
	 */
	private int pageIndex = 0;
	private ArrayList<ProductInfo> arrayList = new ArrayList<ProductInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintenance_layout);
		// initView has to run first, because initHeader attaches the header and the adapter to
		// mListView.
		initView();
		initHeader();
	}

	private void initHeader() {
		View headerView = View.inflate(this, R.layout.tenance_header_layout,
				null);
		gallery = (AutoaRollGallery) headerView.findViewById(R.id.adgallery);
		ovalLayout = (LinearLayout) headerView.findViewById(R.id.ovalLayout);
		mListView.addHeaderView(headerView);
		doRequestPoster();
		headerView.findViewById(R.id.layout2).setOnClickListener(this);
		headerView.findViewById(R.id.btn1).setOnClickListener(this);
		tv_carModel = (TextView) headerView.findViewById(R.id.txt1);
		et_long = (EditText) headerView.findViewById(R.id.txt2);
		adapter = new MaintenanceAdapter(this, arrayList);
		mListView.setAdapter(adapter);
		
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void doRequestPoster() {
		ProgressUtil.showProgress(this);
		isLoading = true;
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> reqParams = new HashMap<String, String>();
		// The offset is the number of products already held: after one full page of 10, the next
		// request sends start=10.
		reqParams.put("start", String.valueOf(arrayList.size()));
		reqParams.put("limit", "10");
		params.put("url", HttpCaller.base_url + "ListProductPoster");
		params.put("method", "GET");
		params.put("params", reqParams);
		params.put("callback", new AbstractHttpHandler() {

			@Override
			public void handleResult(Object result) {
				ProgressUtil.dismissProgerss();
				isLoading = false;
				list = PosterList.parserPosterAndProduct(((JSONObject) result)
						.toString());
				// Only the first page starts the banner and clears the list; later pages append to
				// what is already there.
				if (pageIndex == 0) {
					startBanner(list.getPosterImageUrls());
					arrayList.clear();
				}
				
				// An empty or missing product list stops paging, and nothing in this class sets
				// hasMore back to true.
				if(list.products == null || list.products.isEmpty()) {
					hasMore = false;
				} else {
					arrayList.addAll(list.products);
					adapter.notifyDataSetChanged();
				}
			}

		});
		HttpCaller.getInstance().service(params);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount includes the header row, so with the header and 10 products (11 rows),
		// the next page is requested when row 10 becomes visible during a scroll.
		if (mScrollState != SCROLL_STATE_IDLE
				&& lastVisibleItem == totalItemCount - 1 && hasMore
				&& !isLoading) {
			// 加载更多
			pageIndex++;
			doRequestPoster();
		}
	}

	private void startBanner(String[] imgArray) {
		// list is replaced by every later page; the banner keeps the page it shows
		final PosterList bannerList = list;
		gallery.start(this, imgArray, imageId, 6000, ovalLayout,
				R.drawable.dot_focused, R.drawable.dot_normal);
		gallery.setMyOnItemClickListener(new AutoaRollGallery.MyOnItemClickListener() {

			@Override
			public void onItemClick(int curIndex) {
				// curIndex indexes the poster list kept from the page that started the banner.
				Uri uri = Uri.parse(bannerList.getList().get(curIndex).getUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The gallery timer runs only while the activity is in the foreground; onPause stops it
		// before the base pause.
		gallery.startTimer();
	}

	@Override
	protected void onPause() {
		gallery.stopTimer();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout2:
			Intent intent = new Intent(this, CarModelActivity.class);
			// Started from the parent activity, so the result returns here through
			// onTabActivityResult, which forwards it to onActivityResult.
			getParent().startActivityForResult(intent, CODE_CARMODEL);
			break;
		case R.id.btn1:
			// A non-empty label is treated as a picked model, and its id is read back from the tag
			// that onActivityResult stores.
			if(!TextUtils.isEmpty(tv_carModel.getText().toString())) {
				Intent intent1 = new Intent(this, ProductListActivity.class);
				intent1.putExtra("carinfo", tv_carModel.getText().toString());
				intent1.putExtra("carId", (Integer)tv_carModel.getTag());
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_CARMODEL) {
				// The extra is a JSON string. The label becomes carmodel, carchild and name joined
				// by spaces, and the tag holds id, or 1 when id is absent. A parse failure is only
				// logged.
				String carmodel = data.getStringExtra("result");
				try {
					JSONObject object = new JSONObject(carmodel);
					TextView tv_carModel = (TextView) findViewById(R.id.txt1);
					tv_carModel.setText(object.optString("carmodel") + " "
							+ object.optString("carchild") + " "
							+ object.optString("name"));
					tv_carModel.setTag(object.optInt("id", 1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the header view occupies position 0
		if (position < 1) {
			return;
		}
		// Shift by one for the header: list position 3 maps to product index 2.
		ProductInfo info = adapter.getItem(position - 1);
		Intent intent = new Intent(this, ProductDetialActivity.class);
		intent.putExtra("productinfo", info.id);
		startActivity(intent);
	}

}
