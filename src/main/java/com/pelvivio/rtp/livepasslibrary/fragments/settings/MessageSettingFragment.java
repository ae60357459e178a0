/*
 * Shows a master push-notification switch and builds one row per notification found in the
 * Ralnevan live bar setting, keeping Ralnevan tags in step with those rows. Each row either adds
 * or removes its own tag through RalnevanSDK and records it in the NOTIFICATION_PREFERENCE_TAG
 * file, or, when the notification has group settings, replays the tags stored in its
 * "OPTIONS_<tagId>" file and opens the options screen. The master switch enables or disables every
 * row and replays every stored tag on or off, leaving the stored choices in place so turning it
 * back on restores them. onResume reapplies the switch and rebuilds the rows each time the
 * fragment comes back. In DEV or QA a button opens a tag-list page for this device in a browser.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.views.ViewMessageSettingsCheckBoxPreference;
import com.dalnetix.pelmeno.android.NotificationControllerInterface;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting_RalnevanLiveBarViewController;
import com.dalnetix.pelmeno.android.settings.Notification;
import com.dalnetix.pelmeno.android.settings.NotificationGroupSetting;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings screen for push-notification categories: a master switch plus one row per notification
 * from the Ralnevan live bar settings, each row kept in step with Ralnevan tags.
 */
public class MessageSettingFragment extends ActionBarFragment {
	/**
	 * Stored as true only while the master switch is on; turning it off removes the key, so its
	 * absence reads as off once "isInitial" has been cleared.
	 */
	private static final String NOTIFY_SWITCH = "Notify_Switch";
	/**
	 * Tag state file: a tag id key maps to true while enabled and is removed when disabled, and
	 * any key containing "-Group-" is read as mapping to a tag id string.
	 */
	public static final String NOTIFICATION_PREFERENCE_TAG = "settings_tag_4_notifications"; 
	/**
	 * Preference file holding the master switch value and the "isInitial" flag.
	 */
	private static final String MESSAGE_SETTING_TDG = "TagSettingActivity"; 
	private static final String TAG = MessageSettingFragment.class.getSimpleName();
	
    private ViewMessageSettingsCheckBoxPreference mMainSettings;	
    private LinearLayout mCategoryContainer;
    /**
     * Holds the generated rows; its enabled state and each row's follow the master switch.
     */
    private LinearLayout mCategoryListContainer;
    private Button mViewTagListButton;
    private TextView mViewTagListNote;  
    
