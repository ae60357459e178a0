/*
 * Holds one parsed snow report as a serializable object tree that a SAX handler fills through
 * public fields and setters. Snow and temperature readings arrive as text with a metric value
 * outside parentheses and an imperial value inside. Each setter keeps the raw text and derives
 * both unit variants at once, and the getters then pick one by a boolean argument. Snow and Temp
 * each own a separate unit flag, but the getters take their unit choice from their argument rather
 * than from that flag. Wind, visibility, forecast and freezing level keep the text as received.
 */
package com.dalnetix.pelmeno.android.weather.wb.snowreport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SnowReport implements Serializable {

	private static final long serialVersionUID = -1682359498101387097L;

	public Snow snow = new Snow();
	public Temp temp = new Temp();
	public String visibility;
	public String forecast;
	public String freezingLevel;
	public Wind wind = new Wind();
	public List<RunOfTheDay> runsOfTheDay = new ArrayList<RunOfTheDay>();
	public List<Park> parks = new ArrayList<Park>();
	public String events = "";
	public String updatedTimeString;

	/**
	 * Removes every occurrence of in, cm, C and F anywhere in the string, not only at the end, and
	 * leaves surrounding spaces; for example "47in" becomes "47" and "120 cm" becomes "120 ".
	 */
	public static String doStripUnits(String value) {
		return value.replace("in", "")
				.replace("cm", "")
				.replace("C", "")
				.replace("F", "");
	}

	/**
	 * Uses the first ( and the first ) in the string, so "120cm (47in)" gives "47in". Both must be
	 * present with ( before ), otherwise substring throws StringIndexOutOfBoundsException.
	 */
	public static String getBitInsideParentheses(String value) {
		int leftParenIndex = value.indexOf("(");
		int rightParenIndex = value.indexOf(")");
		return value.substring(leftParenIndex + 1, rightParenIndex);
	}

	/**
	 * Returns the trimmed text before the first (, so "120cm (47in)" gives "120cm"; a string
	 * without ( makes substring throw.
	 */
	public static String getBitOutsideParentheses(String value) {
		return value.substring(0, value.indexOf("(")).trim();
	}

	public interface ISelectableUnitSystem {
		boolean isDisplayingInMetric();
		void SetMetric( boolean isMetric);
	}
	
	private static class UnitSystemSelector implements ISelectableUnitSystem, Serializable 
	{
		private static final long serialVersionUID = -550867001138624363L;
		private boolean isDisplayingInMetric = false;

		@Override
		public boolean isDisplayingInMetric() {
			return isDisplayingInMetric;
		}

		public void SetMetric( boolean isMetric) {
			isDisplayingInMetric = isMetric;			
		}
	}
	public static class Snow implements ISelectableUnitSystem, Serializable {

		private static final long serialVersionUID = -8196322258195569404L;

		/**
		 * Each instance gets its own selector, so setting Snow to metric does not change Temp.
		 */
		private UnitSystemSelector unitSystemSelector = new UnitSystemSelector();

		public String base;
		String baseCM;
		String baseIN;
		public String last12hrs;
		String last12hrsCM;
		String last12hrsIN;
		public String last24hrs;
		String last24hrsCM;
		String last24hrsIN;
		public String last48hrs;
		String last48hrsCM;
		String last48hrsIN;	
		public String last7days;
		String last7daysCM;
		String last7daysIN;
		
		public void SetMetric( boolean isMetric) {
			unitSystemSelector.SetMetric( isMetric);			
		}

		public boolean isDisplayingInMetric() {
			return unitSystemSelector.isDisplayingInMetric();
		}

		/**
		 * Expects the paired format: "120cm (47in)" gives baseCM "120" and baseIN "47". The
		 * last12hrs, last24hrs, last48hrs and last7days setters below follow the same steps.
		 */
		public void setBase(String base) {
			this.base = base;
			baseCM = doStripUnits(getBitOutsideParentheses(base));
			baseIN = doStripUnits(getBitInsideParentheses(base));
		}
		
		/**
		 * Chooses by the argument only and does not consult the stored unit flag; it returns null
		 * if setBase was never called.
		 */
		public String getBase( boolean isMetric) {
			return isMetric ? baseCM : baseIN;
		}

		public void setLast12hrs(String last12hrs) {
			this.last12hrs = last12hrs;
			last12hrsCM = doStripUnits(getBitOutsideParentheses(last12hrs));
			last12hrsIN = doStripUnits(getBitInsideParentheses(last12hrs));
		}
		
		public String getLast12hrs( boolean isMetric) {
			return isMetric ? last12hrsCM : last12hrsIN;
		}

		public void setLast24hrs(String last24hrs) {
			this.last24hrs = last24hrs; 
			last24hrsCM = doStripUnits(getBitOutsideParentheses(last24hrs));
			last24hrsIN = doStripUnits(getBitInsideParentheses(last24hrs));		
		}
		
		public String getLast24hrs( boolean isMetric) {
			return isMetric ? last24hrsCM : last24hrsIN;
		}

		public void setLast48hrs(String last48hrs) {
			this.last48hrs = last48hrs;	
			last48hrsCM = doStripUnits(getBitOutsideParentheses(last48hrs));
			last48hrsIN = doStripUnits(getBitInsideParentheses(last48hrs));	
		}
		
		public String getLast48hrs( boolean isMetric) {
			return isMetric ? last48hrsCM : last48hrsIN;
		}

		public void setLast7days(String last7days) {
			this.last7days = last7days;		
			last7daysCM = doStripUnits(getBitOutsideParentheses(last7days));
			last7daysIN = doStripUnits(getBitInsideParentheses(last7days));		
		}
		
		public String getLast7days( boolean isMetric) {
			return isMetric ? last7daysCM : last7daysIN;
		}
	}

	public static class Temp implements ISelectableUnitSystem, Serializable {

		private static final long serialVersionUID = -7346402101049674891L;

		private UnitSystemSelector unitSystemSelector = new UnitSystemSelector();
		
		String midTemp;
		String alpineTemp;
		String valleyTemp;
		String alpineTempC;
		String alpineTempF;
		String valleyTempC;
		String valleyTempF;

		public void SetMetric( boolean isMetric) {
			unitSystemSelector.SetMetric( isMetric);			
		}

		public boolean isDisplayingInMetric() {
			return unitSystemSelector.isDisplayingInMetric();
		}
		
		
		String midTempC;
		String midTempF;

		/**
		 * Takes the number before the first space of the metric part as Celsius and computes
		 * Fahrenheit from it, ignoring the value in parentheses. For example, "-5 C (23 F)" gives
		 * "-5.0°C" and "23.0°F", since -5 * 9 / 5 + 32 = 23. Without a space after the number, as
		 * in "-5C", substring throws, and a non-number makes parseDouble throw
		 * NumberFormatException. The valley and alpine setters follow the same steps.
		 */
		public void setMidTemp(String midTemp) {
			this.midTemp = midTemp;
			
			String tempValue = doStripUnits(getBitOutsideParentheses(midTemp));
			tempValue = tempValue.substring(0, tempValue.indexOf(" "));
			double cvalue = Double.parseDouble(tempValue);
			double fvalue = convertTemperatureValue(Double.parseDouble(tempValue), false);
			 midTempC = cvalue + "\u00B0C";
			 midTempF = fvalue + "\u00B0F";
		}
		
		public String getMidTemp( boolean isMetric) {
			return isMetric ? midTempC : midTempF;
		}

		public void setValleyTemp(String valleyTemp) {
			this.valleyTemp = valleyTemp;
			
			String tempValue = doStripUnits(getBitOutsideParentheses(valleyTemp));
			tempValue = tempValue.substring(0, tempValue.indexOf(" "));
			double cvalue = Double.parseDouble(tempValue);
			double fvalue = convertTemperatureValue(Double.parseDouble(tempValue), false);
			 valleyTempC = cvalue + "\u00B0C";
			 valleyTempF = fvalue + "\u00B0F";			
		}
		
		public String getValleyTemp( boolean isMetric) {
			return isMetric ? valleyTempC : valleyTempF;
		}

		public void setAlpineTemp(String alpineTemp) {
			this.alpineTemp = alpineTemp;
			
			String tempValue = doStripUnits(getBitOutsideParentheses(alpineTemp));
			tempValue = tempValue.substring(0, tempValue.indexOf(" "));
			double cvalue = Double.parseDouble(tempValue);
			double fvalue = convertTemperatureValue(Double.parseDouble(tempValue), false);
			 alpineTempC = cvalue + "\u00B0C";
			 alpineTempF = fvalue + "\u00B0F";	
		}
		
		public String getAlpineTemp( boolean isMetric) {
			return isMetric ? alpineTempC : alpineTempF;
		}
		
		/**
		 * With isMetric true this converts Fahrenheit to Celsius, otherwise Celsius to Fahrenheit;
		 * the setters in this class call only the second branch.
		 */
		private double convertTemperatureValue(double value, boolean isMetric) {
			return isMetric ? (value - 32.0) * 5.0 / 9.0 : value * 9.0 / 5.0 + 32.0; 
		}
	}

	public static class Wind  implements Serializable{
		
		private static final long serialVersionUID = -6084145943424055113L;
		
		public String livePeak;
		public String liveMid;
		public String mid;
		public String alpine;
	}
}
