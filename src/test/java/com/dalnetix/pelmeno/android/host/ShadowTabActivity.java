package com.dalnetix.pelmeno.android.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

import android.app.TabActivity;

/**
 * Host part: Robolectric's own TabActivity shadow hands out a new TabHost of its own instead of the
 * one in the activity's layout, so here TabActivity runs the platform's own code, as on a device.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
