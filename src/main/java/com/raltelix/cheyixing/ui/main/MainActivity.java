/*
 * Main screen: a sliding-menu activity with the tab content fragment in the centre, a left menu
 * and a right secondary menu. onCreate builds all three fragments, configures the menu, and stores
 * itself, the content fragment and the right fragment in static Config fields. The top bar buttons
 * open the left or right menu, and handler message 10000 opens the left menu. Results from started
 * activities go to the current tab activity when it implements OnTabActivityResult. Back must be
 * pressed twice within two seconds to exit.
 */
package com.raltelix.cheyixing.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.Config;
import com.raltelix.cheyixing.common.receiver.AddReceiver;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;

/**
 * @description 主页面
 */
public class MainActivity extends SlidingFragmentActivity implements OnClickListener,  BaseLinearlayout.OnTopBarEvent{
	
	//定义主界面fragment
	private Fragment mContent;
	//sliding对象
	protected SlidingMenu leftRightSlidingMenu;
	private TopBar topbar;			// 主页面顶部导航栏
	private AddReceiver receiver;
	/**
	 * Time in ms of the last back press that showed the hint; it starts at zero, so the first
	 * press always shows the toast.
	 */
	private long time;
	
	/**
	 * The handler is built while the activity is constructed, on the main thread, so message 10000
	 * runs showMenu on the UI thread; other what values are ignored.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				leftRightSlidingMenu.showMenu();
			}
		}
	};
	
	/** (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//初始化sliding菜单
		initSlidingMenu();
		initContentView();
	}
	
	/**
	 * 初始化sliding菜单
	 */
	private void initSlidingMenu(){
		//主界面
		mContent = new ContentSlidingMenuFragment();
		FragmentManager mgr = getSupportFragmentManager();
		mgr.beginTransaction().replace(R.id.content_frame, mContent).commit();
		// set the Behind View
		setBehindContentView(R.layout.main_left_layout);

		/*------------------------ 实例化左侧Fragment -------------------------*/
		FragmentTransaction leftFragementTransaction = mgr.beginTransaction();
		leftFragementTransaction.replace(R.id.main_left_fragment, new LeftSlidingMenuFragment());
		leftFragementTransaction.commit();
		
		/*------------------------- 实例化右侧Fragment --------------------------*/
		FragmentTransaction rightFragementTransaction = getSupportFragmentManager().beginTransaction();
		RightSlidingMenuFragment rightFragment = new RightSlidingMenuFragment();
		// A static reference, so other classes can reach the right menu fragment.
		Config.rightFragment = rightFragment;
		rightFragementTransaction.replace(R.id.main_right_fragment, rightFragment);
		rightFragementTransaction.commit();
		
		// customize the SlidingMenu
		leftRightSlidingMenu = getSlidingMenu();
		// LEFT_RIGHT enables both the behind view as the left menu and the secondary menu set
		// below as the right menu.
		leftRightSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		leftRightSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftRightSlidingMenu.setFadeDegree(0.35f);
		// Full-screen swiping applies only until a tab button in the content fragment switches it
		// to margin mode.
		leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		leftRightSlidingMenu.setFadeEnabled(true);
		// 设置滑动时菜单的动画效果
		leftRightSlidingMenu.setBehindScrollScale(0.333f);
		leftRightSlidingMenu.setSecondaryMenu(R.layout.main_right_layout);
		
		Config.mainActivity = this;
		Config.mainFragment = mContent;
	}
	
	private void initContentView(){
		topbar = (TopBar) findViewById(R.id.topbar_main_id);
		topbar.setmOnTopBarEvent(this);
		// Registered for Config.ADD_MODULE and unregistered in onDestroy.
		receiver = new AddReceiver(this);
    	receiver.registerAction(Config.ADD_MODULE);
	}
	
	/**
	 * Records the fragment as mContent, then showContent closes any open menu; onActivityResult
	 * forwards results only while mContent is a ContentSlidingMenuFragment.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		showContent();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		System.out.println("cccclick:" + v.getId());
	}
	
	@Override
	public void OnTopBarLeftBntEvent() {
		leftRightSlidingMenu.showMenu();
	}

	@Override
	public void OnTopBarRightBntEvent() {
		leftRightSlidingMenu.showSecondaryMenu(true);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, pairing with its registration in
		// initContentView.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Tab activities run inside the LocalActivityManager, so results for activities they
		 // start arrive at this parent and are passed on to the tab currently shown.
		 if (mContent != null && mContent instanceof ContentSlidingMenuFragment) {
			 ContentSlidingMenuFragment contentSlidingMenuFragment = (ContentSlidingMenuFragment)mContent;
			 Activity currentActivity = contentSlidingMenuFragment.getCurrentActivity();
			 if (currentActivity != null) {
				if (currentActivity instanceof OnTabActivityResult) {
					OnTabActivityResult tabActivityResult = (OnTabActivityResult)currentActivity;
					tabActivityResult.onTabActivityResult(requestCode, resultCode, data);
				}
			 }
		 }
	}
	
	@Override
	public void onBackPressed() {
		// Example: with time 0, a press at 10000 shows the toast and sets time to 10000. A press
		// at 11500 gives 1500, not over 2000, so the activity exits. A press at 12500 instead
		// gives 2500 and shows the toast again.
		if(System.currentTimeMillis() - time > 2000){
			Toast.makeText(this, R.string.back_repeat, Toast.LENGTH_SHORT).show();
			time = System.currentTimeMillis();
		} else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
