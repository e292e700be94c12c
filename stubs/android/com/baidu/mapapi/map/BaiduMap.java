/*
 * Stand-in for the Baidu map SDK's BaiduMap: keeps what it is given (status, traffic layer, overlays)
 * for MapView to draw and for tests to read.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView mView;
	private MapStatus mStatus = new MapStatus.Builder().build();
	private boolean mTrafficEnabled;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setTrafficEnabled(boolean enabled) {
		mTrafficEnabled = enabled;
		mView.invalidate();
	}

	public boolean isTrafficEnabled() {
		return mTrafficEnabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.status;
		mView.invalidate();
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
		mView.invalidate();
	}

	public List<OverlayOptions> getOverlays() {
		return mOverlays;
	}
}
