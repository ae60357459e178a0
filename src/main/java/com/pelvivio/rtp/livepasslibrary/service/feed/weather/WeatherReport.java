/*
 * Ordered collection of per-mountain weather, filled by addMountain and emptied by reset;
 * getMountains exposes a read-only view.
 */
package com.pelvivio.rtp.livepasslibrary.service.feed.weather;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class WeatherReport {
    private List<MountainWeather> mMountains;

    public WeatherReport() {
        mMountains = new LinkedList<MountainWeather>();
    }

    public void addMountain(MountainWeather mountain) {
        mMountains.add(mountain);
    }

    /**
     * Searches the list in order, ignoring case, and returns the first mountain whose name
     * matches, or null when none does.
     */
    public MountainWeather getMountain(String resort) {
        for(MountainWeather m : mMountains) {
            if(m.getName().equalsIgnoreCase(resort))
                return m;
        }
        return null;
    }

    public List<MountainWeather> getMountains() {
        return Collections.unmodifiableList(mMountains);
    }

    public void reset() {
        mMountains.clear();
    }
}
