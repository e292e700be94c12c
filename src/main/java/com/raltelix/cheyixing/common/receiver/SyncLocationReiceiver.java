/*
 * Broadcast receiver that starts a new background thread running SyncTask on each broadcast, so
 * onReceive returns without waiting for that work.
 */
package com.raltelix.cheyixing.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncLocationReiceiver extends BroadcastReceiver {

	private class SyncTask implements Runnable {
		@Override
		public void run() {

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		new Thread(new SyncTask()).start();
	}

}
