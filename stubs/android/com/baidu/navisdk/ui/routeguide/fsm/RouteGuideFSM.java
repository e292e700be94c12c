/*
 * Stand-in for the Baidu navi SDK's route guide state machine: it holds the current state, which the
 * host sets, and records the last event it was told to run.
 */
package com.baidu.navisdk.ui.routeguide.fsm;

public class RouteGuideFSM {

	private static final RouteGuideFSM sInstance = new RouteGuideFSM();

	private String mCurrentState = "Car3D";
	private String mLastEvent;

	public static RouteGuideFSM getInstance() {
		return sInstance;
	}

	public synchronized String getCurrentState() {
		return mCurrentState;
	}

	public synchronized void setCurrentState(String state) {
		mCurrentState = state;
	}

	public synchronized void run(String event) {
		mLastEvent = event;
	}

	public synchronized String getLastEvent() {
		return mLastEvent;
	}
}
