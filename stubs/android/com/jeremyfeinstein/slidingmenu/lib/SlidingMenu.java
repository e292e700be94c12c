/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): a FrameLayout
 * that holds the content view, the behind (left) menu and the secondary (right) menu and shows the one
 * asked for, without dragging or animation. The look-and-feel settings are only kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mContent;
	private final FrameLayout mBehind;
	private final FrameLayout mSecondary;

	private int mMode;
	private int mBehindOffsetRes;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private int mTouchModeAbove;
	private int mTouchModeBehind;
	private float mBehindScrollScale;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = addContainer(context);
		mSecondary = addContainer(context);
		mContent = addContainer(context);
		showContent();
	}

	private FrameLayout addContainer(Context context) {
		FrameLayout container = new FrameLayout(context);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return container;
	}

	private static void inflateInto(FrameLayout container, int layoutResID) {
		container.removeAllViews();
		LayoutInflater.from(container.getContext()).inflate(layoutResID, container, true);
	}

	public void setContent(int layoutResID) {
		inflateInto(mContent, layoutResID);
	}

	public void setMenu(int layoutResID) {
		inflateInto(mBehind, layoutResID);
	}

	public void setSecondaryMenu(int layoutResID) {
		inflateInto(mSecondary, layoutResID);
	}

	private void show(View shown) {
		mContent.setVisibility(shown == mContent ? VISIBLE : GONE);
		mBehind.setVisibility(shown == mBehind ? VISIBLE : GONE);
		mSecondary.setVisibility(shown == mSecondary ? VISIBLE : GONE);
	}

	public void showContent() {
		show(mContent);
	}

	public void showMenu() {
		show(mBehind);
	}

	public void showSecondaryMenu(boolean animate) {
		show(mSecondary);
	}

	/** 左或右菜单正在显示 */
	public boolean isMenuShowing() {
		return mContent.getVisibility() != VISIBLE;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setBehindOffsetRes(int resID) {
		mBehindOffsetRes = resID;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		mTouchModeBehind = touchMode;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}
}
