package com.dalnetix.pelmeno.android.runtracker.util;

/**
 * State of a constant-velocity Kalman filter over GPS fixes, made by {@link Gps#alloc_filter_velocity2d(double)}
 * and driven only through {@link Gps}. Positions are kept in metres east/north of the first fix; the two
 * axes are independent under this model, so each has its own position, velocity and 2x2 covariance.
 */
public class KalmanFilter {

    /** Variance of a position measurement, in m². */
    final double measurementVariance;
    /** Variance of the unmodelled acceleration, in (m/s²)². */
    final double accelerationVariance;

    boolean started = false;
    /** The first fix (degrees), origin of the metric frame, and metres per degree on each axis. */
    double originLat, originLon;
    double metresPerDegreeLat, metresPerDegreeLon;

    /** Index 0 is north (latitude), 1 is east (longitude). */
    final double[] position = new double[2];
    final double[] velocity = new double[2];
    /** Covariance of (position, velocity) per axis: [[p00, p01], [p01, p11]]. */
    final double[] p00 = new double[2];
    final double[] p01 = new double[2];
    final double[] p11 = new double[2];

    KalmanFilter(double measurementVariance, double accelerationVariance) {
        this.measurementVariance = measurementVariance;
        this.accelerationVariance = accelerationVariance;
    }
}
