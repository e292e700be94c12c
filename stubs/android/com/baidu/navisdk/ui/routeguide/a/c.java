/*
 * Stand-in for the Baidu navi SDK's route guide control panel controller (obfuscated name a.c):
 * k() shows the controls, a(int) asks for them to hide after that many ms. It records both calls.
 */
package com.baidu.navisdk.ui.routeguide.a;

public class c {

	private static final c sInstance = new c();

	private int mShowCount;
	private int mHideDelay = -1;

	public static c a() {
		return sInstance;
	}

	public synchronized void k() {
		mShowCount++;
	}

	public synchronized void a(int delayMillis) {
		mHideDelay = delayMillis;
	}

	/** k() 被调用的次数 */
	public synchronized int getShowCount() {
		return mShowCount;
	}

	/** 最后一次 a(int) 的延时, 未调用时为 -1 */
	public synchronized int getHideDelay() {
		return mHideDelay;
	}
}
