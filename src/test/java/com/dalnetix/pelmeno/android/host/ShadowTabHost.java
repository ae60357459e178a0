package com.dalnetix.pelmeno.android.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Host part: Robolectric's own TabHost shadow keeps tabs in a list and never shows a tab's
 * indicator or content, so the weather and report bars stayed empty. This shadow implements
 * nothing, so the device's TabHost code runs as it does on a phone.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	/** The same for a tab's spec: the device's TabSpec code runs. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
