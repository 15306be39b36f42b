package com.ixvovo.slowrenju;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app from its launcher intent, as Android does, and taps its board and buttons. */
class Play {
	static ActivityController<RenjuActivity> controller;

	static RenjuActivity start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.ixvovo.slowrenju", RenjuActivity.class.getName());
		controller = Robolectric.buildActivity(RenjuActivity.class, launcher).setup();
		RenjuActivity app = controller.get();
		// RenjuActivity only starts the splash; Robolectric runs nothing on its own, so it is
		// built here from that intent.
		StartActivity splash = Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The splash finishes once the book thread has set GlobalValue.m.
		until(() -> splash.isFinishing());
		return app;
	}

	/** A fresh process: the statics a new start would find. */
	static void reset() {
		// Statics outlive a test in one JVM, so each test sets back the ones a new process would
		// find at zero.
		GlobalValue.level = GlobalValue.foul = GlobalValue.move = GlobalValue.ter = GlobalValue.winPlayer = GlobalValue.tackback = 0;
		RenjuView.inWait = RenjuView.gameCount = 0;
		GlobalValue.server = "http://127.0.0.1:1/"; // no update server here
	}

	static void until(java.util.function.BooleanSupplier done) {
		// Up to 300 rounds of 50 ms, about 15 s, also advancing the main looper's clock; the
		// assert fails if still not done.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	static void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		RenjuView.id.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		RenjuView.id.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the board's point board[x][y], as a finger does: a little above and left of it. */
	static void cell(int x, int y) {
		float w = RenjuView.id.getWidth() / 480f;
		// Points are 430 / 14 apart after a 25 margin on a 480-wide layout; with w = 1, x = 7 taps
		// at 25 + 30.71 * 6.6, about 227.7.
		tap((25 + 430f / 14 * (x - 0.4f)) * w, (25 + 430f / 14 * (y - 0.4f)) * w);
	}

	/** Taps the button in row line (0 to 2) and column pos. */
	static void button(int line, int pos) {
		int w = RenjuView.id.getWidth(), bar = (RenjuView.id.getHeight() - w) / 6;
		// Button rows lie below the square board, each (height - width) / 6 tall; row 1 has 10
		// columns, the others 5.
		tap(w * (pos + 0.5f) / (line == 1 ? 10 : 5), w + bar * (line + 0.5f));
	}

	/** Waits while the AI thinks. */
	static void waitAi() {
		// inWait is 1 while the AI thinks; 0 and 2 both end the wait.
		until(() -> RenjuView.inWait != 1);
	}
}
