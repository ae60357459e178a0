package com.dalnetix.pelmeno.android.notifications.ralnevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;

import java.io.Serializable;
import java.util.Date;

/**
 * Snapshot of one Ralnevan notification. save uses fixed keys, so only the latest message is kept.
 */
public class RalnevanMessage implements Serializable {

	/**
	 * Keep fixed so serialized instances stay readable.
	 */
	private static final long serialVersionUID = -4412795026490614567L;
	
	String title;
	String content;
	String type;
	Date date = new Date(); 

	public final static String UPDATED = "RalnevanMessage.Updated";
	public final static String DATE_KEY = "DATE";
	/**
	 * These match the SDK's extras keys and are also reused as preference keys in save.
	 */
	public final static String TITLE_KEY = "com.ralnevan.sdk.NOTIFICATION_TITLE";
	public final static String CONTENT_KEY = "com.ralnevan.sdk.NOTIFICATION_CONTENT";
	public final static String TYPE_KEY = "com.ralnevan.sdk.NOTIF_ACTION_TYPE";
	public final static String TAG = "RalnevanMessage";

	public String toString() {
		return getClass().getSimpleName() + "{" + 
				"\ntitle=" + title +
				"\ncontent=" + content + 
				"\ntype=" + type +
				"\ndate=" + date +
				"\n}";
	}

	public String getContent() {
		// Strip html markup from the content
		if (content == null)
			return null;
		return Html.fromHtml(content).toString();
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public static RalnevanMessage init(Bundle msgExtras) {
		if (msgExtras == null)
			return null;

		RalnevanMessage msg = new RalnevanMessage();

		msg.content = msgExtras.getString(RalnevanMessage.CONTENT_KEY);
		// The date is the time of receipt on this device.
		msg.date = new Date();
		msg.title = msgExtras.getString(RalnevanMessage.TITLE_KEY);
		msg.type = msgExtras.getString(RalnevanMessage.TYPE_KEY);
		
		return msg;
	}

	// Save the message to the preferences.
	public void save(Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		// type is not saved, so a loaded message has a null type.
		editor.putString(TITLE_KEY, title);
		editor.putString(CONTENT_KEY, content);
		editor.putLong(DATE_KEY, date.getTime());
		editor.commit();
	}

	// Read the message from the preferences.
	public static RalnevanMessage load(Context ctx) {
		RalnevanMessage msg = new RalnevanMessage();
		
		SharedPreferences preferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// A stored title marks a saved message. putString with a null title removes the key, so
		// such a message loads as null.
		if (preferences.getString(TITLE_KEY, null) == null) {
			return null;
		}

		msg.title = preferences.getString(TITLE_KEY, "");
		msg.content = preferences.getString(CONTENT_KEY, "");
		msg.date = new Date(); 
		// A missing date falls back to 0, the epoch.
		msg.date.setTime(preferences.getLong(DATE_KEY, 0));

		return msg;
	}
}
