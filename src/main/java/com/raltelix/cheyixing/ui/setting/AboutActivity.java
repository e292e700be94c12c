/*
 * Shows the about screen: a title bar whose left button goes back and whose right button is turned
 * off, and one text line built from the app name and the version code looked up for this package.
 */
package com.raltelix.cheyixing.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.raltelix.cheyixing.R;
import com.raltelix.cheyixing.common.view.BaseLinearlayout;
import com.raltelix.cheyixing.common.view.TopBar;
import com.raltelix.cheyixing.ui.abs.BaseActivity;
import com.raltelix.cheyixing.util.AppUtil;

/**
 * 
 * @ClassName: AboutActivity
 * @Description: 关于界面
 * 
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
	}

	private void initViews() {

		TopBar bar = (TopBar) findViewById(R.id.titlebar);
		bar.setRightBntState(false);
		bar.setConterText(getString(R.string.setting_about));
		bar.setLeftImageViewResources(R.drawable.common_back);
		bar.setmOnTopBarEvent(new BaseLinearlayout.OnTopBarEvent() {

			@Override
			public void OnTopBarRightBntEvent() {

			}

			@Override
			public void OnTopBarLeftBntEvent() {

				onBackPressed();
			}
		});
		TextView tv = (TextView) findViewById(R.id.txt1);
		// The label joins the app name, the literal "Ver" and the "versionCode" entry from
		// AppUtil's info for this package, with no spaces between them.
		tv.setText(getString(R.string.app_name)
				+ "Ver"
				+ (AppUtil.getApplicationInfo(this, getPackageName()))
						.get("versionCode"));
	}
}
