/*
 * Settings row data: type is TYPE_NOICON or TYPE_WITHICON, text is an int, and a row can carry an
 * Intent, an OnActionClick callback, or both.
 */
package com.raltelix.cheyixing.model.settings;

import android.content.Intent;

/**
 * Des: 设置item条目
 */
public class SetingItem {
	public static final int TYPE_NOICON = 10;
	public static final int TYPE_WITHICON = 11;
	public int type;
	public int text;
	public Intent intent;
	public OnActionClick listener;
	
	public interface OnActionClick{
		public void doAction();
	}
}
