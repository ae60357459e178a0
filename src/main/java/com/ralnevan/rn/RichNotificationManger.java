package com.ralnevan.rn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.dalnetix.pelmeno.android.notifications.ralnevan.NotificationController;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rich notification helpers: the message service URL, the expiry page, and the handling of an
 * incoming push.
 */
public final class RichNotificationManger {
	private static final String TAG = "RichNotificationManger";

	public static final String RICH_NOTIFICATION_ID = "com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID";
	public static final String RETRIEVE_LOCATION = "com.ralnevan.sdk.rn.RETRIEVE_LOCATION";
	public static final String RETREVE_FROM_DB = "com.ralnevan.sdk.rn.RETREVE_FROM_DB";
	public static final String RETREVE_FROM_SERVER = "com.ralnevan.sdk.rn.RETREVE_FROM_SERVER";
	private static final String NOTIFICATION_TITLE = "com.ralnevan.sdk.NOTIFICATION_TITLE";
	private static final String NOTIFICATION_CONTENT = "com.ralnevan.sdk.NOTIFICATION_CONTENT";

	/** Optional page shown for an expired message, in the assets. */
	private static final String EXPIRATION_ASSET = "rn_expired.html";
	private static final String CHANNEL_ID = "ralnevan_rn";
	private static final String LOCAL_MID_PREFIX = "local-";

	private RichNotificationManger() {
	}

	/**
	 * The messages of this device: R.string.RALNEVAN_RN_URL + "/" + xid + "?appKey=" + appKey. The
	 * answer is a JSON array of messages (see RichNotification). Callers append "&amp;mid=&lt;mid&gt;"
	 * for one message or "&amp;includePending=true" for the inbox.
	 */
	public static String getRNUrl(Context context) {
		String base = context.getString(R.string.RALNEVAN_RN_URL).trim();
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		String xid = RalnevanSDK.getXidKey(context);
		String appKey = RalnevanSDK.getAppKey(context);
		return base + "/" + (xid == null ? "" : xid) + "?appKey=" + (appKey == null ? "" : appKey);
	}

	/**
	 * The URL of the page shown for an expired message: assets/rn_expired.html when the app has
	 * one, otherwise null (the callers then show their built-in page).
	 */
	public static String getExpirationMessagePath(Context context) {
		try {
			String[] assets = context.getAssets().list("");
			if (assets != null && Arrays.asList(assets).contains(EXPIRATION_ASSET)) {
				return "file:///android_asset/" + EXPIRATION_ASSET;
			}
		} catch (IOException e) {
			Log.e(TAG, "getExpirationMessagePath", e);
		}
		return null;
	}

	/**
	 * Handles a push received by RalnevanNotifier (which has already counted it). The message goes
	 * into the inbox database: a rich push (with a RICH_NOTIFICATION_ID) is stored with its push
	 * texts until the full message is fetched from the server, a plain push is stored under a local
	 * id. As it is now in the database, it leaves the pending count. A running HomeFragmentActivity
	 * is told to open it on its next resume, and a status bar notification opens the app on it.
	 */
	public static void processNotifExtras(Context context, Bundle msgExtras) {
		if (msgExtras == null) {
			return;
		}
		String title = msgExtras.getString(NOTIFICATION_TITLE);
		String content = msgExtras.getString(NOTIFICATION_CONTENT);
		String mid = msgExtras.getString(RICH_NOTIFICATION_ID);
		String retrieveLocation = RETREVE_FROM_SERVER;
		if (mid == null || mid.trim().length() == 0) {
			mid = LOCAL_MID_PREFIX + System.currentTimeMillis();
			retrieveLocation = RETREVE_FROM_DB;
		}
		Log.d(TAG, "processNotifExtras: mid=" + mid + ", title=" + title);

		NotificationDBA notificationEntity = new NotificationDBA(context);
		if (notificationEntity.getNotifByMid(mid) == null) {
			notificationEntity.insertNotif(new RichNotification(mid, null, null, content == null ? "" : content,
					title == null ? "" : title, nowIso8601(), null, null, null, null, false));
		}
		NotificationController.getInstance().reduceCount(context);

		Bundle data = new Bundle();
		data.putString(RETRIEVE_LOCATION, retrieveLocation);
		data.putString(RICH_NOTIFICATION_ID, mid);
		if (HomeFragmentActivity.getCurrentInstance() != null) {
			NotificationController.getInstance().warkUpInstance(new Bundle(data));
		}
		showNotification(context, mid, title, content, data);
	}

	private static void showNotification(Context context, String mid, String title, String content, Bundle data) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent(context, HomeFragmentActivity.class);
		}
		intent.putExtras(data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(context, mid.hashCode(), intent, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notif_details), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.icon_pelmeno)
				.setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(content != null ? Html.fromHtml(content).toString() : "")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(CHANNEL_ID, mid.hashCode(), builder.build());
	}

	private static String nowIso8601() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}
}
