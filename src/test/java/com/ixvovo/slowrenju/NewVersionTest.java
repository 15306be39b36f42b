/*
 * Tests the version check against a local HTTP server that serves the update JSON and counts each
 * request. serve runs Play.reset and then points GlobalValue.server at this server, so both the
 * check in onCreate and a check made by hand from settings reach it; stop shuts the server after
 * each test. Results are read through Robolectric's shadows of the latest alert dialog, toasts,
 * the download manager and started activities.
 */
package com.ixvovo.slowrenju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewVersionTest {
	HttpServer server;
	String json;
	/**
	 * The handler runs on the server's own thread, so the count is atomic.
	 */
	AtomicInteger served = new AtomicInteger();

	@Before
	public void serve() throws Exception {
		Play.reset();
		// The default body, read fresh for each test; a test may replace json before starting the
		// app, because the handler reads the field on every request.
		json = new String(Files.readAllBytes(Paths.get("stubs/update-server/SlowRenju/NewVersion_g.json")), StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/SlowRenju/NewVersion_g.json", exchange -> {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			served.incrementAndGet();
		});
		server.start();
		// Set after Play.reset, which points server at an unreachable port, and before Play.start,
		// whose onCreate runs the automatic check.
		GlobalValue.server = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** The settings screen's "Check for new version". */
	static void checkByHand(RenjuActivity app) {
		// Button (0,2) opens settings, and the click listener is called directly instead of
		// tapping the list row.
		Play.button(0, 2);
		ConfigPreferenceActivity settings = Robolectric.buildActivity(ConfigPreferenceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Preference item = settings.findPreference("check_version");
		item.getOnPreferenceClickListener().onPreferenceClick(item);
	}

	@Test
	public void newerVersionAtStartOffersTheDownload() {
		RenjuActivity app = Play.start();
		Play.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request's URI is built from GlobalValue.server, so the download points at the local
		// server and not at a fixed host.
		assertEquals(GlobalValue.server + "SlowRenju/SlowRenju_1.1.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
	}

	@Test
	public void sameVersionIsToldOnlyWhenCheckedByHand() throws InterruptedException {
		// The body offers version 1.0: the launch check must stay silent, and only the check by
		// hand gives a toast.
		json = "{\"version\": \"1.0\", \"url\": \"/SlowRenju/SlowRenju_1.0.apk\", \"content\": \"\"}";
		RenjuActivity app = Play.start();
		checkByHand(app);
		// Two requests come in, one from onCreate and one by hand. The extra 200 ms and idle let
		// any late toast or dialog from the first check appear, so a single toast shows that the
		// start-up check said nothing.
		Play.until(() -> served.get() == 2 && ShadowToast.shownToastCount() > 0);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.already_latest_version), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unreachableServerIsToldOnlyWhenCheckedByHand() throws InterruptedException {
		// serve pointed at the live server, so this switches back to port 1, where nothing
		// listens. The 500 ms sleep lets the launch check fail before the check by hand.
		GlobalValue.server = "http://127.0.0.1:1/";
		RenjuActivity app = Play.start();
		Thread.sleep(500);
		checkByHand(app);
		Play.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.connect_server_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fromGooglePlayTheButtonOpensTheStorePage() {
		// With the Play Store recorded as installer, the positive button shows the google_play
		// text and opens the same market: URI that RenjuActivity.openAppRating builds, instead of
		// starting a download.
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.ixvovo.slowrenju", "com.android.vending");
		RenjuActivity app = Play.start();
		Play.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.google_play), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.ixvovo.slowrenju", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
