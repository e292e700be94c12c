package com.raltelix.cheyixing.ui.abs;

import android.app.Activity;

/**
 * 主页面底部四个tab页面的基类, 由ContentSlidingMenuFragment的LocalActivityManager运行
 */
public class AbsTabActivity extends Activity {

}
