/*
 * Keeps running totals for one recorded track: time span, top and average speeds, horizontal and
 * vertical distance, and altitude extremes, with most split by whether altitude rose or fell
 * between two fixes. An instance starts empty, from a first Location that seeds both timestamps
 * and every altitude field, or fully from stored values plus sync metadata. As fixes arrive, the
 * update methods compare a previous and current Location, add to the matching up or down totals,
 * and push end time, end altitude and duration forward through updateLocationStartStop.
 * addTrackSegment instead merges the totals of a later segment, and the remaining getters turn
 * stored values into formatted dates or unit-converted figures.
 */
package com.dalnetix.pelmeno.android.verttracker.db;

import android.content.Context;
import android.location.Location;
import android.text.format.DateUtils;
import android.util.Log;

import com.dalnetix.pelmeno.android.runtracker.service.DaysSynchronizedService;
import com.dalnetix.pelmeno.android.verttracker.util.ConversionFactors;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Interface object to deal with tables 
 */
public class TrackInterface implements Serializable {
  private static final String TAG ="TrackInterface";
  private static final long serialVersionUID = 4413621932305396454L;
  /**
   * Shared by every instance and, being static, not part of the serialized state; each pattern
   * formats with the default locale.
   */
  private static final SimpleDateFormat shortSdf = new SimpleDateFormat("MMMM dd, yyyy, hh:mm a");
  private static final SimpleDateFormat shortDF = new SimpleDateFormat("dd MMM, yyyy");
  private static final SimpleDateFormat shortDFT = new SimpleDateFormat("MMM dd, yyyy");
  private static final SimpleDateFormat simpleDFT = new SimpleDateFormat("MM/dd/yy");

  @Override
  public String toString() {
    // Lists the track totals only; sync fields, topSpeed and avgMovingSpeed are left out of the
    // text.
    String rval = this.getClass().getSimpleName() + "{";
    rval += "\n" +"id =" + id;
    rval += "\n" +"startDateTime =" + startDateTime;
    rval += "\n" +"endDateTime =" + endDateTime;
    rval += "\n" +"duration =" + duration;
    rval += "\n" +"topSpeedUp =" + topSpeedUp;
    rval += "\n" +"topSpeedDown =" + topSpeedDown;
    rval += "\n" +"distanceUp =" + distanceUp;
    rval += "\n" +"distanceDown =" + distanceDown;
    rval += "\n" +"vertDistanceUp =" + vertDistanceUp;
    rval += "\n" +"vertDistanceDown =" + vertDistanceDown;
    rval += "\n" +"startAltitude =" + startAltitude;
    rval += "\n" +"endAltitude = " + endAltitude;
    rval += "\n" +"maxAltitude = " + maxAltitude;
    rval += "\n" +"minAltitude = " + minAltitude;
    rval += "\n" +"avgMovingSpeedUp = " + avgMovingSpeedUp;
    rval += "\n" +"avgMovingSpeedDown = " + avgMovingSpeedDown;
    rval += "\n" +"numPointsUp = " + numPointsUp;
    rval += "\n" +"numPointsDown = " + numPointsDown;
 
    rval += "\n}";
    return rval;
  }

  /**
   * Resets id to -1 and every numeric total to zero, and marks the track NotSynced; dates, syncId,
   * syncDate and both identifier strings keep whatever they held.
   */
  public void initialize() {
    id=-1;
    duration= 0;
    topSpeedUp=0.0;
    topSpeedDown=0.0;
    distanceUp=0.0;
    distanceDown=0.0;
    vertDistanceUp=0.0;
    vertDistanceDown=0.0;
    startAltitude=0.0;
    endAltitude=0.0;
    maxAltitude=0.0;
    minAltitude = 0.0;
    topSpeed = 0.0;
    avgMovingSpeed = 0.0;
    avgMovingSpeedUp = 0.0;
    avgMovingSpeedDown = 0.0;
    numPointsUp = 0;
    numPointsDown = 0;
    syncStatus = DaysSynchronizedService.SyncState.NotSynced;
  }
  