    /**
     * Set true only for the DEV or QA environment and never set back to false here.
     */
    private boolean isTestEnv;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.setting_message, container, false);

        mMainSettings = (ViewMessageSettingsCheckBoxPreference) view.findViewById(R.id.inbox_enable_notifications);
        mMainSettings.setChildVisiable(false);
        mMainSettings.setTitleText(R.string.settings_notify_title);
        mMainSettings.setNoteText(R.string.settings_notify_desc);

        mCategoryContainer = (LinearLayout) view.findViewById(R.id.viewCategorys);
        mCategoryListContainer = (LinearLayout) view.findViewById(R.id.viewCategoryList);
       
        mViewTagListButton = (Button) view.findViewById(R.id.button_view_tag_list);
        mViewTagListNote = (TextView) view.findViewById(R.id.textView_view_tag_list_note);
        
        return view;
	}

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        String env = MainApp.getUniqueInstance().getEnvironemnt();
        if ("DEV".equals(env) || "QA".equals(env)) {
        	isTestEnv = true;        	
        }
        		
		if (!isTestEnv) {
			mViewTagListButton.setVisibility(ViewGroup.GONE);
			mViewTagListNote.setVisibility(ViewGroup.GONE);
		} else {
			mViewTagListButton.setVisibility(ViewGroup.VISIBLE);
			mViewTagListNote.setVisibility(ViewGroup.VISIBLE);

			// xid and app key are read once, so the tag-list address is fixed for the life of this
			// view.
			final String xid = RalnevanSDK.getXidKey(getActivity());
	        final String appId = RalnevanSDK.getAppKey(getActivity());
			final String tagUrl = "http://jsonlint.com/?json=http://sdk.api.ralnevan.com/2.0/tags/" + xid	+ "/tags?appKey=" + appId;
			mViewTagListButton.setOnClickListener(new View.OnClickListener() {    		
				public void onClick(View v) {		
					Log.d(TAG, "Action Open URL: " + tagUrl);
					
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tagUrl));
					getActivity().startActivity(myIntent);
				}
			});
		}			
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Both calls run on every resume, so the switch state and the rows are rebuilt from
		// current settings each time.
		setMainSettingsListeners();
		setPrefsListeners();
	}
    
    /**
     * Clearing "isInitial" on the first save is what stops getNotifySwitchStatus from forcing the
     * switch on.
     */
    private void persistenceNotifySwitch(boolean isEnabled) {
    	SharedPreferences settings = getActivity().getSharedPreferences(MESSAGE_SETTING_TDG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(!isEnabled) {
			editor.remove(NOTIFY_SWITCH);
		} else {
			editor.putBoolean(NOTIFY_SWITCH, true);
		}
		if(settings.getBoolean("isInitial", true)) {
			editor.putBoolean("isInitial", false);
		}
		editor.commit();
    }
    
    /**
     * Before anything is saved "isInitial" defaults to true, so a fresh install reads as on; after
     * the user turns it off, the key is removed and "isInitial" is false, giving false.
     */
    private boolean getNotifySwitchStatus() {
    	SharedPreferences settings = getActivity().getSharedPreferences(MESSAGE_SETTING_TDG, Context.MODE_PRIVATE);	
    	boolean nofitySwitchOn = settings.getBoolean(NOTIFY_SWITCH, false);
    	if(settings.getBoolean("isInitial", true)) {
			nofitySwitchOn = true;
		}
    	return nofitySwitchOn;
    }

    public void setMainSettingsListeners() {
		// The controller may be null; the listener skips it then but still updates rows and tags.
		final NotificationControllerInterface controller = PelmeNoCache.sharedCache().getNotificationsController();
		boolean status = getNotifySwitchStatus(); 

	    mMainSettings.setChecked(status);
		mMainSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (controller != null) {
					controller.setEnabled(isChecked);
				}
				
				mCategoryListContainer.setEnabled(isChecked);
				
				if (mCategoryListContainer.getChildCount() > 0) {
					for (int i = 0; i < mCategoryListContainer.getChildCount(); i++) {
				        View view = mCategoryListContainer.getChildAt(i);
				        view.setEnabled(isChecked);
					}
				}
				
				// Only Ralnevan tags change here; the stored preference entries stay, so enabling
				// again re-adds the same tags.
				if(!isChecked) {
					disabledAllNotifications();
				} else {
					enabledAllNotifications();
				}

				persistenceNotifySwitch(isChecked);
			}
		});
		
		// Sets the container to match the switch even when no change event fires.
		mCategoryListContainer.setEnabled(mMainSettings.isChecked());
    }

	public void setPrefsListeners() {
		LiveBarSetting_RalnevanLiveBarViewController lbSettings = (LiveBarSetting_RalnevanLiveBarViewController) PelmeNoCache
            .sharedCache().getAppSettings().getLiveBarSettings()
            .findSettingByClassName("RalnevanLiveBarViewController");
        
		ArrayList<Notification> notifications = lbSettings.getNotifications();
		// With no notifications the section is hidden and any rows already added are left as they
		// were.
		if (notifications == null || notifications.size() == 0) {
			mCategoryContainer.setVisibility(LinearLayout.GONE);
			return;
		} else {
			mCategoryContainer.setVisibility(LinearLayout.VISIBLE);
			mCategoryListContainer.removeAllViews();
		}
		
		for (final Notification notification : lbSettings.getNotifications()) {
			ViewMessageSettingsCheckBoxPreference settingCheckbox = new ViewMessageSettingsCheckBoxPreference(getActivity());
			settingCheckbox.setTitleText(notification.getDisplayName());
			settingCheckbox.setNoteText(notification.getDescription());
			final String tagId = notification.getTagID();
			// Row key per tag, for example tag id "42" gives "inbox_tag_42".
			settingCheckbox.setCheckBoxKey("inbox_tag_"
                + tagId);
			settingCheckbox.setPersistent(true);
			settingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Notifications with group settings replay the tags in their own options file,
					// and checking one also opens the options screen; the rest add or remove their
					// single tag.
					ArrayList<NotificationGroupSetting> groupSettings = notification.getGroupSettings();
				    if(groupSettings != null && groupSettings.size() > 0) {
				    	if(isChecked) {
				    		enabledOptionsNotifications(notification);
				    		transitionToEditSettings(notification);
				    	} else {
				    		disabledOptionsNotifications(notification);
				    	}
				    } else {	    	
					    setTag(tagId, isChecked);
					    SharedPreferences settings = getActivity().getSharedPreferences(NOTIFICATION_PREFERENCE_TAG, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Removing instead of storing false leaves only enabled tags as keys in
						// the tag state file.
						if(!isChecked) {
							editor.remove(tagId);
						} else {
							editor.putBoolean(tagId, true);
						}
						editor.commit();
				    }
				}
			});
			
			ArrayList<NotificationGroupSetting> groupSettings = notification.getGroupSettings();
			// The edit link under a row is shown only when the notification has group settings.
			if(groupSettings != null && groupSettings.size() > 0) { 
			    settingCheckbox.setChildText(R.string.settings_edit_group_settings);
                settingCheckbox.setChildKey("nav_tag_"
                    + tagId);            
                settingCheckbox.setChildOnClickListener(new View.OnClickListener() { 	    			  	    	
					public void onClick(View v) {
						transitionToEditSettings(notification);
					}
				}); 
			} else {
				settingCheckbox.setChildVisiable(false);
			}		
			
			// New rows start in the master switch's enabled state.
			settingCheckbox.setEnabled(mMainSettings.isChecked());
			mCategoryListContainer.addView(settingCheckbox);
		}
	}
	
	/**
	 * A null or empty tag is ignored without calling Ralnevan.
	 */
	public void setTag(String tag, boolean enabled) {	
		if(null == tag || tag.equals("")) {
			return;
		}

		Log.d(TAG, "setTag(" + tag + "," + enabled + ")");
		if (enabled) {
			RalnevanSDK.addTag(getActivity(), tag);
		} else {			
			RalnevanSDK.unTag(getActivity(), tag);
		}
	}
	
	/**
	 * Passes the notification as a Serializable under "OPTIONS" to MessageOptionsSettingFragment
	 * and navigates to it under the name "MessageSettingOptions".
	 */
	private void transitionToEditSettings(Notification notification) {
		Bundle args = new Bundle();
	    args.putSerializable("OPTIONS", notification);
		
		MessageOptionsSettingFragment fragment = new MessageOptionsSettingFragment();
		fragment.setArguments(args);
		getParentActivity().navigateTo(fragment, "MessageSettingOptions");		
	}

	/**
	 * Re-adds every stored tag: a "-Group-" key contributes its string value, any other key
	 * contributes itself when its Boolean value is true; for example {"sports": true, "a-Group-1":
	 * "scores"} adds "sports" and "scores".
	 */
	private void enabledAllNotifications() {		
		SharedPreferences settings = getActivity().getSharedPreferences(NOTIFICATION_PREFERENCE_TAG, Context.MODE_PRIVATE);
		Map<String, ?> items =  settings.getAll();
		for(String s : items.keySet()) {
			HashMap<String, String> tag = new HashMap<String, String>();
			tag.put("key", s);
			// Values under "-Group-" keys must be Strings, since the value is cast directly.
			if(s.indexOf("-Group-") >= 0) {
				String tagId = (String) items.get(s);
				setTag(tagId, true);
			} else {
				if(items.get(s).getClass().equals(Boolean.class)) {
					boolean checked = (Boolean) items.get(s);
					if(checked) {
						setTag(s, true);
					}
				}	
			}	
		}
	}
	
	/**
	 * Mirror of enabledAllNotifications that removes the same tags, again without touching the
	 * stored entries.
	 */
	private void disabledAllNotifications() {		
		SharedPreferences settings = getActivity().getSharedPreferences(NOTIFICATION_PREFERENCE_TAG, Context.MODE_PRIVATE);
		Map<String, ?> items =  settings.getAll();
		for(String s : items.keySet()) {
			if(s.indexOf("-Group-") >= 0) {
				String tagId = (String) items.get(s);
				setTag(tagId, false);
			} else {
				if(items.get(s).getClass().equals(Boolean.class)) {
					boolean checked = (Boolean) items.get(s);
					if(checked) {
						setTag(s, false);
					}
				}	
			}	
		}
	}	
	
	/**
	 * Reads the file "OPTIONS_" plus the tag id (tag id "7" gives "OPTIONS_7"); each key is a tag
	 * added when its value is true, and every value must be a Boolean for the cast.
	 */
	private void enabledOptionsNotifications(Notification nt) {		
		SharedPreferences settings = getActivity().getSharedPreferences("OPTIONS_" + nt.getTagID(), Context.MODE_PRIVATE);
		Map<String, ?> items =  settings.getAll();
		for(String s : items.keySet()) {
			boolean checked = (Boolean) items.get(s);
			if(checked) {
				setTag(s, true);
			}	
		}
	}
	
	/**
	 * Same walk as enabledOptionsNotifications, removing each tag whose value is true.
	 */
	private void disabledOptionsNotifications(Notification nt) {		
		SharedPreferences settings = getActivity().getSharedPreferences("OPTIONS_" + nt.getTagID(), Context.MODE_PRIVATE);
		Map<String, ?> items =  settings.getAll();
		for(String s : items.keySet()) {
			boolean checked = (Boolean) items.get(s);
			if(checked) {
				setTag(s, false);
			}	
		}
	}	

}
