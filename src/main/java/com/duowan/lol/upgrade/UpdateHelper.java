/*
 * Fetches and installs a newer build of the running app. checkUpdate reads a "code|name|notes"
 * string from a_2.a().a(activity, "version") and, when the code is above the installed
 * versionCode, shows a MessageDialog. That dialog's confirm button builds the apk url and calls
 * startDownload. startDownload queues the apk in DownloadManager and records its id and url in the
 * default preferences. handleDownloadStatus is called from startDownload and, after register, from
 * onReceive; it reads the stored id back and either waits, opens the installer for a finished apk
 * whose signatures match the installed app, or drops the entry, and removeDownload is the one
 * place the stored keys are cleared.
 */
package com.duowan.lol.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.duowan.lol.R;
import com.duowan.lol.view.MessageDialog;
import com.yy.a.a.a_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Downloads and installs an app update through DownloadManager. The id of the one tracked download
 * is kept in the default preferences under downloadIdKey, its url under downloadUrlKey.
 */
public class UpdateHelper extends BroadcastReceiver {
	private final String downloadIdKey = "DOWNLOAD_ID";
	private final String downloadUrlKey = "DOWNLOAD_URL";
	/**
	 * Set on the request and again on the view intent, so the finished file is handed to whatever
	 * handles Android package archives.
	 */
	private final String mimeType = "application/vnd.android.package-archive";
	private DownloadManager downloadManager;
	private SharedPreferences prefs;
	private Context context;

	public UpdateHelper(Context context) {
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}

	/**
	 * Enqueues only when no id is stored, or when the stored id has no row left in
	 * DownloadManager or its download failed. A pending, running or finished download of the same
	 * url is handled instead of being queued again; one of another url is removed first.
	 */
	public void startDownload(String url) {
		// A stored id for another url is removed, which also clears both keys, so the check below
		// takes the fresh-enqueue branch. Example: the stored url ends in app-1.1-11-x.apk and the
		// new one in app-1.2-12-x.apk, so the old download is removed and the new one queued.
		if (prefs.contains(downloadIdKey) && !url.equals(prefs.getString(downloadUrlKey, null))) {
			removeDownload(prefs.getLong(downloadIdKey, 0L));
		}
		if (!prefs.contains(downloadIdKey)) {
			long downloadId = enqueue(url);
			prefs.edit().putLong(downloadIdKey, downloadId).putString(downloadUrlKey, url).commit();
		} else if (!handleDownloadStatus(context)) {
			long downloadId = enqueue(url);
			prefs.edit().putLong(downloadIdKey, downloadId).putString(downloadUrlKey, url).commit();
		}
	}

	private long enqueue(String url) {
		Uri uri = Uri.parse(encodePath(url));
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// The download may use mobile or Wi-Fi networks but not a roaming connection.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setMimeType(mimeType);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		// 设置下载目录
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
				url.substring(url.lastIndexOf("/") + 1));