  public TrackInterface() {
    initialize();
  }

  /**
   * With a null location both dates stay null and all altitudes stay 0, so the update methods,
   * which read endDateTime and startDateTime, need the dates set before they are called.
   */
  public TrackInterface(Location location){
    initialize();
    Date lDate = null;
    if (location != null) {
      lDate = new Date(location.getTime());
      
      startAltitude = location.getAltitude();
    }
    startDateTime = lDate;
    endDateTime = lDate;
    // End, max and min start at the first reading so later comparisons begin from a real altitude:
    // starting at 1500, a fix at 1480 lowers min to 1480, whereas a min left at 0 would never
    // change.
    endAltitude=startAltitude;
    maxAltitude=startAltitude;
    minAltitude = startAltitude;
  }
 
  
  public TrackInterface(long id, Date startDateTime, Date endDateTime, long duration, double topSpeedUp,
      double topSpeedDown, double distanceUp, double distanceDown, double vertDistanceUp,
      double vertDistanceDown, double startAltitude, double endAltitude, double maxAltitude,
      double minAltitude,double avgMovingSpeedUp, double avgMovingSpeedDown, 
      int numPointsUp, int numPointsDown, long syncId, DaysSynchronizedService.SyncState syncStatus, Date syncDate, String originalDeviceId, String instanceIdentifier) {
    // initialize is not called here, so topSpeed and avgMovingSpeed keep the Java default of 0.
    super();
    this.id = id;
    this.startDateTime = startDateTime;
    this.endDateTime = endDateTime;
    this.duration = duration;
    this.topSpeedUp = topSpeedUp;
    this.topSpeedDown = topSpeedDown;
    this.distanceUp = distanceUp;
    this.distanceDown = distanceDown;
    this.vertDistanceUp = vertDistanceUp;
    this.vertDistanceDown = vertDistanceDown;
    this.startAltitude = startAltitude;
    this.endAltitude = endAltitude;
    this.maxAltitude = maxAltitude;
    this.minAltitude = minAltitude;
    this.avgMovingSpeedUp = avgMovingSpeedUp;
    this.avgMovingSpeedDown = avgMovingSpeedDown;
    this.numPointsUp = numPointsUp;
    this.numPointsDown = numPointsDown;
    this.syncId = syncId;
    this.syncStatus = syncStatus;
    this.syncDate = syncDate;
    this.originalDeviceId = originalDeviceId;
    this.instanceIdentifier = instanceIdentifier;
  }

  public void addTrackSegment(TrackSegmentEntity t) {
    // A segment is merged only when both end times exist and the segment ends strictly later; an
    // equal or earlier end skips every total, so the same segment is not counted twice once it has
    // been merged.
    if (t.endDateTime != null && endDateTime != null && t.endDateTime.getTime() > endDateTime.getTime()) {
      endDateTime = t.endDateTime;
      duration = endDateTime.getTime() - startDateTime.getTime();
      topSpeedDown = Math.max(topSpeedDown, t.topSpeedDown);
      topSpeedUp = Math.max(topSpeedUp, t.topSpeedUp);
      distanceUp += t.distanceUp;
      distanceDown += t.distanceDown;
      vertDistanceDown += t.vertDistanceDown;
      vertDistanceUp += t.vertDistanceUp;
      endAltitude = t.endAltitude;
      maxAltitude = Math.max(maxAltitude, t.maxAltitude);
      minAltitude = Math.min(minAltitude, t.minAltitude);
      // Without this guard two empty sides would give 0/0 and leave the average as NaN.
      if (numPointsUp + t.numPointsUp == 0) {
        avgMovingSpeedUp = 0; 
      } else {
        // Weighted by point counts: an average of 10 over 4 points merged with 20 over 6 gives (40
        // + 120) / 10 = 16.
        avgMovingSpeedUp = ( (avgMovingSpeedUp * numPointsUp) + (t.avgMovingSpeedUp * t.numPointsUp) ) / 
          (numPointsUp + t.numPointsUp);
      }
      
      if (numPointsDown + t.numPointsDown == 0) {
        avgMovingSpeedDown = 0; 
      } else {
        avgMovingSpeedDown = ( (avgMovingSpeedDown * numPointsDown) + (t.avgMovingSpeedDown * t.numPointsDown) ) / 
          (numPointsDown + t.numPointsDown);        
      }

      // Counts grow only after both averages are computed, because the weighting above needs the
      // old counts.
      numPointsUp += t.numPointsUp;
      numPointsDown += t.numPointsDown;
      // The identifiers are overwritten by those of the latest merged segment.
      instanceIdentifier=t.getInstanceIdentifier();
      originalDeviceId =t.getOriginalDeviceId();

    }
    
  }

