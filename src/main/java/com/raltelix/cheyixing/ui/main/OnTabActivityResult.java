/*
 * Callback that tab activities implement to receive results the main activity forwards to them.
 */
package com.raltelix.cheyixing.ui.main;

import android.content.Intent;

/**
 * @description 标签组件中子类Activity回调显示主界面activity中onActivityResult事件
 */
public interface OnTabActivityResult {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
