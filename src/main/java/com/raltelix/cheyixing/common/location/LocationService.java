/*
 * Wraps one static LocationClient. start() builds and starts a fresh client bound to the
 * application, and getLocation() queues a Handler and asks for one fix. Every fix that arrives is
 * stored through SystemParams and sent once to each queued Handler, after which the queue is
 * emptied. A Handler therefore gets at most one message per request and must call getLocation
 * again to receive the next fix.
 */
package com.raltelix.cheyixing.common.location;

import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.raltelix.cheyixing.MainApplication;
import com.raltelix.cheyixing.common.SystemParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务: 每次定位结果都保存到 SystemParams, 并以 Message.obj = BDLocation 发给等待的 Handler.
 */
public class LocationService {

    private static LocationClient mLocationClient;

    /** 等待定位结果的 Handler, 结果发出后清空 */
    private static List<Handler> mHandlers = new ArrayList<Handler>();

    /**
     * 以当前的 MainApplication 启动定位客户端
     */
    public static synchronized void start() {
        // The old client is stopped before a new one is registered, so only one listener delivers
        // fixes. Handlers still queued are dropped and receive nothing from that earlier request.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mHandlers.clear();
        mLocationClient = new LocationClient(MainApplication.getInstance());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                onLocation(location);
            }
        });
        mLocationClient.start();
    }

    /**
     * 请求一次定位, 结果发给 handler (可以为null: 只保存结果)
     */
    public static synchronized void getLocation(Handler handler) {
        if (mLocationClient == null) {
            // The client is created lazily on first use.
            start();
        }
        if (handler != null) {
            mHandlers.add(handler);
        }
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        mLocationClient.requestLocation();
    }

    private static void onLocation(BDLocation location) {
        SystemParams.setLocation(location);
        List<Handler> handlers;
        // Copies and clears the list under the same lock getLocation uses, so a Handler added at
        // the same moment lands either in this batch or in the next one and is never lost.
        synchronized (LocationService.class) {
            handlers = new ArrayList<Handler>(mHandlers);
            mHandlers.clear();
        }
        for (Handler handler : handlers) {
            // Sends what = 0 with the BDLocation as obj.
            handler.obtainMessage(0, location).sendToTarget();
        }
    }
}
