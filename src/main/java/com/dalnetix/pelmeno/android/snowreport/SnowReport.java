package com.dalnetix.pelmeno.android.snowreport;

import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SnowReport implements Serializable {
	private static final long serialVersionUID = 5883357247746758106L;
	
	public Snow snow = new Snow();
	public List<Message> messages = new ArrayList<SnowReport.Message>();
	public Date lastUpdated;
	
	/**
	 * Ordinals index Snow's value array. Reordering the constants changes which value a serialized
	 * Snow maps to.
	 */
	public static enum SnowPeriod {
		LAST_24H, LAST_48H, LAST_72H, LAST_7DAY, BASE, SEASON;
	}
	
	public SnowReport() { }
	
	public Snow getSnow() {
		return snow;
	}
	
	public List<Message> getMessages() {
		return messages;
	}
	
	public static class Snow implements Serializable {
		private static final long serialVersionUID = 7370245298534952662L;
		/**
		 * Values are stored in centimetres. A null entry means the period was not reported.
		 */
		private Double[] m_values = new Double[SnowPeriod.values().length];
		
		public Snow() {
			
			for (int i = 0; i < m_values.length; ++i) {
				m_values[i] = null;
			}
			
		}
		
		private double toMetric(double imperial) {
			// Inches to centimetres, for example 10 in gives 25.4 cm.
			return 2.54 * imperial; 
		}

		private double toImperial(double metric) {
			return metric / 2.54; 
		}
		
		public void set(SnowPeriod period, Double val, boolean inputIsMetric ) {
			if (inputIsMetric) {
				m_values[period.ordinal()] = val;
			}
			else {
				// A null value stays null in either unit.
				m_values[period.ordinal()] = val == null ? null : toMetric( val.doubleValue() );
			}
		}
		
		public String getString(SnowPeriod period, boolean outputIsMetric, boolean include_units ) {
			return getString(period, outputIsMetric, include_units, false);
		}
		
		/**
		 * Convert the internal metric representation to a string.
		 * @param period : type of number to be converted
		 * @param outputIsMetric : state whether the output should be metric (true) or imperial (false)
		 * @param include_units : include unit names in string (e.g. cm, or in)
		 * @param isInteger : format the value as a whole number without units
		 * @return the formatted value, or "-" when no value is set
		 */
		public String getString(SnowPeriod period, boolean outputIsMetric, boolean include_units, boolean isInteger) {
			
			// Get original
			Double value = m_values[period.ordinal()];
			if (value == null)
				return "-";
			
			// choose units
			String units;
			if (outputIsMetric) {
				// Unit labels come from app resources, so a MainApp instance is required.
				units = MainApp.getUniqueInstance().getString(R.string.cm);
			}
			else {
				units = MainApp.getUniqueInstance().getString(R.string.in);
				value = toImperial(value);
			}
			
			if (!include_units)
				units = "";
			
			// "0.#" keeps at most one decimal: 3 cm shown in inches is 1.181…, which gives "1.2".
			DecimalFormat decimalFormat = new DecimalFormat("0.#");
			DecimalFormat integerFormat = new DecimalFormat("0");
			// The integer form never has units or a space, whatever include_units says. The
			// decimal form always adds a space, so without units 25.4 gives "25.4 ".
			return isInteger ? integerFormat.format(value) : decimalFormat.format(value) + " " + units;
			
		}
		
		public String getLast24hrs() {
			// Whole number without units, in the unit chosen by the app settings.
			return getString(SnowPeriod.LAST_24H, PelmeNoCache.sharedCache().getAppSettings().isUseMetric(), false, true);
		}
		
		public String getBase() {
			return getString(SnowPeriod.BASE, PelmeNoCache.sharedCache().getAppSettings().isUseMetric(), false, true );
		}
		
	}
	
	
	public static class Message implements Serializable {
		private static final long serialVersionUID = -630762882683203180L;
		
		public final String title;
		public final String message;
		
		public Message(String title, String msg) {
			
			this.title = title;
			this.message = msg;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getMessage() {
			return message;
		}
		
	}
	
}
