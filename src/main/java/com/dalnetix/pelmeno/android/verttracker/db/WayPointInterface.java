package com.dalnetix.pelmeno.android.verttracker.db;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields shared by the way point tables (WayPointEntity, RawWayPointEntity): one GPS fix with its
 * row id. Speeds are in m/s, altitude and accuracy in metres, course in degrees.
 */
public class WayPointInterface implements Serializable {
  private static final long serialVersionUID = -2885193462706361452L;

  protected long id = -1;
  protected double altitude;
  protected double longitude;
  protected double latitude;
  protected double speed;
  protected double course;
  protected Date timestamp;
  protected double accuracy;

  public WayPointInterface() {
  }

  public WayPointInterface(long id, double altitude, double longitude, double latitude,
      double speed, double course, Date timestamp, double accuracy) {
    this.id = id;
    this.altitude = altitude;
    this.longitude = longitude;
    this.latitude = latitude;
    this.speed = speed;
    this.course = course;
    this.timestamp = timestamp;
    this.accuracy = accuracy;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "{id=" + id + ", altitude=" + altitude + ", longitude=" + longitude
        + ", latitude=" + latitude + ", speed=" + speed + ", course=" + course + ", timestamp=" + timestamp
        + ", accuracy=" + accuracy + "}";
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public double getAltitude() {
    return altitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getSpeed() {
    return speed;
  }

  public double getCourse() {
    return course;
  }

  public Date getTimestamp() {
    return timestamp;
  }

  public double getAccuracy() {
    return accuracy;
  }
}
