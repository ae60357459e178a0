/*
 * Turns cursor columns into display text for a SimpleCursorAdapter row. Distance and speed columns
 * are converted with the app-wide metric setting and get a unit suffix, time columns become
 * localized date or time strings, and the _id column becomes a 1-based row number. Any other
 * column returns false, so the adapter binds it in its default way.
 */
package com.dalnetix.pelmeno.android.runtracker;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RunTrackerViewBinder implements SimpleCursorAdapter.ViewBinder {
	/**
	 * Full weekday name in the default locale, appended after the long-form date for the iDate
	 * column.
	 */
	private static final SimpleDateFormat dayNameFormat = new SimpleDateFormat("EEEE");
	
	/**
	 * Keeps at most two decimals and drops trailing zeros: 3.756 shows as "3.76" and 3.0 as "3".
	 */
	DecimalFormat toTwoPlaces = new DecimalFormat("#.##");
	
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean did_convert = false;
		
		// Read on every bind, so a change to the metric setting shows the next time rows are
		// rebound.
		boolean is_metric = PelmeNoCache.sharedCache().getAppSettings().isUseMetric();
		
		String columnName = cursor.getColumnName(columnIndex);
		// The cast runs before any column check, so every view this binder is given must be a
		// TextView, even for columns it does not handle.
		TextView tv = (TextView) view;

		if (columnName.equalsIgnoreCase("VertDistanceDown")) {
			tv.setText(" "
					+ toTwoPlaces.format(
							ConversionFactors.m_or_feet(is_metric, cursor.getDouble(columnIndex)
							))
							+ " "
							 + ((is_metric)
				        				 ? MainApp.getUniqueInstance().getString(R.string.m)
				        				 : MainApp.getUniqueInstance().getString(R.string.ft))
									 + " "
							);
			 did_convert = true;
		} else if (columnName.equalsIgnoreCase("DistanceDown")) {        
			// The DistanceDown cell shows the total of DistanceDown and DistanceUp, for example
			// 1.5 + 2.25 before conversion, so the cursor must also project a DistanceUp column.
			tv.setText(" "
					+ toTwoPlaces.format(
							ConversionFactors.km_or_miles(is_metric, cursor.getDouble(columnIndex)
									+ cursor.getDouble(cursor
											.getColumnIndex("DistanceUp"))))  + " "
											+ ((is_metric)
								        				 ? MainApp.getUniqueInstance().getString(R.string.km)
								        				 : MainApp.getUniqueInstance().getString(R.string.miles))
													 + " "
											);
			did_convert = true;
		} else if (columnName.equalsIgnoreCase("TopSpeedDown") || columnName.equalsIgnoreCase("AvgMovingSpeedDown")) {        
			tv.setText(" "
					+ toTwoPlaces.format(
							ConversionFactors.kph_or_mph(is_metric, cursor.getDouble(columnIndex)))
							+ " "
							+ ((is_metric)
           				 ? MainApp.getUniqueInstance().getString(R.string.kph)
     				 	: MainApp.getUniqueInstance().getString(R.string.mph))
													 + " "
												     );
			did_convert = true;
		} else if (columnName.equalsIgnoreCase("StartDateTime")) {
			// Only the time of day is shown, in the locale's short style.
			DateFormat df = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
			tv.setText(df.format(new Date(cursor.getLong(columnIndex))));
			did_convert = true;
		} else if (columnName.equalsIgnoreCase("iDate")) {        
			DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
			Date date = new Date(cursor.getLong(columnIndex));
			tv.setText(df.format(date) + " - " + dayNameFormat.format(date));
			did_convert = true;
		} else if (columnName.equalsIgnoreCase("_id")) {        
			// The stored id is not shown; the label is the cursor position plus one, so the first
			// row reads " 1 ".
			tv.setText(" " + Integer.toString(cursor.getPosition() + 1) + " ");
			did_convert = true;
		}
		
		// False hands the column back to SimpleCursorAdapter's own binding.
		return did_convert;
	}
}
