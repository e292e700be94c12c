/*
 * Lists nearby shops in pages of ten from the ListPageRescueSShop endpoint, sending the stored
 * coordinates and, when there is one, the brand of the user's first car. getData asks for rows
 * starting at arrayList.size() and appends the parsed Rescue rows to the list it shares with
 * RescueSearchAdapter. Paging stops once a response has no rows. onScroll calls getData again when
 * the last row becomes visible during a scroll. The photo paths passed in by RescueActivity are
 * handed to the adapter, which uploads them when a request is sent.
 */
package com.raltelix.cheyixing.ui.rescue;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.Rescue;
import com.raltelix.cheyixing.model.user.Car;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.util.DLog;
import com.raltelix.cheyixing.util.ProgressUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RescueSearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private ListView mListView;
    private TextView tv_carNum;
    private RescueSearchAdapter adapter;
    private int mScrollState;
    /**
     * True while a request runs, so scroll events during it cannot start a second page load.
     */
    private boolean isLoading = false;
    /**
     * Set to false after the first response with no rows and never set back, which ends paging.
     */
    private boolean hasMore = true;
    /**
     * Counts page requests; 0 marks the first load, and only that result clears the list before
     * adding rows.
     */
    private int pageIndex = 0;
    /**
     * Backs the adapter by reference; its size is the start offset of the next page.
     */
    private ArrayList<Rescue> arrayList = new ArrayList<Rescue>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_rescue);

        initViews();
    }

    private void initViews() {
        TopBar bar = (TopBar) findViewById(R.id.titlebar);
        bar.setRightBntState(false);
        bar.setConterText(getString(R.string.help_rescue));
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
        tv_carNum = (TextView) findViewById(R.id.txt1);
        if (LoginUserEntityManager.getInstance().isLogined()) {
            User user = LoginUserEntityManager.getInstance().getData();
            if (user.getCars() != null && !user.getCars().isEmpty()) {
                tv_carNum.setOnClickListener(this);
                tv_carNum.setText(user.getCars().get(0).getCarNum());
            }
        }
        adapter = new RescueSearchAdapter(this, arrayList);
        // Without this extra, setFilePathes is never called, so the adapter sends requests with no
        // upload step.
        if (getIntent().hasExtra("filePathes")) {
            adapter.setFilePathes((ArrayList<String>) getIntent().getSerializableExtra("filePathes"));
        }
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);

        getData();
    }

    private void getData() {
        // Set before the request goes out so onScroll cannot start another page while this one is
        // pending.
        isLoading = true;

        ProgressUtil.showProgress(this);
        HashMap<String, Object> params = new HashMap<String, Object>();
        Map<String, String> reqParams = new HashMap<String, String>();
        // Offset paging: after two full pages the list holds 20 rows, so the next request asks for
        // start 20 and limit 10.
        reqParams.put("start", arrayList.size() + "");
        reqParams.put("limit", "10");
        reqParams.put("longitude", SystemParams.getLongitude(this));
        reqParams.put("latitude", SystemParams.getLatitude(this));
        if (LoginUserEntityManager.getInstance().isLogined()) {
            List<Car> cars = LoginUserEntityManager.getInstance().getData().getCars();
            if (cars != null && cars.size() > 0) {
                // Sent as brandsName only for a logged-in user who has at least one car.
                reqParams.put("brandsName", cars.get(0).getBrandsName());
            }
        }
        params.put("params", reqParams);
        params.put("url", HttpCaller.base_url + "ListPageRescueSShop");
        params.put("method", "GET");
        params.put("callback", new AbstractHttpHandler() {
            @Override
            public void handleResult(Object result) {
                ProgressUtil.dismissProgerss();
                // Rows are read from the root array; if it is missing or empty, paging ends.
                JSONArray array = ((JSONObject) result).optJSONArray("root");
                if (array != null && array.length() > 0) {
                    ArrayList<Rescue> list = Rescue.getRescues(array);
                    if (pageIndex == 0)
                        arrayList.clear();
                    // A non-empty array that parses to no rows also ends paging.
                    if (!list.isEmpty()) {
                        arrayList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else
                        hasMore = false;
                } else
                    hasMore = false;
                DLog.e("RescueSearchActivity", result.toString());
            }

            @Override
            public void onAfterHandle(boolean success) {
                // Clearing the flag here lets the next scroll that reaches the end request another
                // page.
                isLoading = false;
            }
        });
        HttpCaller.getInstance().service(params);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so that onScroll loads more rows only while the list is moving.
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 15 rows, first visible row 5 and 10 rows visible, the last visible row is
        // 14, which equals 15 - 1, so the end is on screen.
        final int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        // The list must be moving, the last row must be on screen, the server must have more rows,
        // and no request may be running.
        if (mScrollState != SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1) && hasMore && !isLoading) {
            pageIndex++;
            getData();
        }
    }
}
