/*
 * Displays the full details of one activity and lets the user call the shop or open the signup
 * form. onCreate binds the views and registers an observer on AppListPageActiveEntityManager. The
 * screen is filled only when that observer's onDataLoaded runs. It looks the activity up by the
 * "activeInfoId" extra and otherwise parses the JSON row passed in the "activeInfo" extra.
 * onDestroy removes the observer. Clicks dial a shop number or start ActiveApplyActivity with the
 * same id.
 */
package com.raltelix.cheyixing.ui.recommend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.manager.Observer;
import com.raltelix.cheyixing.common.media.MediaManager;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.model.recommend.ActiveInfo;
import com.raltelix.cheyixing.model.recommend.AppListPageActive;
import com.raltelix.cheyixing.model.recommend.AppListPageActiveEntityManager;
import com.raltelix.cheyixing.model.user.LoginUserEntityManager;
import com.raltelix.cheyixing.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetailsActivity extends Activity implements BaseLinearlayout.OnTopBarEvent{

	
	private ActiveInfo activeInfo;
	
	private TopBar topbar;
	
	private ImageView activeImage;
	
	private TextView userCount;
	
	private TextView theme;
	
	private Button gotoApply;
	
	private TextView subtitle;
	
	private ActiveOtherInfoAdapter otherInfoAdapter;
	
	private TextView shopName;
	
	private TextView shopAddress;
	
	private Button phone1;
	
	private Button phone2;
	
	private TextView timeDesc;
	
	private TextView ruleDesc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_details);
		initContentView();
		// Registration comes after initContentView because onDataLoaded writes into the bound
		// views. Until the first callback, activeInfo stays null.
		AppListPageActiveEntityManager.getInstance().addObserver(appListPageActiveObserver);
	}

	private void initContentView(){
        topbar =(TopBar)findViewById(R.id.topbar_main_id);
		topbar.setRightBntState(false);
		topbar.setLeftImageViewResources(R.drawable.common_back);
        topbar.setmOnTopBarEvent(this);
        activeImage = (ImageView) findViewById(R.id.activeImage);
        userCount = (TextView) findViewById(R.id.userCount);
        theme = (TextView) findViewById(R.id.theme);
        gotoApply = (Button) findViewById(R.id.goto_apply);
        subtitle = (TextView) findViewById(R.id.subtitle);
        GridView otherInfoGridView = (GridView) findViewById(R.id.otherInfoGridView);
        // The adapter starts empty and is refilled from activeInfo.getOtherInfo() in
        // resetUIForActiveInfo.
        otherInfoAdapter = new ActiveOtherInfoAdapter(new ArrayList<>());
        otherInfoGridView.setAdapter(otherInfoAdapter);
        shopName = (TextView) findViewById(R.id.shopName);
        shopAddress = (TextView) findViewById(R.id.shopAddress);
        phone1 = (Button) findViewById(R.id.phone1);
        phone2 = (Button) findViewById(R.id.phone2);
        timeDesc = (TextView) findViewById(R.id.timeDesc);
        ruleDesc = (TextView) findViewById(R.id.ruleDesc);
	}
	
	public void onClick(View view) {
		// Nothing is shown yet, or the id matched no activity.
		if(activeInfo == null){
			return;
		}
		if(view.getId() == R.id.phone1 
				|| view.getId() == R.id.phone2){
			// phone1 dials the first shop number and phone2 the second. Dashes are stripped, so
			// "12-34" becomes "tel:1234".
			String phoneNumber = activeInfo.getShopTel().get(0);
			if(view.getId() == R.id.phone2){
				phoneNumber = activeInfo.getShopTel().get(1);
			}
			// ACTION_CALL places the call directly instead of opening the dialer with the number
			// filled in.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber.replaceAll("-", "")));
			startActivity(intent);
		}else if(view.getId() == R.id.goto_apply){
			// A user who is not logged in gets no feedback; the click does nothing.
			if(!LoginUserEntityManager.getInstance().isLogined()){
				return;
			}
			Intent intent = new Intent(ActiveDetailsActivity.this,
					ActiveApplyActivity.class);
			// Only the id is passed, and ActiveApplyActivity resolves it against the same manager.
			intent.putExtra("activeInfoId", activeInfo.getId());
			startActivity(intent);
		}
	}
	
	/**
	 * Callers must set activeInfo first; every field below is read from it.
	 */
	private void resetUIForActiveInfo(){
		topbar.setConterText(activeInfo.getTitle());
		MediaManager.getInstance().loadImage(this, activeInfo.getBigImage(), activeImage, false);
		userCount.setText(getString(R.string.recommend_active_usercount, activeInfo.getUserCount()));
		theme.setText(activeInfo.getTheme());
		subtitle.setText(activeInfo.getSubtitle());
		otherInfoAdapter.setInfos(activeInfo.getOtherInfo());
		otherInfoAdapter.notifyDataSetChanged();
		
		shopName.setText(activeInfo.getShopName());
        // address followed by a location icon and the distance in km
        shopAddress.setText(Html.fromHtml(
        		activeInfo.getShopAddress()
        		+ "<img src = 'ic_location'/>"
        		+ "<font color='#32aaa0'>"
	        	+ activeInfo.getDistance()
	    		+ "km</font>", 
        		ImageUtil.imageGetter, 
        		null));  
        
        // tels.get(0) is read without a size check. phone2 is only ever made visible here, so with
        // a single number it keeps its layout visibility.
        List<String> tels = activeInfo.getShopTel();
		phone1.setText(tels.get(0));
		if(tels.size()>1){
			phone2.setVisibility(View.VISIBLE);
			phone2.setText(tels.get(1));
		}
		// Only "<br>" is turned into line breaks; for example "9:00<br>18:00" shows as two lines,
		// and other tags stay as text.
		timeDesc.setText(activeInfo.getTimeDesc().replaceAll("<br>", "\n"));
		ruleDesc.setText(activeInfo.getRuleDesc().replaceAll("<br>", "\n"));
		// An activity already joined gets the same disabled, grey apply button that
		// ActiveApplyActivity sets after a successful submit.
		if(activeInfo.isJoin()){
			gotoApply.setEnabled(false);
			gotoApply.getBackground().setColorFilter(ImageUtil.getGrayColorFilter());
		}
	}
	
	private Observer<AppListPageActive> appListPageActiveObserver = new Observer<AppListPageActive>() {
		@Override
		public void onDataLoaded(AppListPageActive data) {
			// The lookup repeats on every load, so each reload of the manager redraws the screen
			// from fresh data.
			int activeInfoId = getIntent().getIntExtra("activeInfoId",0);
			ActiveInfo activeInfo =AppListPageActiveEntityManager.getInstance().findActiveInfoById(activeInfoId);
			// With no match, the row handed on by my activities is shown.
			String row = getIntent().getStringExtra("activeInfo");
			// The fallback is used only when the cache has no match. A JSON parse failure is
			// printed and leaves activeInfo null, so nothing is drawn.
			if(activeInfo == null && row != null){
				try {
					activeInfo = ActiveInfo.parseJSON(new JSONObject(row));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(activeInfo != null){
				ActiveDetailsActivity.this.activeInfo = activeInfo;
				resetUIForActiveInfo();
			}
		}
	};

	@Override
	public void OnTopBarRightBntEvent() {
		
	}

	@Override
	public void OnTopBarLeftBntEvent() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the observer registered in onCreate.
		AppListPageActiveEntityManager.getInstance().removeObserver(appListPageActiveObserver);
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