  public void updateLocationSpeed (Location previousLocation, Location currentLocation) {    
      // Equal altitudes fall to the downhill branch, so a flat move is counted as down.
      if (currentLocation.getAltitude() > previousLocation.getAltitude()) {
        topSpeedUp = Math.max(topSpeedUp, currentLocation.getSpeed());
        numPointsUp++;
       
        // Running mean built from the new count: an average of 5 over 2 points and a speed of 8
        // gives (5 * 1... with the count now 3, (5 * 2 + 8) / 3 = 6.
        avgMovingSpeedUp = ((avgMovingSpeedUp * (numPointsUp-1)) + currentLocation.getSpeed()) / numPointsUp;
        
      } else {
        topSpeedDown = Math.max(topSpeedDown, currentLocation.getSpeed());
        numPointsDown++;

        avgMovingSpeedDown = ((avgMovingSpeedDown * (numPointsDown-1)) + currentLocation.getSpeed()) / numPointsDown;
        
      }
      
      updateLocationStartStop(currentLocation);    
  }

  public void updateLocationDistance (Location previousLocation, Location currentLocation) {    
    // Equal altitudes count as downhill here as well; distanceTo gives metres between the two
    // fixes.
    if (currentLocation.getAltitude() > previousLocation.getAltitude()) {
      distanceUp += currentLocation.distanceTo(previousLocation);
      
    } else {
      distanceDown += currentLocation.distanceTo(previousLocation);
    }
    
    updateLocationStartStop(currentLocation);    
}

  /**
   * Skips the call when either fix is null or the current time is not strictly later, so
   * out-of-order fixes change nothing; only vertical totals, extremes and the end point are
   * touched, not speed or distance.
   */
  public void makeAdjustments (Location previousLocation, Location currentLocation) {    
    if (currentLocation != null && previousLocation != null) {
      Log.d(TAG,"time=" + (currentLocation.getTime() - previousLocation.getTime()) + "ms");
      if (currentLocation.getTime() > previousLocation.getTime()) {
        Log.d(TAG,"makeAdjustments: previousLocation="+previousLocation);
        Log.d(TAG,"makeAdjustments: location="+currentLocation);
        adjustVertical(currentLocation.getAltitude()-previousLocation.getAltitude());
        adjustMaxMin(currentLocation.getAltitude());

        updateLocationStartStop(currentLocation);
      }
    }    
  }
  
  /**
   * A positive change is added to the uphill total, any other to the downhill total as its absolute value.
   */
  public void adjustVertical (double amount) {
    if (amount > 0) {
      vertDistanceUp += amount;
    } else {
      vertDistanceDown += Math.abs(amount);
    }
    
  }
  
  /**
   * The two checks are independent, so extremes only ever widen and never shrink.
   */
  public void adjustMaxMin (double altitude) {
    if (altitude > maxAltitude) {
      maxAltitude = altitude;
    }
    if (altitude < minAltitude) {
      minAltitude = altitude;
    }

  }
  
