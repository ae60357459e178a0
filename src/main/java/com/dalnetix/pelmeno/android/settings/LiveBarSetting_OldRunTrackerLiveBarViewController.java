package com.dalnetix.pelmeno.android.settings;

/**
 * The settings of the first run tracker bar: those of the run tracker bar, no fields of its own.
 */
public class LiveBarSetting_OldRunTrackerLiveBarViewController extends LiveBarSetting_vertTrackViewController {

    private static final long serialVersionUID = 1L;
}
