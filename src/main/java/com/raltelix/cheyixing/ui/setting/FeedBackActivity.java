/*
 * Collects free-text feedback and sends it, with the logged-in user's id, to the AddUserAdvice
 * endpoint through HttpCaller. onClick checks the text first: whitespace-only input is ignored
 * without a message, and text longer than 2500 characters shows a toast instead of being sent.
 * doFeedBack does nothing when no user is logged in. Otherwise it shows a progress dialog, which
 * the response callback dismisses before toasting the server's "success" field.
 */
package com.raltelix.cheyixing.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.util.ProgressUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 * 
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	private void initViews() {
		TopBar topBar = (TopBar) findViewById(R.id.titlebar);
		topBar.setRightBntState(false);
		topBar.setConterText(getString(R.string.setting_feedback));
		topBar.setLeftImageViewResources(R.drawable.common_back);
		topBar.setmOnTopBarEvent(new BaseLinearlayout.OnTopBarEvent() {
			@Override
			public void OnTopBarRightBntEvent() {

			}

			@Override
			public void OnTopBarLeftBntEvent() {
				FeedBackActivity.this.onBackPressed();
			}
		});
		findViewById(R.id.btn1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	    EditText editText = (EditText)findViewById(R.id.txt1);
		String text = editText.getText().toString();
		// Trimming is used only for the emptiness test; the untrimmed text is both counted and
		// sent, so "  hi  " goes out with its spaces and counts as 6.
		if(!TextUtils.isEmpty(text.trim())){
		    // length() counts UTF-16 units, so 2500 Chinese characters pass and 2501 are rejected.
		    if (text.length() > 2500){
                ToastUtils.showToastWithOutTitle(this, "文字在2500以内!");
            } else {
                doFeedBack(text);
            }
		}
	}
	
	private void doFeedBack(String content) {
		// When no user is logged in, the method returns without a request or a message.
		if (LoginUserEntityManager.getInstance().isLogined()) {
			User entity = LoginUserEntityManager.getInstance().getData();
			ProgressUtil.showProgress(this);
			// HttpCaller.service takes a single map: "params" holds the query values, and "url",
			// "method" and "callback" describe the request.
			HashMap<String, Object> map = new HashMap<String, Object>();
			Map<String, String> datas = new HashMap<String, String>();
			datas.put("advice", content);
			datas.put("uid", entity.getId() + "");
			map.put("params", datas);
			map.put("url", HttpCaller.base_url + "AddUserAdvice");
			map.put("method", "GET");
			map.put("callback", new AbstractHttpHandler() {
				@Override
				public void handleResult(Object result) {
					ProgressUtil.dismissProgerss();
					// optString gives an empty string when "success" is missing, so the toast may
					// be blank.
					JSONObject jsonObject = (JSONObject) result;
					ToastUtils.showToastWithOutTitle(FeedBackActivity.this.getApplicationContext(), jsonObject.optString("success"));
				}
			});
			HttpCaller.getInstance().service(map);
		}
	}
}
