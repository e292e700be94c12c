/*
 * Shows a car-style list passed in by the launching screen and hands the chosen style back to it.
 * The "carStyles" extra is shown through CarStyleAdapter, where year title rows sit among the
 * style rows. Tapping a style row builds a JSON string from that style's fields plus the
 * "carmodel" and "carchild" extras passed through from the intent. The activity then returns that
 * string under "result" with RESULT_OK and closes. Taps on title rows are ignored, so only a real
 * style can be returned.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.PinnedSectionListView;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.settings.CarStyle;
import com.raltelix.cheyixing.ui.abs.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车型选择子菜单
 * 
 */
public class CarStyleActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private PinnedSectionListView mListView;
	private String title;
	private ArrayList<CarStyle> carStyles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carstyle_layout);
		title = getIntent().getStringExtra("title");
		// The adapter shows rows in the order given, so any year grouping must already be present
		// in this list.
		carStyles = (ArrayList<CarStyle>) getIntent().getSerializableExtra("carStyles");
		initViews();
	}
	
	private void initViews() {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setRightBntState(false);
		topBar.setConterText(getString(R.string.carmodel_select));
		topBar.setLeftImageViewResources(R.drawable.common_back);
		topBar.setmOnTopBarEvent(new BaseLinearlayout.OnTopBarEvent() {
			@Override
			public void OnTopBarRightBntEvent() {

			}

			@Override
			public void OnTopBarLeftBntEvent() {
				CarStyleActivity.this.onBackPressed();
			}
		});
		
		mListView = (PinnedSectionListView) findViewById(R.id.listView);
		mListView.setShadowVisible(false);
		CarStyleAdapter carStyleAdapter = new CarStyleAdapter(this,carStyles);
		mListView.setAdapter(carStyleAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CarStyleAdapter adapter = (CarStyleAdapter) parent.getAdapter();
		CarStyle carStyle = adapter.getItem(position);
		// 年份分组项不是车型, 不能选
		if (carStyle.type == CarStyle.TYPE_TITLE) {
			return;
		}
		// If a put throws, the entries added before it are still sent, and the entries after it
		// are missing.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", carStyle.id);
			jsonObject.put("name", carStyle.name);
			jsonObject.put("year", carStyle.year);
			jsonObject.put("price", carStyle.price);
			jsonObject.put("officialPrice", carStyle.officialPrice);
			// If the extra is absent, getStringExtra gives null, and JSONObject.put with a null
			// value removes the key, so the result simply lacks "carmodel".
			jsonObject.put("carmodel", getIntent().getStringExtra("carmodel"));
			jsonObject.put("carchild", getIntent().getStringExtra("carchild"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = jsonObject.toString();
		Intent intent = new Intent();
		intent.putExtra("result", result);
		// The result must be set before finish() so that the caller's onActivityResult receives
		// it.
		setResult(RESULT_OK,intent);
		finish();
	}
	
}
