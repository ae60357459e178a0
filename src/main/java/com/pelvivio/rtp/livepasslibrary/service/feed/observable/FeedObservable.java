/*
 * Holds the latest open lift count, open run count and mountain weather, and pushes each change to
 * java.util.Observable observers as a FeedResult whose clazz key names the value. The counts
 * notify only when the new value differs; weather notifies on every set.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.observable;

import android.util.Log;

import com.pelvivio.rtp.livepasslibrary.service.feed.weather.MountainWeather;

import java.util.Observable;

public class FeedObservable extends Observable {

    private static final String TAG = FeedObservable.class.getSimpleName();
    private int openLiftCount;
    private int openRunCount;
    private MountainWeather weather;

    public int getOpenLiftCount() {
        return openLiftCount;
    }

    public void setOpenLiftCount(int count) {
        if (openLiftCount != count) {

            setChanged();
            FeedResult results = new FeedResult();
            results.clazz = "openliftcount";
            results.value = count;
            // Observers are called synchronously here, before openLiftCount is assigned, so an
            // observer calling getOpenLiftCount still sees the old value; the new one is in
            // results.value.
            notifyObservers(results);
        }
        openLiftCount = count;
    }

    public int getOpenRunCount() {
        return openRunCount;
    }

    public void setOpenRunCount(int openRunCount) {
        if (this.openRunCount != openRunCount) {
            setChanged();
            FeedResult results = new FeedResult();
            results.clazz = "openruncount";
            results.value = openRunCount;
            notifyObservers(results);
        }
        this.openRunCount = openRunCount;
    }

    public MountainWeather getWeather() {
        return weather;
    }

    public void setWeather(MountainWeather weather) {
        Log.d(TAG, "Observer updated: " + weather);
        setChanged();
        FeedResult results = new FeedResult();
        results.clazz = "weather";
        results.value = weather;
        notifyObservers(results);
        // As with the counts, the field is assigned only after observers have run.
        this.weather = weather;
    }
}
