/*
 * Renders the app's right-hand sliding menu as one of five account screens: login, the signed-in
 * profile, registration, and a two-step password reset. A single RelativeLayout container is
 * emptied and refilled with a new layout each time the state changes, and click listeners are
 * re-attached for the freshly inflated views. Login, registration, SMS code and password reset
 * requests go through HttpCaller as parameter maps with an AbstractHttpHandler callback.
 * Successful login or registration stores the user in LoginUserEntityManager, which also decides
 * the starting screen. A TimeCount countdown locks the get-code button for a minute after each
 * code request.
 */
package com.raltelix.cheyixing.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.SystemParams;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.maintenance.MyProductOrderActivity;
import com.raltelix.cheyixing.ui.recommend.MyActiveActivity;
import com.raltelix.cheyixing.util.AppUtil;
import com.raltelix.cheyixing.util.Md5;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every button in every screen, so onClick dispatches purely by
 * view id across all five layouts.
 */
public class RightSlidingMenuFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Long-lived container whose single child is replaced on each state change; any view found
	 * through it is only valid until the next resetRootViewByState call.
	 */
	private RelativeLayout rootView;

	/**
	 * These values are used directly as indexes into the layout array in resetRootViewByState, so
	 * they must stay 0 to 4 in the same order as that array.
	 */
	private final int STATE_UNLOGIN = 0;
	private final int STATE_LOGINED = 1;
	private final int STATE_REGISTER = 2;
	private final int STATE_FORGETPWD = 3;
	private final int STATE_FORGETPWD_CONFIRM = 4;

	/**
	 * The reset code and phone number captured on the first reset screen and carried to resetPwd,
	 * because the views that held them are removed when the confirm screen is inflated.
	 */
	private String code;
	private String phone;

	public RightSlidingMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = new RelativeLayout(getActivity());

		// A stored user entity means a session already exists, so the menu opens straight on the
		// profile screen; otherwise it shows the login form.
		int state;
		if (LoginUserEntityManager.getInstance().getData() == null) {
			state = STATE_UNLOGIN;
		} else {
			state = STATE_LOGINED;
		}
		// Passes false because nothing has been typed yet, so there is no soft keyboard to
		// dismiss.
		resetRootViewByState(inflater, state, false);

		return rootView;
	}

	/**
	 * Swaps the menu to the given screen and wires its controls. fromLogin only has an effect for
	 * STATE_LOGINED, where it hides the keyboard left open by the login or register form.
	 */
	private void resetRootViewByState(LayoutInflater inflater, int state,
			boolean fromLogin) {
		rootView.removeAllViews();
		// Picks the layout by state index, e.g. STATE_REGISTER (2) selects the register layout; a
		// state outside 0 to 4 would throw ArrayIndexOutOfBoundsException.
		View view = inflater.inflate(
				new int[] { R.layout.fragment_main_rigth_login,
						R.layout.fragment_main_rigth_logined,
						R.layout.fragment_main_rigth_register,
						R.layout.fragment_main_rigth_resetpwd,
						R.layout.fragment_main_rigth_resetpwd_confirm }[state],
				null, false);
		rootView.addView(view);
		if (state == STATE_UNLOGIN) {
			view.findViewById(R.id.btn_login).setOnClickListener(this);
			view.findViewById(R.id.tv_register).setOnClickListener(this);
			view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
		} else if (state == STATE_LOGINED) {
			// The previous form's EditText may still hold focus with the keyboard up, and removing
			// it from the container does not close the keyboard by itself.
			if (fromLogin) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
			}
			TextView username = (TextView) view.findViewById(R.id.tv_username);
			view.findViewById(R.id.btn1).setOnClickListener(this);
			view.findViewById(R.id.order).setOnClickListener(this);
			view.findViewById(R.id.myActive).setOnClickListener(this);

			// Falls back to the account when the name is null or only whitespace, so a user with
			// name " " and account "13800000000" is shown as "13800000000".
			String showName = LoginUserEntityManager.getInstance().getData()
					.getName();
			if (showName == null || showName.trim().equals("")) {
				showName = LoginUserEntityManager.getInstance().getData()
						.getAccount();
			}
			username.setText(showName);
		} else if (state == STATE_REGISTER) {

			TextView btnRegister = (TextView) view
					.findViewById(R.id.btn_register);
			btnRegister.setOnClickListener(this);
			view.findViewById(R.id.btn_code_get).setOnClickListener(this);
			view.findViewById(R.id.tv_go_login).setOnClickListener(this);
		} else if (state == STATE_FORGETPWD) {

			view.findViewById(R.id.btn_reset_next).setOnClickListener(this);
			view.findViewById(R.id.tv_go_login1).setOnClickListener(this);
			view.findViewById(R.id.btn_reset_code_get).setOnClickListener(this);
		} else if (state == STATE_FORGETPWD_CONFIRM) {
			view.findViewById(R.id.btn_reset_submit).setOnClickListener(this);
			view.findViewById(R.id.tv_go_login2).setOnClickListener(this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// 设置可能改变的用户名
		TextView username = (TextView) rootView.findViewById(R.id.tv_username);
		// tv_username exists only in the signed-in layout, so on every other screen this lookup
		// returns null and nothing is refreshed.
		if (username != null) {
			if (LoginUserEntityManager.getInstance().getData() != null) {
				String showName = LoginUserEntityManager.getInstance().getData()
						.getName();
				if (showName == null || showName.trim().equals("")) {
					showName = LoginUserEntityManager.getInstance().getData()
							.getAccount();
				}
				username.setText(showName);

			}
		}
	}

	/**
	 * 点击获取验证码
	 * 
	 * @param accountView
	 * @param btn
	 */
	public void clickGetCode(EditText accountView, TextView btn) {
		String account = accountView.getText().toString();
		if (account == null || account.trim().equals("")) {
			return;
		}
		// Only an input of exactly 11 characters after trimming triggers a request; "1380000"
		// stops here without sending anything or starting the countdown.
		if (account.trim().length() != 11) {
			return;
		}
		// The countdown starts right after the request is issued and does not wait for the reply,
		// so the button locks even if the request later fails.
		getSmsCode();
		TimeCount time = new TimeCount(60000, 1000, btn);
		time.start();
	}

	/**
	 * 点击获取验证码
	 * 
	 * @param accountView
	 * @param btn
	 */
	public void clickGetForgetCode(EditText accountView, TextView btn) {
		String account = accountView.getText().toString();
		if (account == null || account.trim().equals("")) {
			return;
		}
		// Same 11-character gate as clickGetCode, but this request goes to the forgotten-password
		// code endpoint.
		if (account.trim().length() != 11) {
			return;
		}
		getForgetSmsCode();
		TimeCount time = new TimeCount(60000, 1000, btn);
		time.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			// Clears the stored session first, so a later onCreateView also chooses the login
			// screen.
			LoginUserEntityManager.getInstance().logout(getActivity());
			resetRootViewByState(LayoutInflater.from(getActivity()),
					STATE_UNLOGIN, false);
			break;

		case R.id.btn_login:
			doLogin();
			break;

		case R.id.tv_register:
			resetRootViewByState(LayoutInflater.from(getActivity()),
					STATE_REGISTER, true);
			break;
		case R.id.tv_forget_pwd:
			resetRootViewByState(LayoutInflater.from(getActivity()),
					STATE_FORGETPWD, true);
			break;
		case R.id.order:

			startActivity(new Intent(getActivity(),
					MyProductOrderActivity.class));
			break;
		case R.id.myActive:

			startActivity(new Intent(getActivity(), MyActiveActivity.class));
			break;
		// The field and button are looked up at click time because the register layout only exists
		// after the tv_register switch.
		case R.id.btn_code_get:
			clickGetCode((EditText) rootView.findViewById(R.id.et_username),
					(TextView) rootView.findViewById(R.id.btn_code_get));
			break;
		case R.id.btn_register:
			doRegister();
			break;
		case R.id.tv_go_login:
		// All three screens use their own "back to login" id, and each one returns to the login
		// form.
		case R.id.tv_go_login1:
		case R.id.tv_go_login2:
			resetRootViewByState(LayoutInflater.from(getActivity()),
					STATE_UNLOGIN, true);
			break;
		case R.id.btn_reset_code_get:
			clickGetForgetCode(
					(EditText) rootView
							.findViewById(R.id.reset_login_username_et),
					(TextView) rootView.findViewById(R.id.btn_reset_code_get));
			break;
		case R.id.btn_reset_next:
			resetNext();
			break;
		case R.id.btn_reset_submit:
			resetPwd();
			break;
		}

	}

	/**
	 * Moves from the reset request screen to the confirm screen. It only checks that a code was
	 * entered; the code is not verified here.
	 */
	private void resetNext() {
		EditText codeView = (EditText) rootView.findViewById(R.id.et_reset_code);
		String inputCode = codeView.getText().toString();
		// 验证码由后台在 ModifyUserPassword 中校验
		if (StringUtils.isEmpty(inputCode)) {
			ToastUtils.showToastWithOutTitle(getActivity(),
					getString(R.string.error_6));
			return;
		}
		// Both values must be read before the state switch below, since removeAllViews discards
		// these EditTexts.
		code = inputCode;
		EditText accountView = (EditText) rootView
				.findViewById(R.id.reset_login_username_et);
		phone = accountView.getText().toString();
		resetRootViewByState(LayoutInflater.from(getActivity()),
				STATE_FORGETPWD_CONFIRM, true);
	}

	/**
	 * Reads the login form, hashes the password with Md5, and posts it; on success the menu
	 * switches to the signed-in screen.
	 */
	private void doLogin() {

		EditText accountView = (EditText) rootView
				.findViewById(R.id.login_username_et);
		EditText passwordView = (EditText) rootView
				.findViewById(R.id.login_password_et);

		String account = accountView.getText().toString();
		String password = passwordView.getText().toString();
		// An empty account or password shows a toast through the application context and sends no
		// request.
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {

			ToastUtils.showToastWithOutTitle(
					MainApplication.getInstance(),
					getString(R.string.main_right_login_toast1));

		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			Map<String, String> _params = new HashMap<String, String>();
			_params.put("account", account); // 用户名
			_params.put("password", new Md5().getMD5ofStr(password));
			params.put("url", HttpCaller.base_url + "AppUserLogin");// 接口url
			params.put("params", _params);// 接口参数
			params.put("method", "POST");// 访问方式, 密码放在请求体中
			params.put("callback", new AbstractHttpHandler() {
				@Override
				public void handleResult(Object result) {
					// The session is stored before the attachment check, so a reply arriving after
					// the menu is closed still logs the user in.
					LoginUserEntityManager.getInstance().login(
							User.parseJson(result));
					// getString and LayoutInflater.from(getActivity()) need an attached activity,
					// so UI updates stop here when the fragment is detached.
					if (getActivity() == null) { // 菜单已不在界面上
						return;
					}

					ToastUtils.showToastWithOutTitle(getActivity(),
							getString(R.string.main_right_login_finish));
					resetRootViewByState(
							LayoutInflater.from(getActivity()),
							STATE_LOGINED, true);
				}
			});
			HttpCaller.getInstance().service(params);

		}

	}

	/**
	 * Finishes the reset using the phone and code saved by resetNext plus the new password, then
	 * returns to the login screen on success.
	 */
	private void resetPwd() {
		EditText passwordView = (EditText) rootView.findViewById(R.id.et_password);
		EditText repasswordView = (EditText) rootView.findViewById(R.id.et_repassword);
		String password = passwordView.getText().toString();
		String repassword = repasswordView.getText().toString();

		// Empty fields end the method silently, with no toast, unlike the mismatch case below.
		if (StringUtils.isEmpty(password) || StringUtils.isEmpty(repassword)) {
			return;
		}

		if (!password.equals(repassword)) {
			ToastUtils.showToastWithOutTitle(getActivity(),
					getString(R.string.main_right_err_repwd));
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> _params = new HashMap<String, String>();
		// phone and code come from the fields set in resetNext; this screen can only be reached
		// through that method, which assigns them.
		_params.put("phone", phone); // 用户名
		_params.put("code", code);
		_params.put("password", new Md5().getMD5ofStr(password));
		params.put("url", HttpCaller.base_url + "ModifyUserPassword");// 接口url
		params.put("params", _params);// 接口参数
		params.put("method", "POST");// 访问方式, 密码放在请求体中
		params.put("callback", new AbstractHttpHandler() {
			@Override
			public void handleResult(Object result) {
				if (getActivity() == null) {
					return;
				}
				resetRootViewByState(LayoutInflater.from(getActivity()),
						STATE_UNLOGIN, true);
			}
		});
		HttpCaller.getInstance().service(params);
	}

	/**
	 * Registers with account, hashed password, SMS code, device id and current coordinates;
	 * success logs the new user in directly.
	 */
	private void doRegister() {
		EditText accountView = (EditText) rootView
				.findViewById(R.id.et_username);
		EditText passwordView = (EditText) rootView
				.findViewById(R.id.et_password);
		EditText repasswordView = (EditText) rootView
				.findViewById(R.id.et_repassword);
		EditText codeView = (EditText) rootView.findViewById(R.id.et_code);

		String account = accountView.getText().toString();
		String password = passwordView.getText().toString();
		String repassword = repasswordView.getText().toString();
		String code = codeView.getText().toString();
		// repassword is not checked for emptiness here; an empty value still fails the equality
		// check below unless the password is also empty, and that case is already rejected.
		if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(code)) {
			return;
		}

		if (!password.equals(repassword)) {
			ToastUtils.showToastWithOutTitle(getActivity(),
					getString(R.string.main_right_err_repwd));
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> _params = new HashMap<String, String>();
		_params.put("account", account); // 用户名
		_params.put("password", new Md5().getMD5ofStr(password)); // 密码
		_params.put("deviceNum", AppUtil.getDeviceUniqueCode(getActivity()));
		_params.put("longitude", SystemParams.getLongitude(getActivity()));
		_params.put("latitude", SystemParams.getLatitude(getActivity()));
		_params.put("checkCode", code);
		params.put("url", HttpCaller.base_url + "AppRegister");// 接口url
		params.put("params", _params); // 接口参数
		params.put("method", "POST");// 访问方式, 密码放在请求体中
		params.put("callback", new AbstractHttpHandler() {

			@Override
			public void handleResult(Object result) {
				// As with login, the parsed user is stored even if the fragment has detached by
				// the time the reply arrives.
				LoginUserEntityManager.getInstance().login(
						User.parseJson(result));
				if (getActivity() == null) {
					return;
				}

				ToastUtils.showToastWithOutTitle(getActivity(),
						getString(R.string.main_right_register_finish));
				resetRootViewByState(
						LayoutInflater.from(getActivity()),
						STATE_LOGINED, true);

			}
		});
		HttpCaller.getInstance().service(params);
	}

	/**
	 * 获取验证码
	 */
	private void getSmsCode() {
		EditText accountView = (EditText) rootView
				.findViewById(R.id.et_username);

		String account = accountView.getText().toString();

		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> _params = new HashMap<String, String>();
		_params.put("phone", account);
		params.put("url", HttpCaller.base_url + "GetSmsCode");// 接口url
		params.put("params", _params);// 接口参数
		params.put("method", "GET");// 访问方式
		// The reply is ignored; the only visible effect of the request is the countdown started by
		// clickGetCode.
		params.put("callback", new AbstractHttpHandler() {
			@Override
			public void handleResult(Object result) {

			}
		});
		HttpCaller.getInstance().service(params);

	}

	/**
	 * 获取验证码
	 */
	private void getForgetSmsCode() {
		EditText accountView = (EditText) rootView
				.findViewById(R.id.reset_login_username_et);
		String account = accountView.getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> _params = new HashMap<String, String>();
		_params.put("phone", account);
		params.put("url", HttpCaller.base_url + "GetForgetSmsCode");// 接口url
		params.put("params", _params);// 接口参数
		params.put("method", "GET");// 访问方式
		params.put("callback", new AbstractHttpHandler() {
			@Override
			public void handleResult(Object result) {
				// 验证码只经短信发给用户, 应答中没有它
				if (getActivity() == null) {
					return;
				}
				// Enables the next button and gives it the login colour once the server has
				// accepted the code request.
				rootView.findViewById(R.id.btn_reset_next).setClickable(
						true);
				rootView.findViewById(R.id.btn_reset_next)
						.setOnClickListener(RightSlidingMenuFragment.this);
				rootView.findViewById(R.id.btn_reset_next)
						.setBackgroundColor(
								getResources().getColor(R.color.login));
			}
		});
		HttpCaller.getInstance().service(params);

	}

	/**
	 * Counts down on the given button once per interval, keeping it unclickable while running and
	 * restoring its label and clickability at the end.
	 */
	class TimeCount extends CountDownTimer {

		private TextView btn;

		public TimeCount(long millisInFuture, long countDownInterval,
				TextView btn) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
		}

		@Override
		public void onFinish() {
			btn.setText("获取验证码");
			btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn.setClickable(false);
			// Integer division truncates, so 42,700 ms remaining shows "42秒".
			btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
