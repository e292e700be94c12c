/*
 * Lets a logged-in user view and edit a profile: car brand, model and plate, name, phone, ID
 * number, a two-part address, postal code and recipient name. The ten text fields are filled from
 * the stored user. Fields 1 and 2 are instead filled by a car picker started for result. The
 * submit button first checks that every registered field has text, then sends all values in one
 * GET request. The reply shows a toast, and its JSON is parsed into a User that is passed to
 * login.
 */
package com.raltelix.cheyixing.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.util.DLog;
import com.raltelix.cheyixing.util.ProgressUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @ClassName: BaseInfoActivity
 * @Description: 我的资料界面
 * 
 */
public class BaseInfoActivity extends BaseActivity implements
		BaseLinearlayout.OnTopBarEvent, View.OnClickListener {

	/**
	 * Request code for the car picker; onActivityResult handles results only for this code.
	 */
	private static final int CODE_CARMODEL = 10;

	/**
	 * Maps each text field to the prompt stored in its tag, and checkData toasts that prompt when
	 * the field is empty. A field is checked only if its reflection lookup in initViews succeeded.
	 */
	private HashMap<TextView, String> alerts = new HashMap<TextView, String>();

	private TextView text1, text2, text3, text4, text5, text6, text7, text8,
			text9, text10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baseinfo_layout);

		initViews();
	}

	private void initViews() {

		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setmOnTopBarEvent(this);
		bar.setRightBntState(false);
		bar.setLeftImageViewResources(R.drawable.common_back);
		bar.setConterText(getString(R.string.setting_baseinfo));

		// 通过反射查找txt1~txt10,并登记各自tag中的提示文本
		for (int i = 0; i < 10; i++) {
			try {
				// The R.id field named "txt" + (i + 1) is read by reflection, e.g. i = 0 gives
				// R.id.txt1. A failure for one index is logged, and that field gets no click
				// listener and no check.
				TextView tv = (TextView) findViewById(R.id.class
						.getField("txt" + (i + 1)).getInt(null));
				tv.setOnClickListener(this);
				alerts.put(tv, (String) tv.getTag());
			} catch (Exception e) {
				DLog.e(e);
			}
		}
		findViewById(R.id.btn1).setOnClickListener(this);

		text1 = (TextView) findViewById(R.id.txt1);
		text2 = (TextView) findViewById(R.id.txt2);
		text3 = (TextView) findViewById(R.id.txt3);
		text4 = (TextView) findViewById(R.id.txt4);
		text5 = (TextView) findViewById(R.id.txt5);
		text6 = (TextView) findViewById(R.id.txt6);
		text7 = (TextView) findViewById(R.id.txt7);
		text8 = (TextView) findViewById(R.id.txt8);
		text9 = (TextView) findViewById(R.id.txt9);
		text10 = (TextView) findViewById(R.id.txt10);

		// 如果已经登录,更新UI
		if (LoginUserEntityManager.getInstance().isLogined()) {
			User user = LoginUserEntityManager.getInstance().getData();
			if (user != null) {
				if (user.getCars().size() > 0) {
					text1.setText(user.getCars().get(0).getBrandsName());
					text2.setText(user.getCars().get(0).getModelName());
					text3.setText(user.getCars().get(0).getCarNum());
				}
				text4.setText(user.getName());
				text5.setText(user.getTel());
				text6.setText(user.getIdnum());
				// The stored address is split at its first space. For "abc de fg", text7 gets
				// "abc" and text8 gets "de fg"; with no space, text7 gets the whole string and
				// text8 is empty. updateData joins the two parts back with one space.
				text7.setText(user.getAddr().replaceAll(" .*", ""));
				text8.setText(user.getAddr().replaceFirst("^[^ ]* ?", ""));
				text9.setText(user.getPostalCode());
				text10.setText(user.getReciveUserName());
			}

		}
	}

	@Override
	public void OnTopBarLeftBntEvent() {

		onBackPressed();
	}

	@Override
	public void OnTopBarRightBntEvent() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 选择车型
		case R.id.txt1:
			// The brand and model fields both open the same picker, and its result fills both
			// fields at once.
			Intent intent = new Intent(BaseInfoActivity.this,
					CarModelActivity.class);
			startActivityForResult(intent, CODE_CARMODEL);
			break;
		// 选择车型
		case R.id.txt2:
			Intent intent2 = new Intent(BaseInfoActivity.this,
					CarModelActivity.class);
			startActivityForResult(intent2, CODE_CARMODEL);
			break;

		case R.id.btn1:
			if (checkData()) {
				updateData();
			}
			break;
		default:
			break;
		}

	}

	private boolean checkData() {
		boolean flag = true;
		// A HashMap's iteration order is not the field order, so which empty field's prompt shows
		// is not fixed; at most one prompt is shown per check.
		for (Map.Entry<TextView, String> entry : alerts.entrySet()) {
			if (TextUtils.isEmpty(entry.getKey().getText())) {
				ToastUtils.showToastWithOutTitle(getApplicationContext(),
						entry.getValue());
				flag = false;
				break;
			}
		}
		return flag;
	}

	private void updateData() {
		if (LoginUserEntityManager.getInstance().isLogined()) {
			String brands = text1.getText().toString();
			String model = text2.getText().toString();
			String carNum = text3.getText().toString();
			String name = text4.getText().toString();
			String tel = text5.getText().toString();
			String idnum = text6.getText().toString();
			String addr = text7.getText().toString();
			String postalCode = text9.getText().toString();
			String reciveUserName = text10.getText().toString();

			// Rejoins the two address parts with a single space, undoing the split made in
			// initViews.
			addr = addr + " " + text8.getText().toString();

			String uid = LoginUserEntityManager.getInstance().getData().getId()
					+ "";

			ProgressUtil.showProgress(BaseInfoActivity.this);

			HashMap<String, Object> params = new HashMap<String, Object>();
			Map<String, String> reqParams = new HashMap<String, String>();
			reqParams.put("brands", brands + "");
			reqParams.put("model", model + "");
			reqParams.put("carNum", carNum + "");
			reqParams.put("name", name);
			reqParams.put("tel", tel);
			reqParams.put("idnum", idnum);
			reqParams.put("postalCode", postalCode);
			reqParams.put("reciveUserName", reciveUserName);
			reqParams.put("addr", addr);
			reqParams.put("uid", uid);
			params.put("params", reqParams);
			params.put("url", HttpCaller.base_url
					+ "ModifyUserInfo");
			// HttpCaller takes a single map holding the parameter map, the url, the method and the
			// callback; the progress shown above is closed in handleResult.
			params.put("method", "GET");
			params.put("callback", new AbstractHttpHandler() {

				@Override
				public void handleResult(Object result) {
					ProgressUtil.dismissProgerss();
					JSONObject jsonObject = (JSONObject) result;
					// On failure the toast shows the text of the "success" field, and the result
					// is passed to login whatever the outcome.
					if (jsonObject.optBoolean("success", false)) {
						ToastUtils.showToastWithOutTitle(getApplicationContext(),
								"修改成功!");
					} else {
						ToastUtils.showToastWithOutTitle(getApplicationContext(),
								jsonObject.optString("success"));
					}
					LoginUserEntityManager.getInstance().login(
							User.parseJson(result));
				}
			});

			HttpCaller.getInstance().service(params);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_CARMODEL:
				// The picker returns a JSON string: its "carmodel" value fills txt1 and "carchild"
				// fills txt2. A parse failure is printed and leaves both fields unchanged.
				String carmodel = data.getStringExtra("result");
				try {
					JSONObject object = new JSONObject(carmodel);
					TextView tv_carModel = (TextView) findViewById(R.id.txt1);
					tv_carModel.setText(object.optString("carmodel"));
					TextView tv_type = (TextView) findViewById(R.id.txt2);
					tv_type.setText(object.optString("carchild"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the Umeng analytics agent.
		MobclickAgent.onResume(this);
	}
}
