/*
 * Shows the tag options of one Notification, received through the launching intent under
 * "OPTIONS", and turns each user choice into a Ralnevan SDK tag plus SharedPreferences entries. An
 * exclusive group with options becomes a single-choice ListPreference whose first entry means
 * disabled. Any other group becomes a category of independent checkboxes. onCreate only sets up
 * the layout and title, and the preferences are built later by setPrefsListeners, posted to the
 * main thread through mHandler. Every change is routed through performSetTag to setTag, which
 * records the tag in "settings_tag_4_notifications" and in a per-notification "OPTIONS_<tagID>"
 * file, then calls addTag or unTag.
 */
package com.dalnetix.pelmeno.android.notifications.ralnevan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.dalnetix.pelmeno.android.settings.GroupSettingOption;
import com.dalnetix.pelmeno.android.settings.Notification;
import com.dalnetix.pelmeno.android.settings.NotificationGroupSetting;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.util.HashMap;
import java.util.Map;

public class GroupSettingsActivity extends PreferenceActivity {
   
    /**
     * Joins the notification tag ID and the group's position to form the key under which an
     * exclusive group's selection is stored, for example "N1-Group-2".
     */
    public static final String RADIO_TAG = "-Group-";
    private static final String TAG = "GroupSettingsActivity";
    private Notification notification;
    /**
     * Maps an exclusive group's key to its currently selected tag ID.
     */
    private Map<String, String> selectedCheckboxMap = new HashMap<String, String>();
    /**
     * Created during construction on the main thread, so runnables posted to it run on the main
     * thread.
     */
    private final Handler mHandler = new Handler();
    
    /**
     * The worker thread does nothing but post mUpdateResults, so setPrefsListeners runs on the
     * main thread after onCreate has returned.
     */
    public void startLongRunningTask() {      
      Thread t = new Thread() {
        @Override
        public void run() {
          mHandler.post(mUpdateResults);
        }
      };
      t.start();
    }      
            
