/*
 * Carries a single battery-saving flag, set at construction and read through isSaveBattery.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.settings;

public class BatteryEvent {

    private boolean saveBattery;

    public BatteryEvent(boolean saveBattery) {
        this.saveBattery = saveBattery;
    }

    public boolean isSaveBattery() {
        return saveBattery;
    }
}