		// The destination file name set above is the raw url's text after its last slash, taken
		// before encoding, in the app's external Downloads directory; for a url ending in
		// app-1.2-12-x.apk the file is app-1.2-12-x.apk.
		request.setDescription(context.getString(R.string.app_name));
		request.setTitle(context.getString(R.string.app_name));
		return downloadManager.enqueue(request);
	}

	public void register(Context context) {

		// Must be called before a download completes for onReceive to see it, and paired with
		// unregister on the same context.
		context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	private String encodePath(String path) {
		String[] segments = path.split("/");
		for (int i = 1; i < segments.length; i++) {
			try {
				segments[i] = URLEncoder.encode(segments[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				// On failure that segment is appended unencoded.
				e.printStackTrace();
			}
			segments[0] = segments[0] + "/" + segments[i];
		}
		segments[0] = segments[0].replaceAll("\\+", "%20");
		return segments[0];
	}

	public void checkUpdate(final Activity activity) {
		try {
			String ret = a_2.a().a(activity, "version");
			if (!TextUtils.isEmpty(ret)) {
				// The limit of 3 keeps any further "|" in the notes, where they become line
				// breaks. Example: "12|1.2|Fix a|Fix b" gives code 12, name "1.2" and message "Fix
				// a\nFix b". A missing part or a non-numeric code throws, the catch below ignores
				// it and no dialog appears.
				String[] info = ret.split("\\|", 3);
				final String versionName = info[1];
				final int versionCode = Integer.parseInt(info[0]);
				int currentVersionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				// Only a strictly greater remote code offers the update; an equal one does
				// nothing.
				if (currentVersionCode < versionCode) {
					showUpdateDialog(activity, versionName, versionCode, info[2].replace("|", "\n"));
				}
			}
		} catch (Exception e) {
		}
	}

	private void showUpdateDialog(final Activity activity, final String versionName, final int versionCode, String message) {
		a_2.a().b(0L, "show_update_dialog");
		MessageDialog dialog = new MessageDialog(activity);
		dialog.setListener(new MessageDialog.DialogListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				a_2.a().b(0L, "click_update_dialog_item_upgrade");
				String channel = UpdateHelper.readMetaData(activity, "HIIDO_CHANNEL");
				// The channel comes from the HIIDO_CHANNEL manifest meta-data, and String.format
				// writes "null" when it is absent. Example: name "1.2", code 12 and channel "x"
				// give the file name app-1.2-12-x.apk.
				String url = String.format("http://download.example/app/app-%s-%d-%s.apk", versionName,
						versionCode, channel);
				UpdateHelper.this.startDownload(url);
			}
		});
		// The null cancel text keeps the layout's own cancel label.
		dialog.setTitle(activity.getString(R.string.update_title)).setMessage(message)
				.setButtonTexts(activity.getString(R.string.update_version), null)
				.show(activity.getWindow().getDecorView().getRootView());
	}

	/**
	 * Returns null when context or key is null, the package lookup fails, the app has no
	 * meta-data, or the key is absent or not a String.
	 */
	private static String readMetaData(Context context, String key) {
		String value = null;
		if (context != null && key != null) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle bundle = null;
				if (info != null) {
					bundle = info.metaData;
				}
				if (bundle != null) {
					value = bundle.getString(key);
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return value;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's download id is not read; every completion broadcast re-checks only the
		// stored id.
		handleDownloadStatus(context);
	}

	/**
	 * Returns false when there is no cursor, no row for the stored id or a failed download, which
	 * tells startDownload to enqueue afresh. With no stored id the query uses 0. Pending and
	 * running downloads are left alone.
	 */
	private boolean handleDownloadStatus(Context context) {
		boolean ret = true;
		DownloadManager.Query query = new DownloadManager.Query();
		long downloadId = prefs.getLong(downloadIdKey, 0L);
		query.setFilterById(downloadId);
		Cursor cursor = downloadManager.query(query);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
				case DownloadManager.STATUS_SUCCESSFUL:
					// Runs before cursor.close below because it reads columns from this cursor.
					openDownloadedFile(context, cursor);
					break;
				case DownloadManager.STATUS_FAILED:
					removeDownload(downloadId);
					ret = false;
					break;
				default:
					break;
				}
			} else {
				// No row means DownloadManager has no record of the id; clearing the keys lets the
				// next startDownload enqueue again.
				removeDownload(downloadId);
				ret = false;
			}
			cursor.close();
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * A null local uri or a signature mismatch removes the download, which clears the stored keys;
	 * otherwise an ACTION_VIEW intent with the archive mime type is started.
	 * FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity, as with the one
	 * passed to onReceive.
	 */
	private void openDownloadedFile(Context context, Cursor cursor) {
		String downloadFilePath = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
		if (downloadFilePath == null || !hasInstalledSignature(context, Uri.parse(downloadFilePath).getPath())) {
			removeDownload(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(downloadFilePath), mimeType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * True only when the archive parses, has at least one signature, carries this app's package
	 * name and has a signature set equal to the installed app's. Sets ignore order and repeats, so
	 * installed {A, B} matches archive {B, A} but not {A}.
	 */
	private boolean hasInstalledSignature(Context context, String archivePath) {
		if (archivePath == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !context.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void removeDownload(long downloadId) {
		// DownloadManager.remove also deletes any file already downloaded. Both keys are cleared
		// whatever id is passed, and every caller passes the stored id or the id of the row
		// queried by it.
		downloadManager.remove(downloadId);
		prefs.edit().remove(downloadIdKey).remove(downloadUrlKey).commit();
	}
}
