/*
 * Stand-in for the Baidu location SDK's LocationClient: a device whose fix is the position and
 * address given to setFix (Beijing by default). A location requested on a started client is
 * delivered to the registered listeners on the main thread, as the SDK does.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static BDLocation sFix = new BDLocation(39.915, 116.404, "北京市东城区东长安街");

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	/** 设定设备的定位结果 (测试或启动时用) */
	public static synchronized void setFix(double latitude, double longitude, String addr) {
		sFix = new BDLocation(latitude, longitude, addr);
	}

	private static synchronized BDLocation getFix() {
		return sFix;
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public synchronized void start() {
		mStarted = true;
	}

	public synchronized void stop() {
		mStarted = false;
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	/**
	 * @return 0: 已发起定位; 1: 服务没有启动; 2: 没有监听函数
	 */
	public synchronized int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		if (mListeners.isEmpty()) {
			return 2;
		}
		final BDLocation location = getFix();
		final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
