/*
 * First step of the car picker: parses the brand list in the background, shows it in a list with
 * pinned letter headers, and lets a side letter bar jump to each letter's header. While a letter
 * is touched, a floating text view added to the window shows that letter; it is hidden 1.5 seconds
 * after the last touch. Tapping a brand with sub-models opens the second step. When that step
 * returns RESULT_OK under request code 100, the "result" string is passed back to this screen's
 * caller and this screen closes.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.parser.JsonParser;
import com.raltelix.cheyixing.common.view.AlphaView;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.PinnedSectionListView;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.settings.CarModel;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.util.DLog;
import com.raltelix.cheyixing.util.ProgressUtil;
import com.raltelix.cheyixing.util.StreamUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * @Description: 车型一级选择界面
 * 
 */
public class CarModelActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PinnedSectionListView mListView;
	private AlphaView mAlphaView;
	private TextView overlay; // 对话框首字母textview
	private OverlayThread overlayThread; // 显示首字母对话框

	/**
	 * JSON passed in the intent; when it is empty, the parse task reads the bundled car.txt asset
	 * instead.
	 */
	private String jsonStr;

	private ArrayList<CarModel> carModels;

	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_model);

		initViews();

		jsonStr = getIntent().getStringExtra("jsonStr");

		// 数据解析
		ParserTask task = new ParserTask();
		// Parsing starts after initViews because onPostExecute uses the list, the letter bar and
		// the handler set up there.
		task.execute();
	}

	@Override
	protected void onDestroy() {
		// overlay stays null unless onPostExecute created it, so the window view is removed only
		// in that case.
		super.onDestroy();
		// 移除alpha悬浮窗口
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.removeView(overlay);
		}
	}

	private void initViews() {

		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setRightBntState(false);
		bar.setConterText(getString(R.string.carmodel_select));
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

		mListView = (PinnedSectionListView) findViewById(R.id.listView);
		mAlphaView = (AlphaView) findViewById(R.id.alphaView);

		mListView.setShadowVisible(false);

		// 设置右方触摸监听
		mAlphaView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// A Handler made without a looper binds to the thread running onCreate, the main thread,
		// so the delayed hide runs on the UI thread.
		handler = new Handler();

		mListView.setOnItemClickListener(this);
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The letter view is added straight to the window manager, not to the layout. Its flags
		// keep it from taking focus or touches, so the list below keeps working.
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 确定车型则关闭页面
		case 100:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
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
		CarModelAdapter adapter = (CarModelAdapter) parent.getAdapter();
		CarModel carModel = adapter.getItem(position);
		// type为1的是首字母分组项
		if (carModel.type != CarModel.TYPE_TITLE) {
			if (carModel.carChilds == null || carModel.carChilds.isEmpty()) {
				ToastUtils.showToast(getApplicationContext(), "提醒",
						getString(R.string.have_no_car_info));
			} else {
				// 跳转到二级车型界面
				Intent intent = new Intent(CarModelActivity.this,
						CarChildActivity.class);
				intent.putExtra("title", carModel.name);
				intent.putExtra("carChilds", carModel.carChilds);
				// The brand name is sent both as the title and as "carmodel", which the later
				// steps pass on.
				intent.putExtra("carmodel", carModel.name);
				startActivityForResult(intent, 100);
			}
		}
	}

	private class LetterListViewListener implements
			AlphaView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no header in the list are ignored. alphaIndexer is set only after a
			// successful parse, and the letter bar is made visible only then.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mListView.setSelection(position);
				overlay.setText(s);
				overlay.setVisibility(View.VISIBLE);

				// Removing the pending hide first restarts the 1500 ms timer on each new letter,
				// so the overlay stays up while the finger moves.
				handler.removeCallbacks(overlayThread);
				// 延迟一段时间取消overlay的显示
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	// 数据解析异步任务
	private class ParserTask extends AsyncTask<Void, Void, ArrayList<CarModel>> {

		@Override
		protected void onPreExecute() {
			ProgressUtil.showProgress(CarModelActivity.this);
		}

		@Override
		protected ArrayList<CarModel> doInBackground(Void... params) {

			try {
				String jsonStr = null;
				String rootKey = "carStyleJson";
				// With no intent JSON, the asset is read and parsed under root key "infos"; JSON
				// from the intent is parsed under "carStyleJson".
				if (TextUtils.isEmpty(CarModelActivity.this.jsonStr)) {
					jsonStr = StreamUtil
							.getStringFromInputStream(getAssets().open(
									"car.txt"));
					rootKey = "infos";
				} else {
					jsonStr = CarModelActivity.this.jsonStr;
				}
				return JsonParser.parserCarModel(jsonStr, rootKey);
			} catch (IOException e) {
				DLog.e(e);
			}
			// An IO failure returns null. onPostExecute then only dismisses the progress, and the
			// list stays empty.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CarModel> result) {
			ProgressUtil.dismissProgerss();
			// A screen already destroyed gets no overlay window: onDestroy has passed.
			if (result != null && !isDestroyed()) {
				carModels = result;
				CarModelAdapter adapter = new CarModelAdapter(
						CarModelActivity.this, carModels);
				mListView.setAdapter(adapter);
				mAlphaView.setVisibility(View.VISIBLE);

				// Each header row's index is stored under its letter, e.g. headers A at 0 and B at
				// 7 give {A=0, B=7}. A repeated letter keeps its last index.
				alphaIndexer = new HashMap<String, Integer>();
				for (int i = 0; i < carModels.size(); i++) {
					if (carModels.get(i).type == CarModel.TYPE_TITLE) {
						alphaIndexer.put(carModels.get(i).letter, i);
					}
				}
				// The hide runnable and the overlay are created after alphaIndexer, once the
				// letter bar has been made visible.
				overlayThread = new OverlayThread();
				initOverlay();
			}

		}
	}
}