  /**
   * Unlike adjustMaxMin, a rise only tests the maximum and a fall only tests the minimum, and
   * there is no time-order check before the totals change.
   */
  public void updateLocationAltitude (Location previousLocation, Location currentLocation) {    
    if (currentLocation.getAltitude() > previousLocation.getAltitude()) {
      vertDistanceUp += Math.abs(currentLocation.getAltitude()-previousLocation.getAltitude());
      maxAltitude = Math.max(maxAltitude, currentLocation.getAltitude());

    } else {
      vertDistanceDown += Math.abs(currentLocation.getAltitude()-previousLocation.getAltitude());
      minAltitude = Math.min(minAltitude, currentLocation.getAltitude());
    }
    
    updateLocationStartStop(currentLocation);    
}  
  
  private void updateLocationStartStop(Location currentLocation){
    // Only a strictly later fix moves the end; duration is kept in milliseconds from
    // startDateTime, so startDateTime must be set.
    if (currentLocation.getTime() > endDateTime.getTime()) {
        endDateTime = new Date(currentLocation.getTime());
        endAltitude = currentLocation.getAltitude();
        duration = endDateTime.getTime() - startDateTime.getTime();
      }      
    }
  
  long id;
  Date startDateTime;
  Date endDateTime;
  /**
   * Milliseconds between start and end, as set by updateLocationStartStop and addTrackSegment.
   */
  long duration;
  /**
   * Filled from Location.getSpeed, which Android reports in metres per second.
   */
  double topSpeedUp;
  double topSpeedDown;
  double distanceUp;
  double distanceDown;
  /**
   * Sums of altitude changes between fixes, always non-negative because falls are added as
   * absolute values.
   */
  double vertDistanceUp;
  double vertDistanceDown;
  double startAltitude;
  double endAltitude;
  double maxAltitude;
  double minAltitude;
  double topSpeed;

  public double getTopSpeed() {
    return topSpeed;
  }

  public void setTopSpeed(double topSpeed) {
    this.topSpeed = topSpeed;
  }

  /**
   * @return the avgMovingSpeed
   */
  public double getAvgMovingSpeed() {
    return avgMovingSpeed;
  }

  /**
   * @param avgMovingSpeed the avgMovingSpeed to set
   */
  public void setAvgMovingSpeed(double avgMovingSpeed) {
    this.avgMovingSpeed = avgMovingSpeed;
  }

double avgMovingSpeed;

  public long getId() {
    return id;
  }
  public void setId(long id) {
    this.id = id;
  }
  public Date getStartDateTime() {
    return startDateTime;
  }
  
  /**
   * Formats date and time separately with the platform's locale-aware DateUtils and joins them
   * with " - ".
   */
  public String getStartDateTimeAsString(Context context) {
    return (DateUtils.formatDateTime(context, startDateTime.getTime(), 
        DateUtils.FORMAT_SHOW_DATE) + " - " + 
        DateUtils.formatDateTime(context, startDateTime.getTime(), 
            DateUtils.FORMAT_SHOW_TIME ));    
  }
  public String getStartDateTimeAsShortString(Context context) {
    return (shortSdf.format(startDateTime));    
  }

  public String getStartDateAsTitle(Context context) {
    return (shortDFT.format(startDateTime));    
  }

  public String getStartDateAsSimpleTitle(Context context) {
    return (simpleDFT.format(startDateTime));    
  }
  
  public String getStartDateAsShortString(Context context) {
    return (shortDF.format(startDateTime));    
  }

  public void setStartDateTime(Date startDateTime) {
    this.startDateTime = startDateTime;
  }
  public Date getEndDateTime() {
    return endDateTime;
  }
  public void setEndDateTime(Date endDateTime) {
    this.endDateTime = endDateTime;
  }
  public long getDuration() {
    return duration;
  }
  
