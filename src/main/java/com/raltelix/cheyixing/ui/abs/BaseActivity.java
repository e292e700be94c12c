package com.raltelix.cheyixing.ui.abs;

import android.app.Activity;

/**
 * 二级页面(在主页面之上打开的页面)的基类
 */
public class BaseActivity extends Activity {

}
