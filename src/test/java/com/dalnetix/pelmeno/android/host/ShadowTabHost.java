package com.dalnetix.pelmeno.android.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Host part: Robolectric's own TabHost shadow adds each tab's indicator to the host itself and
 * never shows a tab's content, so here TabHost and its TabSpec run the platform's own code, as on
 * a device.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	/** TabSpec runs the platform's own code too. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
