/*
 * Runs a form for joining a group car purchase. Group-buy details come from the shared
 * AppListPageActiveEntityManager through an observer that lives from onCreate to onDestroy. When
 * they arrive, the screen is filled with the title, image, description and the logged-in user's
 * contact details. Gender is chosen in a dialog, and the car model in CarModelActivity, whose JSON
 * result sets carId. Submitting checks name, phone and carId, then sends JoinGroupBuy through
 * HttpCaller; success marks the group buy as joined in the manager. Umeng analytics sessions
 * follow onResume and onPause.
 */
package com.raltelix.cheyixing.ui.recommend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.manager.Observer;
import com.raltelix.cheyixing.common.media.MediaManager;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.recommend.AppListPageActive;
import com.raltelix.cheyixing.model.recommend.AppListPageActiveEntityManager;
import com.raltelix.cheyixing.model.recommend.GroupBuyInfo;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.setting.CarModelActivity;
import com.raltelix.cheyixing.util.CommonUtil;
import com.raltelix.cheyixing.util.ImageUtil;
import com.raltelix.cheyixing.util.StringUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamBuyCarActivity extends Activity implements
		BaseLinearlayout.OnTopBarEvent {

	private TopBar topbar;
	private ImageView imageView;
	private TextView title;
	private TextView info;

	private EditText name;
	private EditText phone;
	private TextView sexTV;
	private TextView carTV;
	private Button btn;
	private EditText message;

	/**
	 * The request code for CarModelActivity, matched again in onActivityResult.
	 */
	public static final int CODE_CARMODEL = 1;

	/**
	 * Null until the observer delivers group-buy data. The car_tv click does nothing while it is
	 * null.
	 */
	private GroupBuyInfo groupBuyInfo;

	/**
	 * Stays 0 until a car model is chosen. doRequestJoinGroupBuy() refuses to submit while it is 0.
	 */
	private int carId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_team_buy_car);
		initContentView();
		AppListPageActiveEntityManager.getInstance().addObserver(
				appListPageActiveObserver);
	}

	private void initContentView() {
		topbar = (TopBar) this.findViewById(R.id.topbar_main_id);
		topbar.setRightBntState(false);
		topbar.setLeftImageViewResources(R.drawable.common_back);
		topbar.setmOnTopBarEvent(this);

		imageView = (ImageView) findViewById(R.id.buycarImage);
		title = (TextView) findViewById(R.id.title);
		info = (TextView) findViewById(R.id.info);
		name = (EditText) findViewById(R.id.contact_et);
		phone = (EditText) findViewById(R.id.phone_et);
		sexTV = (TextView) findViewById(R.id.sex);
		carTV = (TextView) findViewById(R.id.car_tv);
		btn = (Button) findViewById(R.id.submit);
		message = (EditText) findViewById(R.id.message_et);
	}

	protected void resetUIForGroupBuy() {
		// This needs groupBuyInfo to be non-null. The observer calls it only after checking that.
		topbar.setConterText(groupBuyInfo.getTitle());
		MediaManager.getInstance().loadImage(this, groupBuyInfo.getImage(),
				imageView, false);
		title.setText(groupBuyInfo.getTitle());
		// The description comes with <br> tags, which become newlines for the plain TextView. For
		// example, "a<br>b" becomes "a", a newline, then "b".
		info.setText(groupBuyInfo.getInfo().replaceAll("<br>", "\n"));

		User user = LoginUserEntityManager.getInstance().getData();
		// With no logged-in user, the contact fields stay empty for manual entry.
		if (user != null) {
			name.setText(user.getName());
			phone.setText(user.getTel());
			sexTV.setText(User.getGenderString(user.getGender()));
			sexTV.setCompoundDrawables(
					User.getGenderDrawable(user.getGender()), null, null, null);
		}

		// A group buy already joined gets the same disabled, grayed button as error code "7" in
		// handleError.
		if (groupBuyInfo.isJoin()) {
			btn.setEnabled(false);
			btn.getBackground().setColorFilter(ImageUtil.getGrayColorFilter());
		}
	}

	/**
	 * Dispatches on the view id. The sex and sex2 views both open the gender dialog.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sex:
		case R.id.sex2:
			// The dialog preselects the position of the current text in CommonUtil.SEXES. If
			// nothing matches, such as with empty text, index 0 is preselected.
			int index = 0;
			String sex = sexTV.getText().toString();
			for (int i = 0; i < CommonUtil.SEXES.length; i++) {
				if (CommonUtil.SEXES[i].equals(sex)) {
					index = i;
					break;
				}
			}
			CommonUtil.showChooseSexDialog(this, index,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both SEXES and ICONS, so the two arrays must stay
							// parallel.
							sexTV.setText(CommonUtil.SEXES[which]);
							sexTV.setCompoundDrawablesWithIntrinsicBounds(
									TeamBuyCarActivity.this.getResources()
											.getDrawable(CommonUtil.ICONS[which]),
									null,
									TeamBuyCarActivity.this.getResources()
											.getDrawable(
													R.drawable.ic_gray_right),
									null);
							dialog.dismiss();
						}
					});
			break;
		case R.id.submit:
			doRequestJoinGroupBuy();
			break;
		case R.id.car_tv:
			if (groupBuyInfo != null) {

				Intent intent = new Intent(this, CarModelActivity.class);
				// The car style JSON supplies the choices for CarModelActivity. Its pick comes
				// back through onActivityResult.
				intent.putExtra("jsonStr", groupBuyInfo.getCarStyleJson());
				startActivityForResult(intent, CODE_CARMODEL);
			}
			break;
		}
	}

	private void doRequestJoinGroupBuy() {
		String username = name.getText().toString();
		String tel = phone.getText().toString();
		String msg = message.getText().toString();

		// All three values must be set. For example, a filled name and phone with no car model
		// chosen leaves carId at 0, so a toast is shown and nothing is sent.
		if (StringUtil.isEmpty(username) || StringUtil.isEmpty(tel)
				|| carId == 0) {
			ToastUtils.showToastWithOutTitle(this,
					getString(R.string.recommend_active_cant_submit1));
			return;
		}

		CommonUtil.showProgressDialog(this, getString(R.string.doing));

		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> reqParams = new HashMap<String, String>();
		// uid is sent only for a logged-in user. Otherwise the request goes without it.
		if (LoginUserEntityManager.getInstance().getData() != null) {
			reqParams.put("uid", String.valueOf(LoginUserEntityManager
					.getInstance().getData().getId()));
		}
		reqParams.put("gid", String.valueOf(groupBuyInfo.getId()));
		reqParams.put("userName", username);
		reqParams.put("tel", tel);
		reqParams.put("carStyleId", String.valueOf(carId));
		reqParams.put("msg", msg);
		// Gender is sent as the text shown in sexTV, not as an index.
		reqParams.put("gender", sexTV.getText().toString());

		params.put("url", HttpCaller.base_url + "JoinGroupBuy");
		params.put("params", reqParams);
		params.put("method", "GET");
		params.put("callback", new AbstractHttpHandler() {

			@Override
			public void handleResult(Object result) {
				// Both handlers close the progress dialog opened before the request, since each
				// one ends it.
				CommonUtil.closeProgressDialog();

				// Updates the shared group-buy state held by the manager.
				AppListPageActiveEntityManager.getInstance()
						.markGroupBuyToJoined();
				ToastUtils
						.showToastWithOutTitle(
								TeamBuyCarActivity.this,
								TeamBuyCarActivity.this
										.getString(R.string.recommend_active_submit_finish));
			}

			@Override
			public boolean handleError(String errorCode) {
				CommonUtil.closeProgressDialog();
				if ("7".equals(errorCode)) {
					btn.setEnabled(false);
					btn.getBackground().setColorFilter(
							ImageUtil.getGrayColorFilter());
				}
				return false;
			}
		});
		HttpCaller.getInstance().service(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick leaves carTV and carId unchanged.
		if (requestCode == CODE_CARMODEL && resultCode == RESULT_OK) {
			try {
				// The "result" extra must hold a JSON object with name and id. If "name" parses
				// but "id" fails, carTV changes while carId keeps its old value.
				JSONObject jsonObj = new JSONObject(
						data.getStringExtra("result"));
				carTV.setText(jsonObj.getString("name"));
				carId = jsonObj.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppListPageActiveEntityManager.getInstance().removeObserver(
				appListPageActiveObserver);
	}

	private Observer<AppListPageActive> appListPageActiveObserver = new Observer<AppListPageActive>() {

		@Override
		public void onDataLoaded(AppListPageActive data) {
			// The group buy is read from the manager rather than from the data argument. If there
			// is none, the screen stays unfilled and groupBuyInfo stays null.
			GroupBuyInfo groupBuyInfo = AppListPageActiveEntityManager
					.getInstance().getData().getGroupBuy();
			if (groupBuyInfo != null) {
				TeamBuyCarActivity.this.groupBuyInfo = groupBuyInfo;
				resetUIForGroupBuy();
			}
		}

	};

	@Override
	public void OnTopBarLeftBntEvent() {
		// The top bar's left button acts as back and closes the form.
		finish();
	}

	@Override
	public void OnTopBarRightBntEvent() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
