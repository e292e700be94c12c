/*
 * Stand-in for the Baidu map SDK's MapView: a plain View holding a BaiduMap. It draws a plain
 * background and a dot per marker around the map's centre, nothing more (no tiles, no engine).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mZoomControlsShown = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoomControlsShown = show;
	}

	public boolean isZoomControlsShown() {
		return mZoomControlsShown;
	}

	// 没有地图引擎, 生命周期无事可做
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		MapStatus status = mMap.getMapStatus();
		if (status.target == null) {
			return;
		}
		// 以地图中心为视图中心, 每级缩放放大一倍 (0 级时 360 度 = 256 像素)
		double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
		mPaint.setColor(Color.RED);
		for (OverlayOptions overlay : mMap.getOverlays()) {
			if (overlay instanceof MarkerOptions) {
				LatLng p = ((MarkerOptions) overlay).getPosition();
				float x = (float) (getWidth() / 2 + (p.longitude - status.target.longitude) * pxPerDegree);
				float y = (float) (getHeight() / 2 - (p.latitude - status.target.latitude) * pxPerDegree);
				canvas.drawCircle(x, y, 12, mPaint);
			}
		}
	}
}
