/*
 * Lists maintenance products for one car style, ten per page, sorted by rating, sales or price,
 * and opens the detail screen for a tapped item. onCreate builds the adapter over productInfos,
 * reads the car from the intent and loads the first page. A tab click resets paging and reloads,
 * and scrolling to the last row while the list moves loads the next page. Every page lands in the
 * productInfos list the adapter shows, and isLoading, hasMore and pageIndex decide when another
 * page may be requested.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.util.DLog;
import com.raltelix.cheyixing.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * Server orderby values for the three tabs: tab1 sends STAR, tab2 SOLDCOUNT and tab3 PRICE.
     */
    private static final String ORDERBY_STAR = "STAR";
    private static final String ORDERBY_HOT = "SOLDCOUNT";
    private static final String ORDERBY_PRICE = "PRICE";
    /**
     * carId is sent as carStyleId and stays -1 if the intent lacks it; pageIndex is 0 for the
     * first page of the current sort and grows by one per further page.
     */
    private int carId = -1,  pageIndex = 0;
    private String orderby = ORDERBY_STAR;
    /**
     * Shared with mAdapter, which shows this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ProductInfo> productInfos = new ArrayList<ProductInfo>();
    /**
     * isLoading blocks a second page request while one is pending; hasMore turns false once a
     * reply brings no items.
     */
    private boolean isLoading = false, hasMore = true;
	private ListView mListView;
	/**
	 * Last state from onScrollStateChanged; it starts at 0, the idle value, so nothing pages until
	 * the user scrolls.
	 */
	private int mScrollState;
	private ProductListAdapter mAdapter;
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        // The adapter is created before initViews because initViews attaches it to the list.
        mAdapter = new ProductListAdapter(this, productInfos);
        initViews();
        getData(0);
    }

    private void initViews() {
    	findViewById(R.id.tab1).setOnClickListener(this);
        findViewById(R.id.tab2).setOnClickListener(this);
        findViewById(R.id.tab3).setOnClickListener(this);
        findViewById(R.id.tab1).setSelected(true);
        findViewById(R.id.btn1).setOnClickListener(this);
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        bar.setRightBntState(false);
        bar.setConterText(getString(R.string.baoyang_product));
        bar.setLeftImageViewResources(R.drawable.common_back);
        bar.setmOnTopBarEvent(new BaseLinearlayout.OnTopBarEvent() {

            @Override
            public void OnTopBarRightBntEvent() {

            }

            @Override
            public void OnTopBarLeftBntEvent() {
                onBackPressed();
            }
        });
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        TextView tv_name = (TextView) findViewById(R.id.txt1);
        TextView tv_descr = (TextView) findViewById(R.id.txt2);
        String carInfo = getIntent().getStringExtra("carinfo");
        carId = getIntent().getIntExtra("carId", -1);
        // The name line shows the first whitespace-separated word of carinfo, e.g. "Brand Model
        // 2.0T" shows Brand; the carinfo extra has to be present.
        tv_name.setText(carInfo.split("\\s")[0]);
        tv_descr.setText(carInfo);
    }

    @Override
    public void onClick(View v) {
        // Clicks on an already selected view are ignored, so tapping the current tab again sends
        // nothing.
        if (!v.isSelected()) {
            switch (v.getId()) {
            case R.id.btn1:
                onBackPressed();
                break;
                
            case R.id.tab1:
                v.setSelected(true);
                findViewById(R.id.tab2).setSelected(false);
                findViewById(R.id.tab3).setSelected(false);
                orderby = ORDERBY_STAR;
                // Resetting pageIndex and hasMore makes the reply replace the list instead of
                // appending, and lets paging resume for the new sort.
                pageIndex = 0;
                hasMore = true;
                getData(0);
                break;
            case R.id.tab2:
                v.setSelected(true);
                findViewById(R.id.tab1).setSelected(false);
                findViewById(R.id.tab3).setSelected(false);
                orderby = ORDERBY_HOT;
                pageIndex = 0;
                hasMore = true;
                getData(0);
                break;
            case R.id.tab3:
                v.setSelected(true);
                findViewById(R.id.tab1).setSelected(false);
                findViewById(R.id.tab2).setSelected(false);
                orderby = ORDERBY_PRICE;
                pageIndex = 0;
                hasMore = true;
                getData(0);
                break;
            }
        }
    }
    
    /**
     * Requests ten products from offset start for the current sort, car and stored location. start
     * is an item offset, not a page number: the first page passes 0, later pages pass the count
     * already held.
     */
    private void getData(final int start){
        isLoading = true;
        ProgressUtil.showProgress(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("start", String.valueOf(start));
        reqParams.put("limit", "10");
        reqParams.put("carStyleId", String.valueOf(carId));
        reqParams.put("orderby", orderby);
        reqParams.put("latitude", SystemParams.getLatitude(MainApplication.getInstance()));
        reqParams.put("longitude", SystemParams.getLongitude(MainApplication.getInstance()));
        params.put("params", reqParams);
        params.put("url", HttpCaller.base_url+"AppListPageServiceProduct");
        params.put("method", "GET");
        // order keeps the sort at send time so the handler can tell a reply for an older tab.
        final String order = orderby;
        params.put("callback", new AbstractHttpHandler() {
            @Override
            public void handleResult(Object result) {
                // A late reply for a tab the user has left is dropped; the new tab's reply follows.
                if (!order.equals(orderby)) {
                    return;
                }
                isLoading = false;
                ProgressUtil.dismissProgerss();
                JSONArray array = ((JSONObject)result).optJSONArray("root");
                // A missing or empty root array means there are no more items for this sort.
                if(array!=null && array.length() > 0){
                    ArrayList<ProductInfo> list = new ArrayList<ProductInfo>();
                    for(int i = 0;i<array.length();i++){
                        JSONObject object = array.optJSONObject(i);
                        ProductInfo info = ProductInfo.jsonToBean(object);
                        list.add(info);
                    }
                    // A first page replaces the items shown; an empty one clears them below.
                    if (pageIndex == 0){
                    	productInfos.clear();
                    }
                    if(list.isEmpty()){
                        hasMore = false;
                    }else{
                        productInfos.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    // An empty first page also empties the list, so a sort with no products shows
                    // none.
                    hasMore = false;
                    if (pageIndex == 0) {
                        productInfos.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                DLog.e("ProductListActivity", result.toString());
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
		// Index of the last visible row, e.g. first 5 and 6 visible gives 10, which is the last
		// row when totalItemCount is 11.
		int endIndex = firstVisibleItem + visibleItemCount - 1;
        // Paging only while the user scrolls or flings, since onScroll is also called while idle
        // when the list lays out.
        if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if (endIndex ==  totalItemCount - 1){
                if(hasMore){
                	if (!isLoading){
                        // pageIndex only has to become non-zero so the reply appends; the offset
                        // is the count already held, e.g. 20 items loaded asks from 20.
                        pageIndex++;
                        getData(productInfos.size());
                	}
                }
            }
        }	
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProductInfo info = mAdapter.getItem(position);
        Intent intent = new Intent(this, ProductDetialActivity.class);
        // Only the id is passed and no flag, so the detail screen opens with reloadInPlace false.
        intent.putExtra("productinfo", info.id);
        startActivity(intent);
    }
}
