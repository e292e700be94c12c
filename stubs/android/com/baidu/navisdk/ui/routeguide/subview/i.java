/*
 * Stand-in for the Baidu navi SDK's route guide map sub view (obfuscated name subview.i): it owns the
 * locate button and sets RouteGuideLocateClickListener on it, as the navi host does. Each of the
 * listener's three branches runs its own event on RouteGuideFSM, so the branch taken can be read
 * from RouteGuideFSM.getInstance().getLastEvent().
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

public class i {

	public static final String EVENT_SPACE_SEARCH_LOCATE = "SpaceSearchLocate";
	public static final String EVENT_LOCATE_MODE_2 = "LocateMode2";
	public static final String EVENT_LOCATE = "Locate";

	private final View mLocateButton;

	public i(Context context) {
		mLocateButton = new View(context);
		mLocateButton.setOnClickListener(new RouteGuideLocateClickListener(this, context));
	}

	public View getLocateButton() {
		return mLocateButton;
	}

	/** 空间搜索状态下由本视图处理定位点击 */
	void j() {
		RouteGuideFSM.getInstance().run(EVENT_SPACE_SEARCH_LOCATE);
	}

	static void access$3500(i view, Context context) {
		RouteGuideFSM.getInstance().run(EVENT_LOCATE_MODE_2);
	}

	static void access$4200(i view, Context context) {
		RouteGuideFSM.getInstance().run(EVENT_LOCATE);
	}
}
