/*
 * Broadcast receiver that registers itself on its stored context for an action chosen by the
 * caller. When a broadcast with the default item-data action arrives, it wraps the intent's "msg"
 * serializable extra in a Message whose what is 1000.
 */
package com.raltelix.cheyixing.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.raltelix.cheyixing.common.Config;

import java.io.Serializable;

public class CYXDefaultReceiver extends BroadcastReceiver{

	Context mContext = null;
	CYXDefaultReceiver   receiver;
	
	public CYXDefaultReceiver(Context c){
		this.mContext = c;
		// receiver points at this same instance, so registerAction registers this object.
		this.receiver = this;
	}
	
	public void registerAction(String action){
		// Each call builds a filter that holds only the action passed in.
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		mContext.registerReceiver(receiver, filter);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The extra is read before the action check, so it is read for every broadcast this
		// receiver gets.
		Serializable ser = intent.getSerializableExtra("msg");
		if ((intent.getAction()).equals(Config.YCX_DEFAULT_ITEM_DATA_RECEIVER)) {
			 Message msgs = new Message();
			  msgs.what = 1000;
			  msgs.obj = ser;
		 }

	}

}
