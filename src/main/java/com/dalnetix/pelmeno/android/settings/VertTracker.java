/*
 * Holds tuning values for location tracking and the text templates for sharing a track. The
 * tracking values cover GPS lock, altitude smoothing, noise filtering, run and lift start
 * thresholds, speed limits and moving-average window. Every value starts at a built-in field
 * default, and load overrides it only when the plist Dict has the matching key. GPS, smoothing,
 * accuracy, speed and averaging values come from a nested "android" dict. Run and lift thresholds,
 * the max-speed flag and the per-channel social messages come from the top level. The getters
 * return whatever load left in place.
 */
package com.dalnetix.pelmeno.android.settings;

import com.longevitysoft.android.xml.plist.domain.Dict;

import java.io.Serializable;

public class VertTracker extends SettingBase implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances deserialize across builds as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = -496004000319732957L;
	/**
	 * Name of the nested dict that holds the values load reads only for this platform.
	 */
	private static final String ANDROID                   = "android";

	// Accuracy for GPS locking in (in meters)
	private static final String HORIZONTAL_ACCURACY           = "horizontalAccuracy";
	private static final String GPS_LOCK_COUNT                = "gpsLockCount";
	private static final String GPS_LOCK_HORIZONTAL_ACCURACY  = "gpsLockHorizontalAccuracy";
	private static final String ALTITUDE_SMOOTHING_CONSTANT   = "altitudeSmoothingConstant";
	private static final String ALTITUDE_SMOOTHING_HYSTERESIS = "altitudeSmoothingHysteresis";
	private static final String FILTER_NOISE = "filterNoise";

	// Distance needed before starting a run in meters
	private static final String RUN_START_DISTANCE_IN_METERS                = "runStartDistanceInMeters";
	private static final String RUN_START_VERTICAL_DESCENT_IN_METERS        = "runStartVerticalDescentInMeters";
	private static final String LIFT_START_DISTANCE_IN_METERS               = "liftStartDistanceInMeters";
	private static final String LIFT_START_VERTICAL_ASCENT_IN_METERS        = "liftStartVerticalAscentInMeters";
	private static final String HIDE_MAX_SPEED                              = "hideMaxSpeed";

	private static final String VERTICAL_ACCURACY_FACTOR     = "verticalAccuracyFactor";
	private static final String HORIZONTAL_ACCURACY_FACTOR   = "horizontalAccuracyFactor";
	private static final String MIN_ALTITUDE_CHANGE          = "minAltitudeChange";
	private static final String MIN_DISTANCE_CHANGE          = "minDistanceChange";
	private static final String MIN_SPEED                   = "minSpeed";
	private static final String MAX_SPEED                   = "maxSpeed";
	private static final String MOVING_AVG_SAMPLES           = "movingAvgSamples";
	private static final String MAX_MOVING_AVG_TIME_IN_MSEC = "maxMovingAvgTimeInMSec";
	private static final String DEFAULT_SOCIAL_TEXT = "defaultSocialText";
	/**
	 * The kVT keys are looked up in the top-level dict, not in the android section.
	 */
	private static final String kVTDefaultSocialMessage        = "defaultSocialMessage";
	private static final String kVTFacebookMessage        = "facebookSocialMessage";
	private static final String kVTTwitterMessage        = "twitterSocialMessage";
	private static final String kVTEmailMessage        = "emailSocialMessage";

	// Accuracy for GPS locking (in meters)
	int horizontalAccuracy           = 15;
	int gpsLockCount                 = 15;
	int gpsLockHorizontalAccuracy    = 15;
	int altitudeSmoothingConstant    = 10;
	int altitudeSmoothingHysteresis  = 4;
	int filterNoise                  = 3;

	// Distance needed before starting a run
	int runStartDistanceInMeters         = 10;
	int runStartVerticalDescentInMeters  = 10;
	int liftStartDistanceInMeters        = 5;
	int liftStartVerticalAscentInMeters  = 5;
	boolean hideMaxSpeed                 = false;

	double verticalAccuracyFactor   = 0.5;
	double horizontalAccuracyFactor = 0.25;
	double minAltitudeChange        = 3.0;
	double minDistanceChange        = 3.0;
	double minSpeed                 = 0.25;
	/**
	 * Read as metres per second, this value matches the note: 35.86 × 2.237 ≈ 80.2 mph.
	 */
	double maxSpeed                 = 35.86;  // default is 80mph

	int    movingAvgSamples         = 5;
	int    maxMovingAvgTimeInMSec   = 10;  // max time to be considered part of the window
	/**
	 * The %name% tokens are kept as literal text here. load can replace the whole template, either
	 * from the android section or from the top-level defaultSocialMessage key.
	 */
	String defaultSocialText = "My run data for %trackDate%: %runCount% runs and %verticalDescent% vertical descent. My total distance was %distance%. My ski descent distance was %skiDistance%.";
	/**
	 * The per-channel messages stay null unless the top-level dict provides them, so their getters
	 * can return null.
	 */
	String facebookSocialMessage = null;
	String twitterSocialMessage = null;
	String emailSocialMessage= null;

	/**
	 * Does nothing, since the instance holds only plain values.
	 */
	@Override
	public void detach() {
	}

	/**
	 * Starts from the field defaults and passes each current value as the fallback, so a missing
	 * key leaves that setting unchanged. A null dict throws a NullPointerException on the first
	 * lookup.
	 */
	public static VertTracker load(Dict dict) {
		VertTracker settings = new VertTracker();
		// A value under "android" that is not a Dict makes this cast throw ClassCastException.
		Dict android = (Dict)dict.getConfigurationObject(ANDROID);

		// Without an android section, every value in this block keeps its built-in default; for
		// example, horizontalAccuracy stays 15 and maxSpeed stays 35.86.
		if(android != null) {
			settings.horizontalAccuracy              = getInt(android, HORIZONTAL_ACCURACY, settings.horizontalAccuracy);
			settings.gpsLockCount                    = getInt(android, GPS_LOCK_COUNT, settings.gpsLockCount);
			settings.gpsLockHorizontalAccuracy       = getInt(android, GPS_LOCK_HORIZONTAL_ACCURACY, settings.gpsLockHorizontalAccuracy);
			settings.altitudeSmoothingConstant       = getInt(android, ALTITUDE_SMOOTHING_CONSTANT, settings.altitudeSmoothingConstant);
			settings.altitudeSmoothingHysteresis     = getInt(android, ALTITUDE_SMOOTHING_HYSTERESIS, settings.altitudeSmoothingHysteresis);
			settings.filterNoise                     = getInt(android, FILTER_NOISE, settings.filterNoise);
			settings.verticalAccuracyFactor          = getDouble(android, VERTICAL_ACCURACY_FACTOR, settings.verticalAccuracyFactor);
			settings.horizontalAccuracyFactor        = getDouble(android, HORIZONTAL_ACCURACY_FACTOR, settings.horizontalAccuracyFactor);
			settings.minAltitudeChange               = getDouble(android, MIN_ALTITUDE_CHANGE, settings.minAltitudeChange);
			settings.minDistanceChange               = getDouble(android, MIN_DISTANCE_CHANGE, settings.minDistanceChange);
			settings.minSpeed                        = getDouble(android, MIN_SPEED, settings.minSpeed);
			settings.maxSpeed                        = getDouble(android, MAX_SPEED, settings.maxSpeed);
			settings.movingAvgSamples                = getInt(android, MOVING_AVG_SAMPLES, settings.movingAvgSamples);
			settings.maxMovingAvgTimeInMSec          = getInt(android, MAX_MOVING_AVG_TIME_IN_MSEC, settings.maxMovingAvgTimeInMSec);
			// This is read before the top-level defaultSocialMessage key below, so that key wins
			// when both are present.
			settings.defaultSocialText    = getString(android, DEFAULT_SOCIAL_TEXT, settings.defaultSocialText);
		}

		// Run and lift thresholds are read from the top level, even though the GPS and smoothing
		// values above come from the android section.
		settings.runStartDistanceInMeters        							= getInt(dict, RUN_START_DISTANCE_IN_METERS, settings.runStartDistanceInMeters);
		settings.runStartVerticalDescentInMeters 							= getInt(dict, RUN_START_VERTICAL_DESCENT_IN_METERS, settings.runStartVerticalDescentInMeters);
		settings.liftStartDistanceInMeters       							= getInt(dict, LIFT_START_DISTANCE_IN_METERS, settings.liftStartDistanceInMeters);
		settings.liftStartVerticalAscentInMeters 							= getInt(dict, LIFT_START_VERTICAL_ASCENT_IN_METERS, settings.liftStartVerticalAscentInMeters);
		// Example: android defaultSocialText "A" and top-level defaultSocialMessage "B" give "B".
		// With no top-level key, "A" is kept because it is passed as the fallback.
		settings.defaultSocialText = getString(dict, kVTDefaultSocialMessage, settings.defaultSocialText);
		// The fallback is null, so an absent key leaves the field null rather than falling back to
		// the default template.
		settings.facebookSocialMessage = getString(dict, kVTFacebookMessage, null);
		settings.twitterSocialMessage = getString(dict, kVTTwitterMessage, null);
		settings.emailSocialMessage = getString(dict, kVTEmailMessage, null);

		// Only the top-level dict is consulted, and the value stays false when the key is absent.
		settings.hideMaxSpeed                    = getBoolean(dict, HIDE_MAX_SPEED, settings.hideMaxSpeed);

		return settings;
	}

	/**
	 * Lists the numeric and flag settings one per line. The four social text fields are left out.
	 */
	@Override
	public String toString() {
		String rval = this.getClass().getSimpleName() + "{";
		rval += "\nhorizontalAccuracy ="              +horizontalAccuracy;
		rval += "\ngpsLockCount ="                    +gpsLockCount ;
		rval += "\ngpsLockHorizontalAccuracy ="       +gpsLockHorizontalAccuracy ;
		rval += "\naltitudeSmoothingConstant ="       +altitudeSmoothingConstant ;
		rval += "\naltitudeSmoothingHysteresis ="     +altitudeSmoothingHysteresis ;
		rval += "\nfilterNoise ="                     +filterNoise;
		rval += "\nrunStartDistanceInMeters ="        +runStartDistanceInMeters ;
		rval += "\nrunStartVerticalDescentInMeters =" +runStartVerticalDescentInMeters ;
		rval += "\nliftStartDistanceInMeters ="       +liftStartDistanceInMeters ;
		rval += "\nliftStartVerticalAscentInMeters =" +liftStartVerticalAscentInMeters;
		rval += "\nhideMaxSpeed ="                    +hideMaxSpeed;
		rval += "\nverticalAccuracyFactor ="          +verticalAccuracyFactor;
		rval += "\nhorizontalAccuracyFactor ="        +horizontalAccuracyFactor;
		rval += "\nminAltitudeChange ="               +minAltitudeChange;
		rval += "\nminDistanceChange ="               +minDistanceChange ;
		rval += "\nminSpeed ="                        +minSpeed ;
		rval += "\nmaxSpeed ="                        +maxSpeed ;
		rval += "\nmovingAvgSamples ="                +movingAvgSamples ;
		rval += "\nmaxMovingAvgTimeInMSec ="          +maxMovingAvgTimeInMSec ;
		rval += "\n}";
		return rval;
	}

	/**
	 * Returns null when the top-level dict had no facebookSocialMessage key; the same holds for
	 * the Twitter and email getters below.
	 */
	public String getFacebookSocialMessage() {
		return facebookSocialMessage;
	}

	public String getTwitterSocialMessage() {
		return twitterSocialMessage;
	}

	public String getEmailSocialMessage() {
		return emailSocialMessage;
	}

	public int getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public int getAltitudeSmoothingConstant() {
		return altitudeSmoothingConstant;
	}

	public int getAltitudeSmoothingHysteresis() {
		return altitudeSmoothingHysteresis;
	}

	public int getRunStartDistanceInMeters() {
		return runStartDistanceInMeters;
	}

	public int getGpsLockCount() {
		return gpsLockCount;
	}

	public int getGpsLockHorizontalAccuracy() {
		return gpsLockHorizontalAccuracy;
	}

	public int getFilterNoise() {
		return filterNoise;
	}

	public int getRunStartVerticalDescentInMeters() {
		return runStartVerticalDescentInMeters;
	}

	public int getLiftStartDistanceInMeters() {
		return liftStartDistanceInMeters;
	}

	public int getLiftStartVerticalAscentInMeters() {
		return liftStartVerticalAscentInMeters;
	}

	public boolean isHideMaxSpeed() {
		return hideMaxSpeed;
	}

	public double getVerticalAccuracyFactor() {
		return verticalAccuracyFactor;
	}

	public double getHorizontalAccuracyFactor() {
		return horizontalAccuracyFactor;
	}

	public double getMinAltitudeChange() {
		return minAltitudeChange;
	}

	public double getMinDistanceChange() {
		return minDistanceChange;
	}

	public double getMinSpeed() {
		return minSpeed;
	}

	public double getMaxSpeed() {
		return maxSpeed;
	}

	public int getMovingAvgSamples() {
		return movingAvgSamples;
	}

	public int getMaxMovingAvgTimeInMSec() {
		return maxMovingAvgTimeInMSec;
	}

	/**
	 * Never null after load unless a dict supplies an explicit null, because the template default
	 * is passed as the fallback.
	 */
	public String getDefaultSocialText() {
		return defaultSocialText;
	}
}
