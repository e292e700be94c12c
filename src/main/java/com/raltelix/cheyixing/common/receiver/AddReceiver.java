/*
 * Adds nothing to CYXDefaultReceiver; it only passes the context to the parent constructor.
 */
package com.raltelix.cheyixing.common.receiver;

import android.content.Context;

/**
 * 主页面注册的广播接收器(com.add.module)
 */
public class AddReceiver extends CYXDefaultReceiver {

	public AddReceiver(Context c) {
		super(c);
	}

}
