/*
 * Stand-in for the Baidu map SDK's SDKInitializer: the stand-in renderer (map.MapView) loads no
 * engine, so there is nothing to set up before a MapView is inflated.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
