/*
 * Base for tab activities run inside a parent activity; back presses are forwarded to the parent's
 * onBackPressed.
 */
package com.raltelix.cheyixing.ui.abs;

import android.app.Activity;

/**
 * 主页面底部四个tab页面的基类, 由ContentSlidingMenuFragment的LocalActivityManager运行
 */
public class AbsTabActivity extends Activity {

	/** 返回键先到获得焦点的tab页面, 交给主页面处理(再按一次退出) */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

}