  /**
   * Whole seconds split into hours, minutes and seconds: 3725000 ms is 3725 s, giving 01:02:05;
   * hours above 99 simply widen the first field.
   */
  public String getDurationAsString() {
    long rduration = duration / 1000;
    return String.format("%02d:%02d:%02d", rduration / 3600, (rduration % 3600) / 60, (rduration % 60));
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }
  public double getStartAltitude() {
    return startAltitude;
  }
  public void setStartAltitude(double startAltitude) {
    this.startAltitude = startAltitude;
  }
  public double getEndAltitude() {
    return endAltitude;
  }
  public void setEndAltitude(double endAltitude) {
    this.endAltitude = endAltitude;
  }
  public double getMaxAltitude() {
    return maxAltitude;
  }
  public void setMaxAltitude(double maxAltitude) {
    this.maxAltitude = maxAltitude;
  }
  public double getMinAltitude() {
    return minAltitude;
  }
  public void setMinAltitude(double minAltitude) {
    this.minAltitude = minAltitude;
  }
  public double getTopSpeedUp() {
    return topSpeedUp;
  }
  public double getTopSpeedUp(boolean isMetric) {
    return ConversionFactors.kph_or_mph(isMetric,topSpeedUp);
  }

  public void setTopSpeedUp(double topSpeedUp) {
    this.topSpeedUp = topSpeedUp;
  }
  public double getTopSpeedDown() {
    return topSpeedDown;
  }
  public double getTopSpeedDown(boolean isMetric) {
    return ConversionFactors.kph_or_mph(isMetric,topSpeedDown);
  }

  public void setTopSpeedDown(double topSpeedDown) {
    this.topSpeedDown = topSpeedDown;
  }
  public double getDistanceUp() {
    return distanceUp;
  }
  
  public double getDistanceUp_KM_or_Miles(boolean isMetric) {
    return ConversionFactors.km_or_miles(isMetric, distanceUp);
  }

  public void setDistanceUp(double distanceUp) {
    this.distanceUp = distanceUp;
  }
  public double getDistanceDown() {
    return distanceDown;
  }
  /**
   * Uses only the given segments, not this object's own totals; up and down distances are summed
   * and rounded to the nearest whole number, and a null or empty list gives 0.
   */
  public double getDistanceByIOS(List<TrackSegmentEntity> trackSegments) {
    double distance = 0;
    if(trackSegments != null && trackSegments.size() > 0) {
      for (TrackSegmentEntity trackSegment : trackSegments) {
        distance += trackSegment.getDistanceDown();
        distance += trackSegment.getDistanceUp();
      }
    }
    Log.d("Distance", "Track Distance " + distance); 
    return Math.round(distance);
  } 
  /**
   * Each segment maximum is rounded before the comparison: maxima of 1234.6 and 1200.2 give 1235;
   * because the search starts at 0, segments whose maxima are all negative give 0.
   */
  public double getMaxAltitudeByIOS(List<TrackSegmentEntity> trackSegments) {
    double maxAltitude = 0;
    if(trackSegments != null && trackSegments.size() > 0) {
      for (TrackSegmentEntity trackSegment : trackSegments) {
        if(Math.round(trackSegment.getMaxAltitude()) >  maxAltitude){
          maxAltitude = Math.round(trackSegment.getMaxAltitude());
        }
      }
    }
    return Math.round(maxAltitude);
  }  
  
  public double getDistanceDown_KM_or_Miles(boolean isMetric) {
    return ConversionFactors.km_or_miles(isMetric, distanceDown);
  }

 public void setDistanceDown(double distanceDown) {
    this.distanceDown = distanceDown;
  }
  public double getVertDistanceUp() {
    return vertDistanceUp;
  }
  public double getVertDistanceUp_M_or_Feet(boolean isMetric) {
    return ConversionFactors.m_or_feet(isMetric, vertDistanceUp);
  }

