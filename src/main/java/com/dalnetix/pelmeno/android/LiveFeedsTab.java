/*
 * Shows a settings tab listing live feeds that offer refresh-interval choices, each with its
 * current interval. Tapping a row opens a single-choice dialog of those options; picking one
 * writes the new interval into the cached feed setting, dismisses the dialog, and posts a rebuild
 * of the whole list so the new value appears. One AlertDialog.Builder is created per list build
 * and reused for every tap.
 */
package com.dalnetix.pelmeno.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.pelvivio.rtp.livepasslibrary.settings.app.DisplayOptions;
import com.pelvivio.rtp.livepasslibrary.settings.app.LiveFeedSetting;

import java.util.ArrayList;

public class LiveFeedsTab extends SettingsTabBase {
	/**
	 * Created on the thread that builds the tab, so posted rebuilds run there after the dialog
	 * click has returned.
	 */
	private Handler mHandler = new Handler();
	private ArrayAdapter<Object> mArrayAdapter;

	public LiveFeedsTab(Context context) {
		super(context);

		loadLayout(getContext(), R.layout.common_livefeedstab);
		updateList();
	}

	private ArrayList<LiveFeedSetting> getNotEmptyFeedSettings() {
		LiveFeedSetting[] feedSettings = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings().getSettings();
		ArrayList<LiveFeedSetting> notEmptySettings = new ArrayList<LiveFeedSetting>();
		for (LiveFeedSetting setting : feedSettings) {
			// Feeds with an empty option list are hidden, since there would be nothing to choose
			// in the dialog.
			if (!setting.getRefreshMinutesOptions().isEmpty()) {
				notEmptySettings.add(setting);
			}
		}
		return notEmptySettings;
	}

	/**
	 * Each call finds the list again, builds a new adapter from the current cached settings, and
	 * replaces the click listener, so the rows always reflect the latest intervals.
	 */
	private void updateList() {
		ListView livefeedsList = (ListView) findViewById(R.id.livefeeds_list);
		Log.d("RTP", "Live Feeds array changed");

		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		mArrayAdapter = new ArrayAdapter<Object>(getContext(), R.layout.common_livefeeds_tab_list_item,
		        getNotEmptyFeedSettings().toArray()) {

			@Override
			public View getView(int position, View rowView, ViewGroup parent) {
				View row = rowView;

				if (row == null) {
					row = LayoutInflater.from(getContext()).inflate(R.layout.common_livefeeds_tab_list_item, null);
				}
				TextView livefeedName = (TextView) row.findViewById(R.id.livefeed_name);

				LiveFeedSetting lfSetting = (LiveFeedSetting) getItem(position);
				// The setting is stored on the row so the click listener can read it from itemView
				// instead of looking it up by position.
				row.setTag(lfSetting);
				livefeedName.setText(lfSetting.getDisplayName());

				TextView livefeedTime = (TextView) row.findViewById(R.id.livefeed_time);
				int interval = lfSetting.getRefreshDefaultMinutesOrNegative();
				String prefix = getContext().getString(R.string.settings_refresh_time);
				// Only positive intervals are shown as a number: 15 gives the prefix, then "15", a
				// space and the unit string; zero or negative shows the "none" text.
				if (interval > 0) {
					livefeedTime.setText(prefix + interval + " " + getContext().getString(R.string.settings_time_unit));
				} else {
					livefeedTime.setText(prefix + getContext().getString(R.string.settings_time_none));
				}

				return row;
			}
		};

		livefeedsList.setAdapter(mArrayAdapter);

		livefeedsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				final LiveFeedSetting lfSetting = (LiveFeedSetting) itemView.getTag();
				if (lfSetting.getRefreshMinutesOptions().size() == 0) {
					return;
				}
				final String livefeedName = lfSetting.getName();
				// If no option matches the current default, -1 opens the dialog with nothing
				// preselected.
				int checkedItem = -1;
				final String[] items = new String[lfSetting.getRefreshMinutesOptions().size()];
				int i = 0;
				for (DisplayOptions displayOptions : lfSetting.getRefreshMinutesOptions()) {
					// With duplicate option values the last match is the one preselected.
					if (lfSetting.getRefreshDefaultMinutesOrNegative() == displayOptions.getValue()) {
						checkedItem = i;
					}
					items[i++] = displayOptions.getDisplay();
				}
				builder.setTitle(getContext().getString(R.string.settings_builder_title));
				builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {

					// The initial 1 is overwritten from the chosen option before it is read.
					int newIntervalMinutes = 1;

					@Override
					public void onClick(DialogInterface dialog, int item) {
						newIntervalMinutes = lfSetting.getRefreshMinutesOptions().get(item).getValue();
						Log.d("RTP", "Live Feeds array changed: " + livefeedName + " to " + newIntervalMinutes);
						// The setting is fetched again by name from the cache, and this local
						// shadows the captured lfSetting; the interval is written to the cached
						// object.
						LiveFeedSetting lfSetting = PelmeNoCache.sharedCache().getAppSettings().getFeedSettings()
						        .findSetting(livefeedName);
						lfSetting.setFeedRefreshInterval(newIntervalMinutes);
						dialog.dismiss();
						// The rebuild is posted rather than run inline so the list is replaced
						// after the dialog's click handling has finished.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								updateList();
							}
						});
					}
				});

				AlertDialog alert = builder.create();

				alert.show();
			}
		});
	}
}
