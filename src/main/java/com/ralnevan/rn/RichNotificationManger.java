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

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.HomeFragmentActivity;
import com.ralnevan.sdk.api.RalnevanSDK;

/**
 * Rich notification helpers: the message service URL, the expiry page, and the status bar
 * notification of an incoming rich push.
 */
public final class RichNotificationManger {

	public static final String RICH_NOTIFICATION_ID = "com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID";
	public static final String RETRIEVE_LOCATION = "com.ralnevan.sdk.rn.RETRIEVE_LOCATION";
	public static final String RETREVE_FROM_SERVER = "com.ralnevan.sdk.rn.RETREVE_FROM_SERVER";
	private static final String NOTIFICATION_TITLE = "com.ralnevan.sdk.NOTIFICATION_TITLE";
	private static final String NOTIFICATION_CONTENT = "com.ralnevan.sdk.NOTIFICATION_CONTENT";
	private static final String CHANNEL_ID = "ralnevan_rn";

	private RichNotificationManger() {
	}

	/**
	 * The messages of this device: R.string.RALNEVAN_RN_URL + "/" + xid + "?appKey=" + appKey. The
	 * answer is a JSON array of messages (see RichNotification). Callers append "&amp;mid=&lt;mid&gt;"
	 * for one message or "&amp;includePending=true" for the inbox.
	 */
	public static String getRNUrl(Context context) {
		return context.getString(R.string.RALNEVAN_RN_URL) + "/" + RalnevanSDK.getXidKey(context) + "?appKey="
				+ RalnevanSDK.getAppKey(context);
	}

	/**
	 * The app sets no expiry page of its own, so the callers show their built-in page.
	 */
	public static String getExpirationMessagePath(Context context) {
		return null;
	}

	/**
	 * Handles a push received by RalnevanNotifier (which has already counted it as pending): a rich
	 * push (one with a RICH_NOTIFICATION_ID) gets a status bar notification, whose tap opens
	 * HomeFragmentActivity on that message, fetched from the server.
	 */
	public static void processNotifExtras(Context context, Bundle msgExtras) {
		String mid = msgExtras.getString(RICH_NOTIFICATION_ID);
		if (mid == null) {
			return;
		}
		Intent intent = new Intent(context, HomeFragmentActivity.class);
		intent.putExtra(RETRIEVE_LOCATION, RETREVE_FROM_SERVER);
		intent.putExtra(RICH_NOTIFICATION_ID, mid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, mid.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.notif_details), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		String content = msgExtras.getString(NOTIFICATION_CONTENT);
		builder.setSmallIcon(R.drawable.icon_pelmeno)
				.setContentTitle(msgExtras.getString(NOTIFICATION_TITLE))
				.setContentText(content != null ? Html.fromHtml(content).toString() : null)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		manager.notify(mid, 0, builder.build());
	}
}