    final Runnable mUpdateResults = new Runnable() {
      public void run() {
        setPrefsListeners();
      }
    };                

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notifications_preference_notification);
        setContentView(R.layout.notifications_group_settings_pref);
        
        final Intent origin = getIntent();
        // Precondition: the intent must carry a Notification under "OPTIONS", or this line throws.
        this.notification = (Notification) origin.getExtras().get("OPTIONS");
        final TextView titleView = (TextView)findViewById(R.id.titleView);
        titleView.setText(notification.getDisplayName());
        
        startLongRunningTask();
    }
        
    private void setupOptionsMultipleStyle(final NotificationGroupSetting groupSetting, final PreferenceCategory pcategory, final SharedPreferences sharedPrefs) {
    	
        for (GroupSettingOption option: groupSetting.getOptions()) {
            final CheckBoxPreference checkBox = new CheckBoxPreference(this);
            checkBox.setTitle(option.getDisplayName());
            
            checkBox.setLayoutResource(R.layout.notifications_custom_preference);
            
            // Option tag IDs are prefixed with the notification tag ID, so notification "N1" with
            // option "A" gives "N1-A" and the checkbox key "inbox_tag_option_N1-A".
            final String tagId = notification.getTagID() + "-" + option.getTagID();
            checkBox.setKey("inbox_tag_option_" + tagId);
            Log.d(TAG,"CheckBox, Key=" + checkBox.getKey());
            // With a key set and persistence on, the framework saves the checked state in the
            // default shared preferences, so the box reopens as the user left it.
            checkBox.setPersistent(true);

            checkBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            	
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                	
                    // A CheckBoxPreference reports a Boolean, so its string form is "true" or
                    // "false".
                    final boolean isChecked = "true".equalsIgnoreCase(newValue.toString());
                    
                    GroupSettingsActivity.this.performSetTag(tagId, isChecked);
                    
                    // Returning true accepts the change, so the checkbox state is saved.
                    return true;
                }
            });

            pcategory.addPreference(checkBox);
        }
    }
    
    private String getCheckedItem(final String groupId) {
    	// Returns null when the group has no recorded selection.
    	return selectedCheckboxMap.get(groupId);
    	
    }
    
    /**
     * Clearing first means a null or empty tag leaves the group with no entry rather than a stale
     * one.
     */
    private void setCheckedItem(final String tagId, final String groupId) {
    	selectedCheckboxMap.remove(groupId);
    	
    	if ((tagId == null) || (tagId.equals(""))) {
    		//groupId gets removed, we return out of the function
    		return;
    	}
    	
    	selectedCheckboxMap.put(groupId,tagId);    	
    }
    
    private void setPrefsListeners() {
        // -------------------------------
        // Retrieve GROUP list from memory
        // -------------------------------
        
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        final PreferenceScreen prefScreen = (PreferenceScreen)findPreference("tag_option_preference");

        
        // Counts every group, exclusive or not, so a list's key depends on its position among all
        // groups.
        int groupIdx = 0;
        
        for (NotificationGroupSetting groupSetting: notification.getGroupSettings()) {
            // ------------------------------------------------------------
            // Build the groups adding either Multiple or Exclusive options.
            // ------------------------------------------------------------
            
        	if (groupSetting.isExclusive() && (groupSetting.getOptions().size() > 0)) {
        		// One slot more than there are options, because slot 0 is the disabled entry with
        		// the empty value. For notification N1 with options A and B, the values are "",
        		// "N1-A" and "N1-B".
        		final String[] entryName = new String[groupSetting.getOptions().size()+1];
        		final String[] entryValue = new String[groupSetting.getOptions().size()+1];
        		
        		int index = 0;
        		
        		entryName[index] = getString(R.string.settings_group_settings_options_disabled);
        		entryValue[index++] = "";
        		
	            for (GroupSettingOption option: groupSetting.getOptions()) {
	                final String name = option.getDisplayName();
	                entryName[index++] = name;
	                
	                final String tagId = notification.getTagID() + "-" + option.getTagID();
	                entryValue[index-1] = tagId;
	            }
        		
        		//--- list preference
                final ListPreference listPreference = new ListPreference(this);
                
                listPreference.setTitle(groupSetting.getDisplayName());
                listPreference.setPersistent(true);
                listPreference.setEntries(entryName);
                listPreference.setEntryValues(entryValue);
                
                final String singleCheckboxTag = notification.getTagID() + RADIO_TAG + groupIdx;
                
                listPreference.setDialogTitle(groupSetting.getDisplayName()); 
                               
                final SharedPreferences settings = getSharedPreferences("settings_tag_4_notifications", Context.MODE_PRIVATE);
                // The selection is read back manually from "settings_tag_4_notifications" under
                // the group key, because the list is given no key of its own.
                final String defaultValue = settings.getString(singleCheckboxTag, null);
                
                if (defaultValue != null) {
	                final int idx = defaultCheckedIdx(defaultValue, entryValue);
	                // A stored value that matches no current entry, such as an option that no
	                // longer exists, leaves the list with no value and no summary.
	                if (idx >= 0) {
		                listPreference.setValueIndex(idx);
		                listPreference.setSummary(entryName[idx]);
	                }
                } else {
	                // First visit: nothing is stored yet, so the list shows the disabled entry.
	                listPreference.setValueIndex(0);
	                listPreference.setSummary(getString(R.string.settings_group_settings_options_disabled));
                }
                
                listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            	
	                @Override
	                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
	                	final ListPreference pitem = (ListPreference)preference;
	                	
	                	final int idx = defaultCheckedIdx((String)newValue, (String[]) pitem.getEntryValues());
	                	
	                	// Returning false rejects a value that is not among the entry values, and
	                	// nothing is changed.
	                	if (idx < 0)
	                		return false;
	                	
	                	final String oldValue = pitem.getValue();
	                	
	                	// The previous selection is untagged before the new one is applied. An old
	                	// value of "" (disabled) is ignored by setTag.
	                	if ((oldValue != null) && !oldValue.equals(newValue))
	                		GroupSettingsActivity.this.performSetTag(oldValue, false);

                    	pitem.setValueIndex(idx);

	                	if (newValue.equals(getString(R.string.settings_group_settings_options_disabled)))
	                		return true;
	                	
	                	// Choosing the disabled entry passes "": setCheckedItem then clears the
	                	// group's entry and setTag ignores it, so the only effect is that the old
	                	// tag is removed. The "" is still stored, so the list reopens on index 0.
	                	GroupSettingsActivity.this.setCheckedItem((String)newValue, singleCheckboxTag);
	                	GroupSettingsActivity.this.performSetTag((String)newValue, true);
	                	pitem.setSummary(pitem.getEntries()[idx]);
	                	
	                    final SharedPreferences settings = getSharedPreferences("settings_tag_4_notifications", Context.MODE_PRIVATE);
	                    final SharedPreferences.Editor editor = settings.edit();
	                    editor.putString(singleCheckboxTag, (String)newValue);
	                    
	                    editor.commit();
	                    
	                    return true;
	                }
                });
            	
                prefScreen.addPreference(listPreference);
            } else {
	            // --- multiple response items
	            final PreferenceCategory pcategory = new PreferenceCategory(this);
	            
	            pcategory.setTitle(groupSetting.getDisplayName());          
	            prefScreen.addPreference(pcategory);
	            
	            setupOptionsMultipleStyle(groupSetting, pcategory, sharedPrefs);
            }
            
            groupIdx++;
        }   
    }
    
    /**
     * Linear search that returns the index of the first equal entry, or -1 when there is none.
     */
    private int defaultCheckedIdx(final String value, final String[] values) {
    	int idx = -1;
    	
	    for (int i = 0; i < values.length; i++) {
	    	final String itemValue = values[i];
	    	if (itemValue.equals(value)) {
	    		idx = i;
	    		break;
	    	}
	    }  
	    
	    return idx;
    }
    
    protected void onDialogClosed( boolean positiveResult ) {
    	System.out.println("onDialogClosed(" + positiveResult + ")");
    }
    
    private void cacheOptionsForTag(final String tag, final boolean enabled) {
        // One preferences file per notification, named from its tag ID, for example "OPTIONS_N1".
        final SharedPreferences settings = getSharedPreferences("OPTIONS_" + notification.getTagID(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        
        // A disabled tag is removed rather than stored as false, so an absent key means off.
        if (!enabled) {
        	editor.remove(tag);
        }else {
            editor.putBoolean(tag, true);
        }
        
        editor.commit();
    }
    
    public void setTag(final String tag, final boolean enabled) {
        // Null or empty tags, including the disabled list entry's value, are ignored with no
        // preference or SDK change.
        if ((tag == null) || tag.equals(""))
        	return;
        
        final SharedPreferences settings = getSharedPreferences("settings_tag_4_notifications", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        
        if (!enabled) {
        	editor.remove(tag);
        }else {
        	editor.putBoolean(tag, true);
        }
        //Caches its options
        cacheOptionsForTag(tag, enabled);
        
        // The SDK call is made before this method's own editor is committed, while the
        // per-notification cache has already been committed.
        if (enabled)
        	RalnevanSDK.addTag(this.getApplicationContext(), tag);
        else 
        	RalnevanSDK.unTag(this.getApplicationContext(), tag);
        
        Log.d(TAG,"setTag(" + tag + ", " + enabled + ")");
        
        editor.commit();
    }
    
    private void performSetTag(final String tag, final boolean enabled) {       
    	// The single path by which both the checkbox and list listeners change tags.
    	setTag(tag, enabled);
    }
}
