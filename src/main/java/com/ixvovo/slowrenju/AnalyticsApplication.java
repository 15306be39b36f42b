/*
 * Lazily creates analytics trackers and caches one per TrackerName in mTrackers, so repeated calls
 * for the same name return the tracker built the first time.
 */
package com.ixvovo.slowrenju;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsApplication extends Application {
	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	public static int GENERAL_TRACKER = 0;
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";  
 
	public AnalyticsApplication() {
		super();
	}
	
	/**
	 * Synchronized so two threads asking for the same missing tracker cannot both build one;
	 * APP_TRACKER is built from PROPERTY_ID, GLOBAL_TRACKER from its XML config, and every other
	 * name falls through to the ecommerce XML config.
	 */
	public synchronized Tracker getTracker(TrackerName appTracker) {
		if (!mTrackers.containsKey(appTracker)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (appTracker == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (appTracker == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(appTracker, t);
		}
		return mTrackers.get(appTracker);
	}
}
