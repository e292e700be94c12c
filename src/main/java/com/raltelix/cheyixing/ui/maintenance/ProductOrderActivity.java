/*
 * Shows one product's details for ordering and, on the order button, sends a CreateOrder request
 * whose result starts a payment. The product comes from the "productInfo" intent extra, and
 * contact fields are prefilled from the logged-in user. onClick routes taps on the gender, phone,
 * date, time and car-number views to dialogs, and those dialogs write their choices back into the
 * same text views. createOrder later reads those views to build the request, and passes the
 * "order" object from the response to AlipaySDK. When the "onlyShow" extra is true, the user-info
 * area and both buttons are hidden, so the screen is read-only.
 */
package com.raltelix.cheyixing.ui.maintenance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.baoyang.ProductInfo;
import com.raltelix.cheyixing.model.baoyang.ProductOrderInfo;
import com.raltelix.cheyixing.model.user.Car;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.payment.alipay.AlipaySDK;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.ui.recommend.ActiveOtherInfoAdapter;
import com.raltelix.cheyixing.util.CommonUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private ProductInfo info;
	private TextView tv_date;
	private TextView tv_userTime;
	private EditText ed_phone;
	private EditText ed_name;
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView tv_sex;
	private TextView tv_carNum;
	private int mHour;
	private int mMinute;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_order);
		// initViews dereferences info directly, so the intent must carry a "productInfo" extra.
		info = (ProductInfo) getIntent().getSerializableExtra("productInfo");
		// This Boolean is unboxed by the onlyShow check in initViews, so the intent must also
		// carry "onlyShow".
		Boolean onlyShow = (Boolean) getIntent().getSerializableExtra(
				"onlyShow");
		initViews(onlyShow);
	}

	private void initViews(Boolean onlyShow) {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setRightBntState(false);
		topBar.setConterText(getString(R.string.product_order));
		topBar.setLeftImageViewResources(R.drawable.common_back);
		topBar.setmOnTopBarEvent(new BaseLinearlayout.OnTopBarEvent() {

			@Override
			public void OnTopBarRightBntEvent() {

			}

			@Override
			public void OnTopBarLeftBntEvent() {
				onBackPressed();
			}
		});
		TextView tv_name = (TextView) findViewById(R.id.txt1);
		TextView tv_shopName = (TextView) findViewById(R.id.txt2);
		TextView tv_time = (TextView) findViewById(R.id.txt4);
		tv_name.setText(info.name);
		tv_shopName.setText(info.shopName);
		tv_time.setText(info.serviceTime);

		// otherInfo is parsed as a JSON array for the grid. If the JSON is malformed, the grid
		// gets no adapter, and setup of the remaining views still continues.
		try {
			JSONArray otherInfos = new JSONArray(info.otherInfo);
			GridView otherGridView = (GridView) findViewById(R.id.otherInfoGridView);
			otherGridView.setAdapter(new ActiveOtherInfoAdapter(otherInfos,
					true));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView tv_price = (TextView) findViewById(R.id.txt5);
		tv_price.setText("\uffe5" + info.price);
		ed_name = (EditText) findViewById(R.id.txt6);
		tv_sex = (TextView) findViewById(R.id.txt7);
		ed_phone = (EditText) findViewById(R.id.txt8);
		tv_date = (TextView) findViewById(R.id.txt10);
		tv_userTime = (TextView) findViewById(R.id.txt11);

		tv_sex.setOnClickListener(this);
		findViewById(R.id.txt9).setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_userTime.setOnClickListener(this);

		// Prefill and the car selector apply only to a logged-in user, otherwise the name, gender
		// and phone fields keep their layout defaults.
		if (LoginUserEntityManager.getInstance().isLogined()) {
			User user = LoginUserEntityManager.getInstance().getData();
			ed_name.setText(user.getName());
			tv_sex.setText(User.getGenderString(user.getGender()));
			tv_sex.setCompoundDrawablesWithIntrinsicBounds(
					User.getGenderDrawable(user.getGender()), null,
					getResources().getDrawable(R.drawable.ic_gray_right), null);
			ed_phone.setText(user.getTel());
			// tv_carNum is assigned only in this branch. Its click listener is attached only when
			// the user has at least one car, so the car dialog in onClick never opens with an
			// empty list.
			tv_carNum = (TextView) findViewById(R.id.tv_carnum);
			if (!(user.getCars() == null || user.getCars().isEmpty())) {
				tv_carNum.setText(user.getCars().get(0).getCarNum());
				tv_carNum.setOnClickListener(this);
			}
		}

		Button btn2 = (Button) findViewById(R.id.btn2);
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while nobody is logged in, because createOrder reads the user
				// id from the login manager.
				if (LoginUserEntityManager.getInstance().isLogined()) {
					createOrder();
				}
			}
		});
		if (onlyShow) {
			findViewById(R.id.userinfolayout).setVisibility(View.GONE);
			findViewById(R.id.btn1).setVisibility(View.GONE);
			findViewById(R.id.btn2).setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the order with the form's current text values, and on success hands the parsed order
	 * to the payment SDK. The progress dialog shown here is closed by both the result and the
	 * error callback.
	 */
	private void createOrder() {
		CommonUtil.showProgressDialog(ProductOrderActivity.this,
				getString(R.string.doing));
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("uid", String.valueOf(LoginUserEntityManager
				.getInstance().getData().getId()));
		reqParams.put("productId", String.valueOf(info.id));
		reqParams.put("userName", ed_name.getText().toString());
		reqParams.put("tel", ed_phone.getText().toString());
		// Gender is sent as the displayed label, not as a code.
		reqParams.put("gender", tv_sex.getText().toString());
		// The date field contains "-" only after the date picker has written it, so orderTime is
		// sent only once a date is chosen. Example: "2024-03-07" and "09:05" give "20240307" +
		// "0905" = "202403070905".
		if (tv_date.getText().toString().contains("-")) {
			reqParams.put("orderTime", tv_date.getText().toString()
					.replace("-", "")
					+ tv_userTime.getText().toString().replace(":", ""));
		}

		// HttpCaller.service reads the request from these four keys: url, params, method and
		// callback.
		params.put("url", HttpCaller.base_url + "CreateOrder");
		params.put("params", reqParams);
		params.put("method", "GET");
		params.put("callback", new AbstractHttpHandler() {

			@Override
			public void handleResult(Object result) {
				CommonUtil.closeProgressDialog();
				try {
					// The response must carry an "order" object. Without it no payment starts,
					// and the user is told that the order failed.
					JSONObject jo = (JSONObject) result;
					ProductOrderInfo orderInfo = ProductOrderInfo
							.parseJSON(jo.getJSONObject("order"));
					AlipaySDK.getInstance().pay(
							ProductOrderActivity.this,
							orderInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToastWithOutTitle(ProductOrderActivity.this,
							getString(R.string.error_default));
				}
			}

			@Override
			public boolean handleError(String errorMsg) {
				// Closing the dialog here stops a failed request from leaving the progress spinner
				// on screen.
				CommonUtil.closeProgressDialog();
				return false;
			}
		});
		HttpCaller.getInstance().service(params);
	}

	@SuppressLint("ServiceCast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the phone row makes the phone field focusable, focuses it and opens the soft
		// keyboard on it.
		case R.id.txt9:
			ed_phone.setFocusable(true);
			ed_phone.setFocusableInTouchMode(true);
			ed_phone.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(ed_phone, 0);
			break;
		case R.id.txt7:
			// Preselects the current gender in the dialog. If the text matches no SEXES entry, for
			// example when it is empty, the first entry is used.
			int index = 0;
			final String sex = tv_sex.getText().toString();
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
							// SEXES and ICONS are indexed by the same position, so the two arrays
							// must stay aligned.
							tv_sex.setText(CommonUtil.SEXES[which]);
							tv_sex.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											CommonUtil.ICONS[which]),
									null,
									getResources().getDrawable(
											R.drawable.ic_gray_right), null);
							dialog.dismiss();
						}
					});
			break;
		case R.id.txt10:
			showDatePicker();
			break;
		case R.id.txt11:
			showTimePicker();
			break;
		case R.id.tv_carnum:
			final User user = LoginUserEntityManager.getInstance().getData();
			// Car numbers are listed in the user's car order. The dialog always preselects index
			// 0, whatever number is currently shown.
			final String[] nums = new String[user.getCars().size()];
			int i = 0;
			for (Car car : user.getCars()) {
				nums[i] = car.getCarNum();
				i++;
			}
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setSingleChoiceItems(nums, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									tv_carNum.setText(nums[which]);
									dialog.dismiss();
								}
							}).create();
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a 24-hour time picker starting at the current time. The chosen time is written to
	 * tv_userTime with zero padding, and createOrder later reads it from there.
	 */
	private void showTimePicker() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		this.mHour = hourOfDay;
		this.mMinute = minute;
		TimePickerDialog mTimePicker = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						mHour = hourOfDay;
						mMinute = minute;
						// Single digits are padded. For example, 9 and 5 give "09:05", which
						// createOrder turns into "0905".
						tv_userTime.setText((mHour < 10 ? "0" + mHour : mHour)
								+ ":" + (mMinute < 10 ? "0" + mMinute : mMinute));
					}
				}, hourOfDay, minute, true);
		// The dialog is its own click listener for the positive button, so pressing it runs the
		// dialog's normal confirm handling, which calls onTimeSet.
		mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				mTimePicker);
		mTimePicker.show();
	}

	/**
	 * Opens a date picker starting at today. The chosen date is written to tv_date as
	 * year-month-day.
	 */
	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		this.mYear = year;
		this.mMonth = monthOfYear;
		this.mDay = dayOfMonth;
		DatePickerDialog mDatePicker = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						if (mYear != year) {
							ToastUtils.showToastWithOutTitle(
									ProductOrderActivity.this, "请选择正确年份");
						} else if (mMonth + 1 < 10) {
							// Calendar months are zero-based, so 1 is added. Month 2 is shown as
							// "03", and day 7 as "07".
							tv_date.setText(mYear + "-" + "0" + (mMonth + 1)
									+ "-" + (mDay < 10 ? "0" + mDay : mDay));
						} else {
							// Months ten and up need no padding. For example, month index 10 and
							// day 3 give "2024-11-03".
							tv_date.setText(mYear + "-" + (mMonth + 1) + "-"
									+ (mDay < 10 ? "0" + mDay : mDay));
						}
					}
				}, year, monthOfYear, dayOfMonth);
		mDatePicker.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				mDatePicker);
		mDatePicker.show();
	}
}
