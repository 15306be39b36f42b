/*
 * Checks a server JSON file for a newer app version and offers the update. checkForVersion fetches
 * and parses the file on a worker thread, stores the version, download path and notes in static
 * fields, and posts a message code to myHandler. handleMessage then shows the dialog or a toast
 * through GlobalValue.srid. fromGooglePlay decides whether the update button opens the store
 * listing or queues a DownloadManager download.
 */
package com.ixvovo.slowrenju;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NewVersion {
	
	static String downUrl;
	static String version;
	static String content;
	static String nowVersion;
	
	/**
	 * The worker thread only posts codes here, so every dialog and toast is built from this
	 * handler rather than on the network thread.
	 */
	static final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4659: // there is a new version
				AlertDialog.Builder builder = new AlertDialog.Builder(GlobalValue.srid);
				builder.setMessage(GlobalValue.srid.getString(R.string.latest_version) + version + "\n" + GlobalValue.srid.getString(R.string.updates)+ "\n" + content);
				builder.setTitle(GlobalValue.srid.getString(R.string.new_version));
				String positiveString = 
						fromGooglePlay() ? GlobalValue.srid.getString(R.string.google_play) : GlobalValue.srid.getString(R.string.download);
				builder.setPositiveButton(positiveString, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (fromGooglePlay()) {
									RenjuActivity.openAppRating(GlobalValue.srid);
								} else {
									// downUrl loses its first character before it is appended to
									// the server base address.
									String url = GlobalValue.server+downUrl.substring(1);
				
									DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
									// The file name is the last path segment of downUrl, counted
									// from its first occurrence of SlowRenju, and serves as both
									// the notification title and the saved file name.
									String apkname = new File(downUrl.substring(downUrl.indexOf("SlowRenju"), downUrl.length())).getName();
					                request.setDescription(GlobalValue.srid.getString(R.string.downloading_new_version));
					                request.setTitle(apkname);
					                // allowScanningByMediaScanner and setNotificationVisibility
					                // exist only from Honeycomb, so older releases skip them.
					                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					                    request.allowScanningByMediaScanner();
					                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					                }
					                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkname);
					                DownloadManager manager = (DownloadManager)GlobalValue.srid.getSystemService(Context.DOWNLOAD_SERVICE);
					                manager.enqueue(request);
								}
							}
						});
				builder.setNegativeButton(GlobalValue.srid.getString(R.string.cancel), 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
	            alert.setCanceledOnTouchOutside(false);
	            alert.show();
				break;
			case 4693: // already latest version
				Toast.makeText(GlobalValue.srid, GlobalValue.srid.getString(R.string.already_latest_version), Toast.LENGTH_SHORT).show();
				break;
			case 4727:
				Toast.makeText(GlobalValue.srid, GlobalValue.srid.getString(R.string.connect_server_error), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * auto marks a background check: it then stays silent when the app is already up to date or
	 * when an error occurs, and only a newer version is reported.
	 */
	public static void checkForVersion(final boolean auto) {
		// download the corresponding notification version setting file through the network connection
		Thread td = new Thread() {
			public void run() {
				try {
					String urlName;
					if (fromGooglePlay()) {
						urlName = GlobalValue.server + "SlowRenju/NewVersion_g.json";
					} else {
						urlName = GlobalValue.server + "SlowRenju/NewVersion_g.json";
					}
					// Any exception thrown while fetching or parsing is caught below, which posts
					// the connection error code unless auto is set.
					HttpGet httpGet = new HttpGet(urlName);
	                HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
	                String feedback = null;
	                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	                    feedback = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); 
	                }
	                JSONObject myJsonObject = new JSONObject(feedback);
	                if (myJsonObject.has("version")) { // found version information
	                	version = myJsonObject.getString("version");
	                	downUrl = myJsonObject.getString("url");
	                	String curLanguage = Locale.getDefault().getLanguage();
	                	// Prefers notes in the device language, for example a content_fr key on a
	                	// French locale, and falls back to plain content.
	                	if (myJsonObject.has("content_" + curLanguage)) {
	                		content = myJsonObject.getString("content_" + curLanguage);
	                	} else {
	                		content = myJsonObject.getString("content");
	                	}
	                	// The notes use <br/> as a line break; it becomes a newline for the dialog
	                	// text.
	                	content = content.replace("<br/>", "\n");
	                	nowVersion = GlobalValue.srid.getResources().getString(R.string.version);
	                	// Versions are compared as plain strings, so any difference, not only a
	                	// higher number, posts the new-version code.
	                	if (!nowVersion.equals(version)) {
	                		myHandler.sendEmptyMessage(4659);
	                	} else {
	                		if (!auto) myHandler.sendEmptyMessage(4693);
	                	}
	                }
				} catch(Exception e) {
					e.printStackTrace();
					if (!auto) myHandler.sendEmptyMessage(4727);
				}
			}
		};
		td.start();
	}
    /**
     * 判断该App是否是从Google Play 上下载
     */
    static boolean fromGooglePlay() {
    	// The market string resource alone can select the Play path; otherwise the installer must
    	// be the Play Store package com.android.vending, and a failed package lookup counts as not
    	// from Play.
    	if (GlobalValue.srid.getString(R.string.market).equals("Google Play")) return true;
    	PackageManager packageManager = GlobalValue.srid.getPackageManager();
	    String installerPackageName;
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(GlobalValue.srid.getPackageName(), 0);
			installerPackageName = packageManager.getInstallerPackageName(appInfo.packageName);
		} catch (NameNotFoundException e) {
			return false;
		}
	    if ("com.android.vending".equals(installerPackageName)) return true;
	    return false;
    }
}
