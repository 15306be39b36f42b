/*
 * Main game screen. On create it resets the shared GlobalValue state, restores the saved board,
 * shows a RenjuView and opens StartActivity as a splash while a background thread builds the
 * Manual opening book. Once the book is stored, closeSplash runs on the main thread and polls
 * until GlobalValue.stid is set. Each resume copies five checkbox settings into GlobalValue and
 * redraws.
 */
package com.ixvovo.slowrenju;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

public class RenjuActivity extends AnalyticsActivity {
	final Handler splashHandler = new Handler();

	// Closes the splash once it has been created; the opening book may be ready before it is.
	final Runnable closeSplash = new Runnable() {
		public void run() {
			if (GlobalValue.stid == null) splashHandler.postDelayed(this, 100);
			else GlobalValue.stid.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalValue.srid = this;
		// Cleared so that closeSplash waits for this launch's splash and not one left in the
		// static from an earlier run.
		GlobalValue.stid = null;
		GlobalValue.board = new int[15][15];
		GlobalValue.mode = 2;
		GlobalValue.loadBoard();
		// With readAgain false, the XML defaults are written only if they were never set, so
		// choices made in settings survive.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		setContentView(new RenjuView(this));
		startActivity(new Intent(this, StartActivity.class));
		// GlobalValue.m is assigned only after init returns, so it stays null until the book is
		// complete; the handler post moves the splash closing back to the main thread.
		new Thread() {
			public void run() {
				Manual m = new Manual();
				m.init();
				GlobalValue.m = m;
				splashHandler.post(closeSplash);
			}
		}.start();
		// true marks the launch check, which NewVersionTest shows stays silent on the same version
		// or an unreachable server.
		NewVersion.checkForVersion(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Read on every resume, so changes made in ConfigPreferenceActivity take effect on return.
		GlobalValue.showAnalysis = sp.getBoolean("show_analysis", true);
		GlobalValue.showNum = sp.getBoolean("show_num", true);
		GlobalValue.enlargeClicking = sp.getBoolean("enlarge_clicking", false);
		GlobalValue.showCoordinates = sp.getBoolean("show_coordinates", true);
		GlobalValue.useOpeningBook = sp.getBoolean("use_opening_book", true);
		RenjuView.id.postInvalidate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// AppTest's save test relies on the game surviving pause, stop and destroy.
		RenjuView.handler.sendEmptyMessage(2);
	}

	public static void openAppRating(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
