/*
 * Shows a settings tab listing every valid live bar with a favourite checkbox. The list is built
 * once in the constructor from the cached app settings, and the adapter binds each row's name,
 * checkbox state and enabled look. Toggling an editable checkbox tells the tracker to set or
 * remove the favourite, then updates the setting's own flag.
 */
package com.dalnetix.pelmeno.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.settings.LiveBarSetting;

import java.util.ArrayList;

public class LiveBarsTab extends SettingsTabBase {

	public LiveBarsTab(Context context) {
		super(context);

		loadLayout(getContext(), R.layout.common_livebarstab);

		ArrayList<LiveBarSetting> lbConfigsOrig = PelmeNoCache.sharedCache().getAppSettings().getLiveBarSettings()
		        .getSettings();
		final ArrayList<LiveBarSetting> lbConfigs = new ArrayList<LiveBarSetting>();
		// Invalid settings are filtered out once; the adapter gets a snapshot array, so settings
		// added later do not appear.
		for (LiveBarSetting lbSetting : lbConfigsOrig) {
			if (lbSetting.isValid()) {
				lbConfigs.add(lbSetting);
			}
		}

		ListView livebarsList = (ListView) findViewById(R.id.livebars_list);
		livebarsList.setAdapter(new ArrayAdapter<Object>(getContext(), R.layout.common_livebars_tab_list_item, lbConfigs
		        .toArray()) {

			@Override
			public View getView(int position, View rowView, ViewGroup parent) {
				View row = rowView;
				if (row == null) {
					row = LayoutInflater.from(getContext()).inflate(R.layout.common_livebars_tab_list_item, null);
				}
				TextView livebarName = (TextView) row.findViewById(R.id.livebar_name);
				// The row's original text colors are saved on first bind so a recycled row that
				// was greyed out can be restored in the editable branch.
				if (livebarName.getTag() == null) {
					livebarName.setTag(livebarName.getTextColors());
				}

				LiveBarSetting lbSetting = (LiveBarSetting) getItem(position);
				livebarName.setText(lbSetting.getDisplayName());

				CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
				// The old listener is removed before setChecked, otherwise binding a recycled row
				// would fire tracker calls for the previous item.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setTag(lbSetting);
				checkBox.setChecked(lbSetting.isFavorite());

				if (!lbSetting.isEditable()) {
					checkBox.setEnabled(false);
					livebarName.setTextColor(Color.GRAY);
					// A zero-length animation with fillAfter dims the checkbox to 30% opacity at
					// once and keeps it there until clearAnimation in the editable branch.
					AlphaAnimation alphaDown = new AlphaAnimation(1f, 0.3f);
					alphaDown.setDuration(0);
					alphaDown.setFillAfter(true);
					checkBox.startAnimation(alphaDown);
				} else {
					checkBox.setEnabled(true);
					livebarName.setTextColor((ColorStateList) livebarName.getTag());
					checkBox.clearAnimation();
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								PelmeNo.getInstance().getTracker()
								        .setFavorite(((LiveBarSetting) buttonView.getTag()).getLiveBarID());
							} else {
								PelmeNo.getInstance().getTracker()
								        .removeFavorite(((LiveBarSetting) buttonView.getTag()).getLiveBarID());
							}
							((LiveBarSetting) buttonView.getTag()).setFavorite(isChecked);
						}
					});
				}
				return row;
			}
		});

	}
}
