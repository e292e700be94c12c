/*
 * Shows a list of traffic regulation entries read from a JSON asset bundled with the app. initView
 * reads the asset named by Config.KEY_TRAFFIC_REGULATIONS as UTF-8 text and takes its "peccancy"
 * array. It turns each element into a TrafficRegulations item and hands the whole list to a
 * TrafficRegulationsAdapter. The top bar's back button closes the screen.
 */
package com.raltelix.cheyixing.ui.traffic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.traffic.TrafficRegulations;
import com.raltelix.cheyixing.util.IOUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficRegulationsActivity extends Activity implements
		BaseLinearlayout.OnTopBarEvent {
	public TopBar topbar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_regulations_layout);
		initView();
	}

	private void initView() {
		topbar = (TopBar) findViewById(R.id.topbar_traffic_id);
		topbar.setContentTextState(true);
		topbar.setLeftBntState(true);
		topbar.setLeftImageViewResources(R.drawable.common_back);
		topbar.setRightBntState(false);
		topbar.setmOnTopBarEvent(this);

		ListView listview = (ListView) findViewById(R.id.traffic_regulation_listview);
		ArrayList<TrafficRegulations> listItem = new ArrayList<TrafficRegulations>();
		// Any failure here, such as a missing asset, malformed JSON or a missing "peccancy" key,
		// is only printed. setAdapter comes after the loop, so one bad element leaves the list
		// with no rows at all.
		try {
			String result = IOUtil.inputStream2String(getAssets().open(
					Config.KEY_TRAFFIC_REGULATIONS), "UTF-8");
			JSONArray ary = new JSONObject(result).getJSONArray("peccancy");
			for (int i = 0; i < ary.length(); i++) {
				TrafficRegulations item = TrafficRegulations.parseJSON(ary
						.getJSONObject(i));
				listItem.add(item);
			}
			listview.setAdapter(new TrafficRegulationsAdapter(listItem));
		} catch (Exception e) {
			e.printStackTrace();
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
