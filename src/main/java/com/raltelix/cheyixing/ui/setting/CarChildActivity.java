/*
 * Second step of the car picker: lists the sub-models of one brand passed in the intent, and a tap
 * opens the style step for that sub-model, forwarding the brand name this screen received. When
 * the style step returns RESULT_OK under request code 200, its "result" string is passed back
 * unchanged and this screen closes. The result travels back this way through each step to the
 * first caller.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.settings.CarChild;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.ArrayList;

/**
 *
 * @Description: 车型二级选择界面
 * 
 */
public class CarChildActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;

	private String title;

	private ArrayList<CarChild> carChilds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carchild_layout);

		// The title is shown both in the top bar and in the header text view.
		title = getIntent().getStringExtra("title");
		// 获取车型列表
		carChilds = (ArrayList<CarChild>) getIntent().getSerializableExtra(
				"carChilds");
		initView();
	}

	private void initView() {
		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setRightBntState(false);
		bar.setConterText(title);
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
		TextView tv = (TextView) findViewById(R.id.txt1);
		tv.setText(title);

		CarChildAdapter adapter = new CarChildAdapter(this, carChilds);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 确定车型则关闭页面
		case 200:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				// Only the "result" string is forwarded; a cancelled style step leaves this screen
				// open.
				intent.putExtra("result", data.getStringExtra("result"));
				setResult(RESULT_OK, intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CarChildAdapter adapter = (CarChildAdapter) parent.getAdapter();
		CarChild carChild = adapter.getItem(position);
		// A sub-model with no styles shows a reminder toast instead of opening an empty list.
		if (carChild.carStyles == null || carChild.carStyles.isEmpty()) {
			ToastUtils.showToast(getApplicationContext(), "提醒", getString(R.string.have_no_car_info));
		} else {
			// 跳转到车型选择界面
			Intent intent = new Intent(CarChildActivity.this,
					CarStyleActivity.class);
			intent.putExtra("title", carChild.name);
			intent.putExtra("carStyles", carChild.carStyles);
			// The brand name comes from this screen's own intent and the sub-model name is added,
			// so the style step holds both names.
			intent.putExtra("carmodel", getIntent().getStringExtra("carmodel"));
			intent.putExtra("carchild", carChild.name);
			startActivityForResult(intent, 200);
		}
	}

}
