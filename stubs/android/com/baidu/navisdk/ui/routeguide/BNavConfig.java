/*
 * Stand-in for the Baidu navi SDK's BNavConfig: the route guide's locate mode, which the host sets
 * (2 is the mode RouteGuideLocateClickListener treats apart).
 */
package com.baidu.navisdk.ui.routeguide;

public class BNavConfig {

	public static int pRGLocateMode = 1;
}
