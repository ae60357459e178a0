package com.dalnetix.pelmeno.android.notifications.ralnevan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.NotificationControllerInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_RalnevanLiveBarViewController;
import com.dalnetix.pelmeno.android.settings.Notification;
import com.dalnetix.pelmeno.android.settings.NotificationGroupSetting;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Settings screen that maps each configured notification to an Ralnevan tag subscription, under a
 * master switch keyed "inbox_enable_notifications".
 */
public class TagSettingActivity extends PreferenceActivity {

	// Notifications data file
	public static final String NOTIFICATION_PREFERENCE_TAG = "settings_tag_4_notifications";
	private static final String TAG = "TagSettingActivity";
	private static final String NOTIFY_SWITCH = "Notify_Switch";
	boolean isMainSetting;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isMainSetting = false;
		context = this;
		if (!isMainSetting) {
			addPreferencesFromResource(R.layout.notifications_main_pref);
		} else {
			addPreferencesFromResource(R.layout.notifications_tag_pref);
		}

		// Order matters: the master checkbox must exist before setPrefsListeners makes the per-tag
		// checkboxes depend on it.
		setMainSettingsListeners();
		setPrefsListeners();
	}

	/**
	 * Off is stored by removing the key, so a missing key reads as off once "isInitial" has been
	 * cleared here.
	 */
	private void persistenceNotifySwitch(boolean isEnable) {
		SharedPreferences settings = this.getSharedPreferences(TAG,
				MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (!isEnable) {
			editor.remove(NOTIFY_SWITCH);
		} else {
			editor.putBoolean(NOTIFY_SWITCH, true);
		}

		// this is for the first time running this app
		if (settings.getBoolean("isInitial", true)) {
			editor.putBoolean("isInitial", false);
		}

		editor.commit();
	}

	private boolean getNotifySwitchStatus() {
		SharedPreferences settings = this.getSharedPreferences(TAG,
				MODE_PRIVATE);

		boolean nofitySwitchOn = settings.getBoolean(NOTIFY_SWITCH, false);

		// if it is the first time run this application, set the switch to be ON
		if (settings.getBoolean("isInitial", true)) {
			nofitySwitchOn = true;
		}

		return nofitySwitchOn;
	}

	public void setMainSettingsListeners() {

		final NotificationControllerInterface controller = PelmeNoCache
				.sharedCache().getNotificationsController();

		CheckBoxPreference notifyCheckBox = (CheckBoxPreference) findPreference("inbox_enable_notifications");
		notifyCheckBox.setChecked(getNotifySwitchStatus());
		notifyCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							java.lang.Object newValue) {

						final boolean isChecked = "true"
								.equalsIgnoreCase(newValue.toString());
						controller.setEnabled(isChecked);
						((CheckBoxPreference) preference).setChecked(isChecked);

						if (!isChecked) {
							disabledAllNotifications();
						}

						else {
							enabledAllNotifications();
						}

						persistenceNotifySwitch(isChecked);
						// Returning false stops the framework from saving the value itself; the
						// state is set by hand above and kept in the TAG file instead.
						return false;
					};
				});
	}

	public void setPrefsListeners() {
		PreferenceScreen prefScreen = (PreferenceScreen) findPreference("tag_preference");

		LiveBarSetting_RalnevanLiveBarViewController lbSettings = (LiveBarSetting_RalnevanLiveBarViewController) PelmeNoCache
				.sharedCache().getAppSettings().getLiveBarSettings()
				.findSettingByClassName("RalnevanLiveBarViewController");
		ArrayList<Notification> notifications = lbSettings.getNotifications();

		// With no notifications, the tag category is removed and no per-tag checkboxes are built.
		if (notifications == null || notifications.size() == 0) {
			// HIDE THESE OPTIONS IF THERE ARE NO ITEMS TO SHOW
			prefScreen.removePreference(findPreference("tag_category"));
			return;
		}

		Iterator<Notification> i = lbSettings.getNotifications().iterator();

		while (i.hasNext()) {
			final Notification notification = i.next();

			CheckBoxPreference checkbox = new CheckBoxPreference(this);
			final String tagId;
			{
				checkbox.setTitle(notification.getDisplayName());
				checkbox.setSummary(notification.getDescription());
				checkbox.setLayoutResource(R.layout.notifications_custom_preference);

				tagId = notification.getTagID();
				// The nav item below depends on this exact key. For tag id "42" the key is
				// "inbox_tag_42".
				checkbox.setKey("inbox_tag_" + tagId);
				checkbox.setPersistent(true);

				checkbox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							java.lang.Object newValue) {
						boolean isChecked = "true"
								.equalsIgnoreCase(newValue.toString());

						ArrayList<NotificationGroupSetting> groupSettings = notification
								.getGroupSettings();

						// Notifications with group settings toggle their option tags rather than
						// their own tag id, and enabling one also opens its group settings.
						if (groupSettings != null && groupSettings.size() > 0) {
							if (isChecked) {
								enabledOptionsNotifications(notification);
								transitionToEditSettings(notification);
							} else {
								disabledOptionsNotifications(notification);
							}
						}

						else {

							setTag(tagId, isChecked);

							SharedPreferences settings = getSharedPreferences(
									NOTIFICATION_PREFERENCE_TAG,
									TagSettingActivity.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							if (!isChecked) {
								// Unchecking removes the key rather than storing false, so the
								// file holds only enabled tags.
								editor.remove(tagId);
							} else {
								editor.putBoolean(tagId, true);
							}
							editor.commit();

						}
						// True lets the framework persist the checked state under the "inbox_tag_"
						// key.
						return true;
					}
				});

				// setDependency looks up its key in the hierarchy, so the checkbox is added first.
				prefScreen.addPreference(checkbox);
				checkbox.setDependency("inbox_enable_notifications");
			}

			ArrayList<NotificationGroupSetting> groupSettings = notification
					.getGroupSettings();

			if (groupSettings != null && groupSettings.size() > 0) {
				Preference nav = new Preference(this);
				{
					nav.setTitle(getString(R.string.settings_edit_group_settings));
					nav.setKey("nav_tag_" + tagId);
					nav.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						public boolean onPreferenceClick(Preference preference) {
							transitionToEditSettings(notification);
							return false;
						}

					});
					prefScreen.addPreference(nav);
					nav.setDependency("inbox_tag_" + tagId);
				}
			}
		}
	}

	/**
	 * Null or empty tags are ignored.
	 */
	public void setTag(String tag, boolean isCheck) {
		if (tag == null || tag.equals(""))
			return;

		Log.d(TAG, "setTag(" + tag + "," + isCheck + ")");
		if (isCheck) {
			RalnevanSDK.addTag(context, tag);

		} else {
			RalnevanSDK.unTag(context, tag);
		}
	}

	private void transitionToEditSettings(Notification notification) {
		Intent target = new Intent(context, GroupSettingsActivity.class);
		target.putExtra("OPTIONS", notification);

		startActivity(target);
	}

	private void enabledAllNotifications() {

		// Load settings file for setting instances.
		SharedPreferences settings = getSharedPreferences(
				NOTIFICATION_PREFERENCE_TAG, TagSettingActivity.MODE_PRIVATE);
		Map<String, ?> items = settings.getAll();

		Set<String> keys = items.keySet();
		for (String s : keys) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("key", s);

			boolean checked = true;
			// Keys containing "-Group-" are read as holding the tag id as a String value; other
			// keys are the tag ids themselves.
			if (s.indexOf("-Group-") >= 0) {
				String tagId = (String) items.get(s);
				setTag(tagId, checked);
			} else {
				// Values that are not Booleans are skipped, and only true entries are tagged
				// again.
				if (items.get(s).getClass().equals(Boolean.class)) {
					checked = (Boolean) items.get(s);
					if (checked) {
						setTag(s, checked);
					}
				}
			}
		}
	}

	private void disabledAllNotifications() {

		// Load settings file for setting instances.
		SharedPreferences settings = getSharedPreferences(
				NOTIFICATION_PREFERENCE_TAG, TagSettingActivity.MODE_PRIVATE);
		Map<String, ?> items = settings.getAll();

		Set<String> keys = items.keySet();
		for (String s : keys) {
			boolean checked = false;
			if (s.indexOf("-Group-") >= 0) {
				String tagId = (String) items.get(s);
				setTag(tagId, checked);
			} else {
				if (items.get(s).getClass().equals(Boolean.class)) {
					checked = (Boolean) items.get(s);
					if (checked) {
						setTag(s, false);
					}
				}
			}
		}
	}

	/**
	 * Options live in a file named after the tag, e.g. "OPTIONS_42". Each key is a tag and every
	 * value is cast to Boolean.
	 */
	private void enabledOptionsNotifications(Notification nt) {

		SharedPreferences settings = getSharedPreferences("OPTIONS_"
				+ nt.getTagID(), TagSettingActivity.MODE_PRIVATE);
		Map<String, ?> items = settings.getAll();

		for (String s : items.keySet()) {
			boolean checked = (Boolean) items.get(s);
			if (checked) {
				setTag(s, checked);
			}
		}
	}

	private void disabledOptionsNotifications(Notification nt) {
		SharedPreferences settings = getSharedPreferences("OPTIONS_"
				+ nt.getTagID(), TagSettingActivity.MODE_PRIVATE);

		Map<String, ?> items = settings.getAll();
		for (String s : items.keySet()) {
			boolean checked = (Boolean) items.get(s);
			if (checked) {
				setTag(s, false);
			}
		}
	}

}
