/*
 * Sets the static instance at process start and fills AppUtils.deviceId when it is empty, logging
 * the id before and after; it also resets AppUtils.gpsChecked to false.
 */
package kr.co.cyrivex.sigongin.worker;

import app.core.AppUtils;

import android.app.Application;

import app.media.util.MediaUtils;

import java.util.ArrayList;

public class MyApplication extends Application {

    public static MyApplication instance;
    public static final ArrayList pendingRequests = new ArrayList();

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        try{
            MediaUtils.debugLog("APP UNIQ_KEY : " + AppUtils.deviceId);
            if(AppUtils.isEmptyString(AppUtils.deviceId)) {
                // An exception while fetching the id is swallowed, which leaves deviceId as it
                // was.
                AppUtils.deviceId = AppUtils.getDeviceId(getApplicationContext());
            }
        }catch (Exception e){
            e.getMessage();
        }

        MediaUtils.debugLog("UNIQ : " + AppUtils.deviceId);
        AppUtils.gpsChecked = false;
    }
    public static String failingUrl = "";

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }
}