  public void setVertDistanceUp(double vertDistanceUp) {
    this.vertDistanceUp = vertDistanceUp;
  }
  public double getVertDistanceDown() {
    return vertDistanceDown;
  }
  public double getVertDistanceDown_M_or_Feet(boolean isMetric) {
    return ConversionFactors.m_or_feet(isMetric, vertDistanceDown);
  }

  public void setVertDistanceDown(double vertDistanceDown) {
    this.vertDistanceDown = vertDistanceDown;
  }
  public double getAvgMovingSpeedUp() {
    return avgMovingSpeedUp;
  }
  public double getAvgMovingSpeedUp(boolean isMetric) {
    return ConversionFactors.kph_or_mph(isMetric,avgMovingSpeedUp);
  }

  public void setAvgMovingSpeedUp(double avgMovingSpeedUp) {
    this.avgMovingSpeedUp = avgMovingSpeedUp;
  }
  public double getAvgMovingSpeedDown() {
    return avgMovingSpeedDown;
  }
  public double getAvgMovingSpeedDown(boolean isMetric) {
    return ConversionFactors.kph_or_mph(isMetric,avgMovingSpeedDown);
  }
  /**
   * Every segment's value is added but only positive ones are counted, so segments with no
   * downhill speed do not drag the mean down: values 4, 0 and 8 give 12 / 2 = 6; no positive value
   * returns 0.
   */
  public double getAverageDescentSpeed(List<TrackSegmentEntity> trackSegments) {
    double avgMovingSpeedDown = 0;
    int count =0;
    if(trackSegments != null && trackSegments.size() > 0) {
      for (TrackSegmentEntity trackSegment : trackSegments) {
        avgMovingSpeedDown += trackSegment.getAvgMovingSpeedDown();
        if(trackSegment.getAvgMovingSpeedDown() > 0){
          count += 1;
        }
      }
    }
    if(count ==0){
      return 0;
    }
    return avgMovingSpeedDown/count;
  }
  public void setAvgMovingSpeedDown(double avgMovingSpeedDown) {
    this.avgMovingSpeedDown = avgMovingSpeedDown;
  }
  
  public int getNumPointsUp() {
    return numPointsUp;
  }

  public void setNumPointsUp(int numPointsUp) {
    this.numPointsUp = numPointsUp;
  }
  public int getNumPointsDown() {
    return numPointsDown;
  }

  public void setNumPointsDown(int numPointsDown) {
    this.numPointsDown = numPointsDown;
  }

  // sync status fields
  
  public long getSyncId() {
    return syncId;
  }

  public void setSyncId(long syncId) {
    this.syncId = syncId;
  }

  public DaysSynchronizedService.SyncState getSyncStatus() {
    return syncStatus;
  }

  public void setSyncStatus(DaysSynchronizedService.SyncState syncStatus) {
    this.syncStatus = syncStatus;
  }

  public Date getSyncDate() {
    return syncDate;
  }

  public void setSyncDate(Date syncDate) {
    this.syncDate = syncDate;
  }
  
  public String getOriginalDeviceId() {
		return originalDeviceId;
	}

	public void setOriginalDeviceId(String originalDeviceId) {
		this.originalDeviceId = originalDeviceId;
	}  

	public String getInstanceIdentifier() {
		return instanceIdentifier;
	}

	public void setInstanceIdentifier(String instanceIdentifier) {
		this.instanceIdentifier = instanceIdentifier;
	}

  /**
   * Together with the point counts, these averages are kept consistent by updateLocationSpeed and
   * addTrackSegment, which both need the count that matches each average.
   */
  double avgMovingSpeedUp;
  double avgMovingSpeedDown;
	/**
	 * Number of fixes averaged on each side; they act as the weights when averages are merged.
	 */
	int numPointsUp;
  int numPointsDown;
  long syncId;
  /**
   * Set to NotSynced by initialize; the full constructor takes it as given.
   */
  DaysSynchronizedService.SyncState syncStatus;
  Date syncDate;
  String originalDeviceId;
  String instanceIdentifier;

}
