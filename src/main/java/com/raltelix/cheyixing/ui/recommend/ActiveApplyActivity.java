/*
 * Shows a signup form for one activity from the cached recommend list and sends the application to
 * the server. onCreate reads the logged-in user, binds the views, then looks up the activity by
 * the "activeInfoId" extra. Only on a match does resetUI fill in the activity text and prefill
 * name, phone and gender from the user. A submit click runs doRequestApplyActive, which checks the
 * fields and sends a JoinActive GET request through HttpCaller. On success it marks the activity
 * joined in the shared AppListPageActiveEntityManager and disables the button.
 */
package com.raltelix.cheyixing.ui.recommend;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.http.AbstractHttpHandler;
import com.raltelix.cheyixing.common.http.HttpCaller;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.recommend.ActiveInfo;
import com.raltelix.cheyixing.model.recommend.AppListPageActiveEntityManager;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.model.user.User;
import com.raltelix.cheyixing.util.CommonUtil;
import com.raltelix.cheyixing.util.ImageUtil;
import com.raltelix.cheyixing.util.StringUtil;
import com.raltelix.cheyixing.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiveApplyActivity extends Activity implements BaseLinearlayout.OnTopBarEvent{

	private TopBar topbar;
	
	private TextView theme;
	
	private TextView subtitle;
	
	private EditText nameET;
	
	private EditText countET;
	
	private EditText phoneET;
	
	private TextView sexTV;
	
	private ActiveInfo activeInfo;
	
	private User user;
	
	private Button submitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_apply);
		// resetUI takes name, tel and gender from this snapshot, which is read once when the
		// screen is created.
		user = LoginUserEntityManager.getInstance()
				.getData();
		// initContentView must run before resetUI, because resetUI writes into the views it binds.
		initContentView();
		// A missing extra yields 0, so the lookup then runs for id 0.
		int activeInfoId = getIntent().getIntExtra("activeInfoId",0);
		ActiveInfo activeInfo =AppListPageActiveEntityManager.getInstance().findActiveInfoById(activeInfoId);
		// With no match, the form keeps its layout defaults and activeInfo stays null, so
		// doRequestApplyActive later returns before sending anything.
		if(activeInfo != null){
			this.activeInfo = activeInfo;
			resetUI();
		}
	}

	private void initContentView(){
        topbar =(TopBar)findViewById(R.id.topbar_main_id);
		// The right button is hidden; its handler below is empty.
		topbar.setRightBntState(false);
		topbar.setLeftImageViewResources(R.drawable.common_back);
        topbar.setmOnTopBarEvent(this);
		theme = (TextView) findViewById(R.id.theme);
		subtitle = (TextView) findViewById(R.id.subtitle);
		nameET = (EditText) findViewById(R.id.contact_et);
		countET = (EditText) findViewById(R.id.count_et);
		phoneET = (EditText) findViewById(R.id.phone_et);
		sexTV = (TextView) findViewById(R.id.sex);
		submitBtn = (Button) findViewById(R.id.submit);
	}
	
	private void resetUI(){
		topbar.setConterText(activeInfo.getTitle());
		theme.setText(activeInfo.getTheme());
		subtitle.setText(activeInfo.getSubtitle());
		nameET.setText(user.getName());
		phoneET.setText(user.getTel());
		sexTV.setText(User.getGenderString(user.getGender()));
		// setCompoundDrawables draws only with bounds already set on the drawable, unlike the
		// picker callback, which uses intrinsic bounds and adds a right arrow.
		sexTV.setCompoundDrawables(User.getGenderDrawable(user.getGender()), null, null, null);
	}
	
	@Override
	public void OnTopBarRightBntEvent() {
	}

	@Override
	public void OnTopBarLeftBntEvent() {
		finish();
	}
	

	/**
	 * This class never registers it as a listener; it switches on the two gender views and the
	 * submit button.
	 */
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.sex:
		case R.id.sex2:
			// If the shown text matches no CommonUtil.SEXES entry, the chooser opens with index 0
			// preselected.
			int pos = 0;
			String userSex = sexTV.getText().toString();
			for(int i=0;i<CommonUtil.SEXES.length;i++){
				if(CommonUtil.SEXES[i].equals(userSex)){
					pos = i;
					break;
				}
			}
			CommonUtil.showChooseSexDialog(ActiveApplyActivity.this,pos,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes both SEXES and ICONS, so the two arrays must line up entry by
					// entry.
					sexTV.setText(CommonUtil.SEXES[which]);
					sexTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(CommonUtil.ICONS[which]), null, getResources().getDrawable(R.drawable.ic_gray_right), null);
					dialog.dismiss();
				}
			});
			break;
		case R.id.submit:
			doRequestApplyActive();
			break;
		}
	}

	private void doRequestApplyActive(){
		// Fields are read untrimmed; StringUtil.isEmpty decides what counts as blank.
		String username = nameET.getText().toString();
		String tel = phoneET.getText().toString();
		String userCount  = countET.getText().toString();
		if(!StringUtil.isEmpty(username) 
				&& !StringUtil.isEmpty(tel)
				&& !StringUtil.isEmpty(userCount)){
			int countValue = 0;
			try{
				// For example "3" gives 3, while "abc" or "99999999999" (past int range) throws
				// and leaves 0, which the next check rejects.
				countValue = Integer.parseInt(userCount);
			}catch(Exception e){
				// non-numeric input is treated as zero
			}
			// Zero, negative and non-numeric counts all end here with the cant_submit2 message.
			if(countValue <=0){
				ToastUtils.showToastWithOutTitle(this, getString(R.string.recommend_active_cant_submit2));
				return;
			}
			// No cached activity matched the id (see onCreate): there is nothing to apply to.
			if(activeInfo == null){
				return;
			}
			// Both handleResult and handleError close this dialog.
			CommonUtil.showProgressDialog(this, getString(R.string.doing));
			Map<String, Object> params = new HashMap<String, Object>();
			Map<String, String> reqParams = new HashMap<String, String>();
			// The uid is read again from the manager at submit time, not from the user field
			// captured in onCreate.
			reqParams.put("uid", String.valueOf(LoginUserEntityManager.getInstance().getData().getId()));
			reqParams.put("aid", String.valueOf(activeInfo.getId()));
			reqParams.put("username", username);
			reqParams.put("tel", tel);
			// The raw text is sent, not countValue; for example "05" passes the check as 5 but
			// goes out as "05".
			reqParams.put("userCount", userCount);
			// The gender is sent as the text shown in sexTV, as the user last chose it.
			reqParams.put("gender", sexTV.getText().toString());
			params.put("url",HttpCaller.base_url  +"JoinActive");
			params.put("params", reqParams);
			params.put("method", "GET");
			params.put("callback", new AbstractHttpHandler() {
				@Override
				public void handleResult(Object result) {
					CommonUtil.closeProgressDialog();
					// ActiveDetailsActivity reads isJoin through this same manager to grey out its
					// apply button.
					AppListPageActiveEntityManager.getInstance().markActiveToJoined(activeInfo.getId());
					// The button is disabled and greyed so the same form cannot be submitted
					// again.
					submitBtn.setEnabled(false);
					submitBtn.getBackground().setColorFilter(ImageUtil.getGrayColorFilter());
					ToastUtils.showToastWithOutTitle(ActiveApplyActivity.this, getString(R.string.recommend_active_submit_finish));
				}
				
				@Override
				public boolean handleError(String errorCode) {
					CommonUtil.closeProgressDialog();
					// error code "7": the user has already joined this activity
					if("7".equals(errorCode)){
						submitBtn.setEnabled(false);
						submitBtn.getBackground().setColorFilter(ImageUtil.getGrayColorFilter());
					}
					return false;
				}
			});
			HttpCaller.getInstance().service(params);
		}else{
			ToastUtils.showToastWithOutTitle(this, getString(R.string.recommend_active_cant_submit1));
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session calls are paired: onResume here, onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
}
