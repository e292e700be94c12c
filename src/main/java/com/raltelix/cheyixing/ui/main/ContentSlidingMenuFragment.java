/*
 * Hosts a four-tab TabHost whose tabs are whole activities, run through a LocalActivityManager
 * that this fragment owns. The fragment passes its create, resume, pause and destroy callbacks to
 * that manager, so the embedded activities follow the fragment's lifecycle. Four radio buttons
 * switch tabs by tag and set the host activity's sliding menu to margin touch mode. The third tab
 * also notifies the rescue activity. getCurrentActivity exposes the running tab activity so the
 * host activity can forward results to it.
 */
package com.raltelix.cheyixing.ui.main;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.ui.maintenance.MaintenanceActivity;
import com.raltelix.cheyixing.ui.recommend.RecommendActivity;
import com.raltelix.cheyixing.ui.rescue.RescueActivity;
import com.raltelix.cheyixing.ui.setting.SettingActivity;

/**
 * @description 底部的content布局
 */
public class ContentSlidingMenuFragment extends Fragment implements OnClickListener {

	private TabHost tabHost;
	private RadioGroup homeGroup;
	/**
	 * Created in onCreateView before initView, because tabHost.setup needs it; it stays null until
	 * onCreateView runs.
	 */
	private LocalActivityManager manager = null;
	private RadioButton mainTabBnt1;
	private RadioButton mainTabBnt2;
	private RadioButton mainTabBnt3;
	private RadioButton mainTabBnt4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_content, container, false);
		// The true flag puts the manager in single mode, so only one embedded activity is active
		// at a time.
		manager = new LocalActivityManager(getActivity(), true);
		// Restores any saved embedded-activity state; it runs before initView adds the tabs.
		manager.dispatchCreate(savedInstanceState);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded activities should be finished rather
		// than only paused.
		manager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(getActivity().isFinishing());
	}

	private void initView(View view) {
		tabHost = (TabHost) view.findViewById(R.id.home_view_tab);
		homeGroup = (RadioGroup) view.findViewById(R.id.main_tab);
		// 242 of 255 leaves the tab bar background about 95% opaque.
		homeGroup.getBackground().setAlpha(242); // 0~255透明度值
		// Setup with the manager must come before addTab, because tabs whose content is an Intent
		// are launched through it.
		tabHost.setup(manager);
		mainTabBnt1 = (RadioButton) view.findViewById(R.id.main_tab_bnt1);
		mainTabBnt2 = (RadioButton) view.findViewById(R.id.main_tab_bnt2);
		mainTabBnt3 = (RadioButton) view.findViewById(R.id.main_tab_bnt3);
		mainTabBnt4 = (RadioButton) view.findViewById(R.id.main_tab_bnt4);
		
		mainTabBnt1.setOnClickListener(this);
		mainTabBnt2.setOnClickListener(this);
		mainTabBnt3.setOnClickListener(this);
		mainTabBnt4.setOnClickListener(this);

		Intent homeIntent = new Intent(getActivity(), RecommendActivity.class);
		Intent maintenanceIntent = new Intent(getActivity(), MaintenanceActivity.class);
		Intent rescueIntent = new Intent(getActivity(), RescueActivity.class);
		Intent setingIntent = new Intent(getActivity(), SettingActivity.class);

		// These tags must match the ones used in onClick; the order of the addTab calls fixes tab
		// indexes 0 to 3.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.main_content_tab1)).setContent(homeIntent));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.main_content_tab2)).setContent(maintenanceIntent));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(getString(R.string.main_content_tab3)).setContent(rescueIntent));
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(getString(R.string.main_content_tab4)).setContent(setingIntent));
        // Checks the first button and shows tab1 together, so the radio group and the visible tab
        // agree at startup.
        mainTabBnt1.setChecked(true);
        tabHost.setCurrentTabByTag("tab1");
	}

	@Override
	public void onClick(View view) {
		// The host must be MainActivity, because the code reaches its package-visible
		// leftRightSlidingMenu field.
		MainActivity activity  = (MainActivity)getActivity();
		switch (view.getId()) {
		case R.id.main_tab_bnt1:
			// Each tab button sets margin touch mode on both layers, replacing the full-screen
			// mode MainActivity sets at start, so the menus then open only by swiping from the
			// edge.
			activity.leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			activity.leftRightSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			tabHost.setCurrentTabByTag("tab1");
			break;
		case R.id.main_tab_bnt2:
			activity.leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			activity.leftRightSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			tabHost.setCurrentTabByTag("tab2");
			break;
		case R.id.main_tab_bnt3:
			activity.leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			activity.leftRightSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			// After the switch, the manager's current activity is the one for tab3; the cast
			// relies on tab3 holding a RescueActivity.
			tabHost.setCurrentTabByTag("tab3");
			((RescueActivity)this.getCurrentActivity() ).onCurrentActivityChangedThis();
			break;
		case R.id.main_tab_bnt4:
			activity.leftRightSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			activity.leftRightSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
			tabHost.setCurrentTabByTag("tab4");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the activity shown in the current tab, or null if there is none; MainActivity uses
	 * it to route onActivityResult.
	 */
	public Activity getCurrentActivity(){
		return manager.getCurrentActivity();
	}
}
