package com.dalnetix.pelmeno.android.runtracker.util;

/**
 * Smooths a track of GPS fixes with a 2D constant-velocity Kalman filter (state: lat, lon, vlat, vlon).
 * Each update predicts the state forward by the time since the previous fix, then corrects it with the
 * new position; the filtered position is read back with get_lat_long.
 */
public class Gps {

    private static final double METRES_PER_DEGREE = 111320.0;
    /** A fix's standard deviation per unit of noise: noise 1.0 trusts a fix to about 10 m. */
    private static final double METRES_PER_NOISE_UNIT = 10.0;
    /** How freely the velocity may change between fixes (standard deviation, m/s²). */
    private static final double ACCELERATION_STD = 1.0;
    /** Prior uncertainty of the speed at the first fix (standard deviation, m/s). */
    private static final double INITIAL_SPEED_STD = 10.0;

    /**
     * @param noise measurement noise: the larger it is, the less single fixes are trusted and the
     * smoother the track (in units of about 10 m).
     */
    public static KalmanFilter alloc_filter_velocity2d(double noise) {
        double std = noise * METRES_PER_NOISE_UNIT;
        return new KalmanFilter(std * std, ACCELERATION_STD * ACCELERATION_STD);
    }

    /**
     * Feeds one fix taken secondsSincePrev after the previous one. The first fix only starts the
     * filter at that position at rest.
     */
    public static void update_velocity2d(KalmanFilter f, double lat, double lon, double secondsSincePrev) {
        if (!f.started) {
            f.started = true;
            f.originLat = lat;
            f.originLon = lon;
            f.metresPerDegreeLat = METRES_PER_DEGREE;
            f.metresPerDegreeLon = METRES_PER_DEGREE * Math.cos(Math.toRadians(lat));
            for (int i = 0; i < 2; i++) {
                f.position[i] = 0;
                f.velocity[i] = 0;
                f.p00[i] = f.measurementVariance;
                f.p01[i] = 0;
                f.p11[i] = INITIAL_SPEED_STD * INITIAL_SPEED_STD;
            }
            return;
        }
        double dt = Math.max(0, secondsSincePrev);
        step(f, 0, (lat - f.originLat) * f.metresPerDegreeLat, dt);
        step(f, 1, (lon - f.originLon) * f.metresPerDegreeLon, dt);
    }

    /** Writes the filtered position into out[0] (latitude) and out[1] (longitude). */
    public static void get_lat_long(KalmanFilter f, double[] out) {
        out[0] = f.originLat + f.position[0] / f.metresPerDegreeLat;
        out[1] = f.originLon + (f.metresPerDegreeLon != 0 ? f.position[1] / f.metresPerDegreeLon : 0);
    }

    /** Predict (x = F x, P = F P F' + Q) then update with the measured position z on axis i. */
    private static void step(KalmanFilter f, int i, double z, double dt) {
        double q = f.accelerationVariance, dt2 = dt * dt;
        f.position[i] += f.velocity[i] * dt;
        double p00 = f.p00[i] + 2 * dt * f.p01[i] + dt2 * f.p11[i] + q * dt2 * dt2 / 4;
        double p01 = f.p01[i] + dt * f.p11[i] + q * dt2 * dt / 2;
        double p11 = f.p11[i] + q * dt2;

        double s = p00 + f.measurementVariance;
        double k0 = p00 / s, k1 = p01 / s;
        double innovation = z - f.position[i];
        f.position[i] += k0 * innovation;
        f.velocity[i] += k1 * innovation;
        f.p00[i] = (1 - k0) * p00;
        f.p01[i] = (1 - k0) * p01;
        f.p11[i] = p11 - k1 * p01;
    }
}
