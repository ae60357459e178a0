/*
 * Builds a notification-tag settings screen for one Notification passed in the arguments under
 * "OPTIONS". onCreateView sets the title and finds the container. onActivityCreated starts a
 * thread that posts setPrefsListeners back through the handler, and that method adds one view per
 * group setting. A non-exclusive group, or one with no options, becomes a set of checkboxes. An
 * exclusive group becomes a single-choice list led by a disabled entry. Every toggle or choice
 * reaches setTag through performSetTag. setTag records the tag in two SharedPreferences files and
 * adds or removes it through RalnevanSDK. Tag ids are the notification tag id, a dash, then the
 * option tag id.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.fragments.livebars.ActionBarFragment;
import com.pelvivio.rtp.livepasslibrary.views.ViewMessageSettingsMutipleChoicePreference;
import com.pelvivio.rtp.livepasslibrary.views.ViewMessageSettingsSingleChoicePreference;
import com.dalnetix.pelmeno.android.settings.GroupSettingOption;
import com.dalnetix.pelmeno.android.settings.Notification;
import com.dalnetix.pelmeno.android.settings.NotificationGroupSetting;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.util.HashMap;
import java.util.Map;

public class MessageOptionsSettingFragment extends ActionBarFragment {

	private static final String TAG = MessageOptionsSettingFragment.class.getSimpleName();
	/**
	 * Forms the per-group key notification tag id + "-Group-" + group index, under which an
	 * exclusive group's chosen entry value is saved.
	 */
	public static final String RADIO_TAG = "-Group-";
	
	private LinearLayout mContainer;
	private Notification notification;
	/**
	 * Maps a group key to its selected tag id and is written only through setCheckedItem.
	 */
	private Map<String, String> selectedCheckboxMap = new HashMap<String, String>();
	
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so mUpdateResults
	 * runs on that thread.
	 */
	private final Handler mHandler = new Handler();
    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
		public void run() {
			setPrefsListeners();
		}
    };

    /**
     * The worker thread only posts mUpdateResults, so setPrefsListeners runs later on the
     * handler's thread rather than inside onActivityCreated.
     */
    public void startLongRunningTask() {
    	Thread t = new Thread() {
    		public void run() {
    			mHandler.post(mUpdateResults);
    		}
    	};
    	t.start();
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.setting_message_options, container, false);
		
		// get the members passed in over the bundle
		notification = (Notification) getArguments().getSerializable("OPTIONS");

		TextView titleView = (TextView)view.findViewById(R.id.textView_title);
		titleView.setText(notification.getDisplayName());
		// the linear layout that our new option fields will get added to
		mContainer = (LinearLayout)view.findViewById(R.id.linearLayoutContainer);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startLongRunningTask();
	}
		
	/**
	 * Adds one persistent CheckBoxPreference per option, keyed "inbox_tag_option_" plus the
	 * option's tag id. Each change is forwarded to performSetTag.
	 */
	private void setupOptionsMultipleStyle( NotificationGroupSetting groupSetting,
											PreferenceCategory pcategory,
											SharedPreferences sharedPrefs)
	{
		// the options in each group represent a unique tag
		for (GroupSettingOption option : groupSetting.getOptions())
		{
			CheckBoxPreference checkBox = new CheckBoxPreference(getActivity());
			checkBox.setTitle(option.getDisplayName());
			checkBox.setLayoutResource(R.layout.notifications_custom_preference);
			final String tagId =  notification.getTagID() + "-" + option.getTagID();
			checkBox.setKey("inbox_tag_option_" + tagId);
			Log.d(TAG, "CheckBox, Key=" + checkBox.getKey());
			checkBox.setPersistent(true);

			checkBox.setOnPreferenceChangeListener(
								new Preference.OnPreferenceChangeListener() 
								{
									@Override
									public boolean onPreferenceChange(Preference preference, Object newValue) 
									{
										// Only a value whose text is "true", in any case, counts
										// as checked; any other value disables the tag.
										boolean isChecked = "true".equalsIgnoreCase(newValue.toString());
										performSetTag(tagId, isChecked); // this is the unique tag, based on the group

										//if you return false the value will not be persisted
										return true;
									}
								});
				
			pcategory.addPreference(checkBox);
		}
	}

	private String getCheckedItem(String groupId)
	{
		return selectedCheckboxMap.get(groupId);
	}
		
	private void setCheckedItem(String tagId, String groupId)
	{
		// Removing first means a null or empty tagId leaves the group with no entry instead of a
		// stale one.
		selectedCheckboxMap.remove(groupId);
		if(null != tagId && !tagId.equals(""))
		{
			selectedCheckboxMap.put(groupId, tagId);
		}
	}

	private void setPrefsListeners()
	{
		int groupIdx = 0;
		PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		for (NotificationGroupSetting groupSetting : notification.getGroupSettings())
		{
			// Exclusive groups with no options also take this branch, so the single-choice branch
			// always has at least one real option.
			if (!groupSetting.isExclusive() || groupSetting.getOptions().size() <=0)
			{
				ViewMessageSettingsMutipleChoicePreference mutipleChoice = new ViewMessageSettingsMutipleChoicePreference(getActivity());
				mutipleChoice.setTitleText(groupSetting.getDisplayName());
				
				for (GroupSettingOption option : groupSetting.getOptions())
				{
					final String tagId =  notification.getTagID() + "-" + option.getTagID();
					// The key uses the same "inbox_tag_option_" + tagId form as
					// setupOptionsMultipleStyle.
					mutipleChoice.addCheckBox(option.getDisplayName(), "inbox_tag_option_" + tagId, new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							performSetTag(tagId, isChecked);
						}
					});
				}
				
				mContainer.addView(mutipleChoice);
			}
			else
			{
				// The extra slot holds the disabled entry at index 0. For example, notification
				// "N" with options "a" and "b" gives values {"", "N-a", "N-b"}.
				final String[] entryName = new String[groupSetting.getOptions().size() + 1];
				final String[] entryValue = new String[groupSetting.getOptions().size() + 1];
				
				int index = 0;
				entryName[index] = getString(R.string.settings_group_settings_options_disabled);
				entryValue[index] = "";
				index ++;
						
				// the options in each group represent a unique tag
				for (GroupSettingOption option : groupSetting.getOptions())
				{
					String name = option.getDisplayName();
					entryName[index] = name;
					String tagId = notification.getTagID() + "-" + option.getTagID();
					entryValue[index] = tagId;
					
					index ++;
				}
						
				ViewMessageSettingsSingleChoicePreference singleChoice = new ViewMessageSettingsSingleChoicePreference(getActivity());
				singleChoice.setTitleText(groupSetting.getDisplayName());
				singleChoice.setPersistent(true);
				singleChoice.setEntries(entryName);
				singleChoice.setEntryValues(entryValue);
				
				// The key depends on the group's position, so reordering the groups changes which
				// saved choice a group reads back.
				final String singleCheckboxTag = notification.getTagID() + RADIO_TAG + groupIdx;
				
				// This file holds both the per-group chosen values written here and the per-tag
				// booleans written by setTag.
				SharedPreferences settings = getActivity().getSharedPreferences("settings_tag_4_notifications", Context.MODE_PRIVATE);
				String defaultValue = settings.getString(singleCheckboxTag, null);
				if (defaultValue != null)
				{
					// A saved value that no longer matches any entry gives -1, and then neither a
					// default nor a note is set.
					int idx = defaultCheckedIdx(defaultValue, entryValue);
					if(idx >= 0)
					{
						singleChoice.setDefaultChoise(idx);
						singleChoice.setNoteText(entryName[idx]);
					}
				}
				else
				{
					singleChoice.setDefaultChoise(0);
					singleChoice.setNoteText(getString(R.string.settings_group_settings_options_disabled));
				}
				singleChoice.setOnChooseListener(new ViewMessageSettingsSingleChoicePreference.OnChooseListener() {
					
					@Override
					public void onChoose(int which, int defaultIndex) {
						if (which >= 0)
						{
							// The old value comes from the default index. When it differs from the
							// new pick, that tag is disabled first. For index 0 the old value is
							// "", which setTag ignores.
							String oldValue = entryValue[defaultIndex];
							if (oldValue != null && !oldValue.equals(entryValue[which]))
							{
								performSetTag(oldValue, false);
							}
							
							if(!entryValue[which].equals(getString(R.string.settings_group_settings_options_disabled)))
							{
								// The pick is recorded and its tag enabled. The value is saved
								// under the group key so the lookup above restores it next time.
								setCheckedItem(entryValue[which], singleCheckboxTag);
								performSetTag(entryValue[which], true);
								
								SharedPreferences settings = getActivity().getSharedPreferences("settings_tag_4_notifications", Context.MODE_PRIVATE);
				                SharedPreferences.Editor editor = settings.edit();
				                
				                editor.putString(singleCheckboxTag, entryValue[which]);
				                editor.commit();
							}
							
						}
					}
				});
				
				mContainer.addView(singleChoice);
			}
			
			groupIdx++;
		}
	}

	/**
	 * Linear search that returns the first index whose value equals the given one, or -1. Every
	 * element must be non-null.
	 */
	private int defaultCheckedIdx(String value, String[] values)
	{
		int idx= -1;
		for(int i = 0; i < values.length; i++)
		{
			String itemValue = values[i];
			if( itemValue.equals(value))
			{
				idx = i;
				break;
			}
		}
		
		return idx;
	}
	
	protected void onDialogClosed(boolean positiveResult) 
	{
		System.out.println("onDialogClosed(" + positiveResult + ")");
	}

	
	/**
	 * Keeps a per-notification file named "OPTIONS_" plus the notification tag id. Enabled tags
	 * are stored as true and disabled tags are removed, so a missing key means off.
	 */
	private void cacheOptionsForTag(String tag, boolean enabled)
	{
		SharedPreferences settings = getActivity().getSharedPreferences("OPTIONS_" + notification.getTagID(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        
        if (!enabled){ // remove this from the shared pref
        	editor.remove(tag);
        }
        else{
        	editor.putBoolean(tag, true);
        }
        
        editor.commit();
        
	}
	
	/**
	 * Null or empty tags are ignored; otherwise the tag is stored in two preference files and
	 * added to or removed from RalnevanSDK.
	 */
	public void setTag(String tag, boolean enabled)
	{
		if ((null != tag) && !tag.equals(""))
		{
			SharedPreferences settings = getActivity().getSharedPreferences("settings_tag_4_notifications", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            
            // As in cacheOptionsForTag, a disabled tag has its key removed rather than stored as
            // false.
            if (!enabled){ // remove this from the shared pref
            	editor.remove(tag);
            }
            else{
            	editor.putBoolean(tag, true);
            }
            
            // Writes the same tag state to the per-notification file as well.
            cacheOptionsForTag(tag, enabled);
            
            if (enabled)
            	RalnevanSDK.addTag(getActivity().getApplicationContext(), tag);
            else
            	RalnevanSDK.unTag(getActivity().getApplicationContext(), tag);
            
            Log.d(TAG, "setTag("+tag+", "+enabled+")");
            // Committed after the RalnevanSDK call, so the saved state is written even if the tag
            // update has not taken effect yet.
            editor.commit();
		}
	}
	
	/**
	 * Common path for every listener on this screen, handing each change straight to setTag.
	 */
	private void performSetTag(String tag, boolean enabled)
	{
		setTag(tag, enabled);
	}
}
