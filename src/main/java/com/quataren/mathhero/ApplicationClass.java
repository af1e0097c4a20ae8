/*
 * Application-wide setup and analytics tracker cache, built on MultiDexApplication. onCreate
 * initializes the Play Games SDK and activates Facebook app events, ignoring any exception from
 * the latter. getTracker creates one Google Analytics tracker per TrackerName on its first
 * request, configures it and keeps it in mTrackers, so later calls return the same instance.
 */
package com.quataren.mathhero;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.games.PlayGamesSdk;

import java.util.HashMap;

public class ApplicationClass extends MultiDexApplication {
    //! Analyticsトラッキング種
    public static int GENERAL_TRACKER;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PlayGamesSdk.initialize(this);

        //Facebookのアプリイベントを有効化
        try{
            AppEventsLogger.activateApp(this);
        } catch (Exception e){
        }
    }

    //! トラッカーを追加する場合はこの中
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

    //! トラッカーを生成してハッシュテーブルに保持する
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    synchronized Tracker getTracker(TrackerName trackerId) {
        // synchronized makes the check and the put atomic, so two threads cannot create separate
        // trackers for one name.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            // All three branches load the same R.xml.analytics configuration, so the names differ
            // only as map keys.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(R.xml.analytics);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.analytics);
            } else {
                t = analytics.newTracker(R.xml.analytics);
            }

            t.enableAdvertisingIdCollection(true);
            // Automatic activity tracking is turned off; ActivityClass calls reportActivityStart
            // and reportActivityStop itself.
            t.enableAutoActivityTracking(false);
            t.enableExceptionReporting(true);

            //セッション時間を制御(20秒)
            t.setSessionTimeout(20);

            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
