/*
 * Application class that stores itself for global lookup and, except in a process whose name ends
 * in ":remote", starts location tracking and asks for a location three seconds later.
 */
package com.raltelix.cheyixing;

import android.app.Application;
import android.os.Handler;

import com.raltelix.cheyixing.common.location.LocationService;
import com.raltelix.cheyixing.util.AppUtil;

public class MainApplication extends Application
{
    private static MainApplication instance;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Assigned before the process check, so getInstance is also set in the remote process.
        instance = this;

        String curProcessName = AppUtil.getCurProcessName(this);
        if(curProcessName.endsWith(":remote")){
            return;
        }else{
            //定位
            LocationService.start();
            new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocationService.getLocation(null);
                        }
                    },
                    3000);
        }

    }

    public static MainApplication getInstance()
    {
        return instance;
    }
}
