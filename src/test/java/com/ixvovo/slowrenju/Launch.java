/*
 * Runs the real start-up through Play.start, which returns once the splash finishes, so the drawn
 * screen shows the board, not the splash. Native graphics mode lets the decor view render actual
 * pixels into the bitmap saved as PNG. It then polls the main looper for a dialog from the update
 * check started in onCreate.
 */
package com.ixvovo.slowrenju;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the app as Android would, lets the splash close and writes the screen to
 * target/screen.png; -Dslowrenju.server=URL points the update check at a server, whose dialog it prints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void start() throws Exception {
		// Without the property, GlobalValue.server keeps the value it already holds.
		if (System.getProperty("slowrenju.server") != null) GlobalValue.server = System.getProperty("slowrenju.server");
		RenjuActivity app = Play.start();
		View screen = app.getWindow().getDecorView();
		// Fixing 480 by 840 gives a board 480 wide and leaves 360 pixels below it, so
		// Play.button's (height − width) / 6 makes each bar 60 pixels.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(840, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 840);
		Bitmap bitmap = Bitmap.createBitmap(480, 840, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("splash closed; screen written to " + file);
		// Up to 100 rounds of 100 ms, about 10 seconds, idling the main looper so the check's
		// result can post its dialog; the loop stops as soon as one shows.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// A missing dialog is no failure: with no server, or with the latest version, the start-up
		// check shows nothing.
		if (update != null) System.out.println("update dialog: " + shadowOf(update).getTitle() + "\n" + shadowOf(update).getMessage());
	}
}
