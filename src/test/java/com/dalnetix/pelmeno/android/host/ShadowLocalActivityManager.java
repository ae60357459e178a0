package com.dalnetix.pelmeno.android.host;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

/**
 * Host part: a LocalActivityManager (a tab whose content is an activity) launches its activity
 * through the device's ActivityThread, which Robolectric lacks; here the activity is created and
 * resumed by Robolectric and its window handed to the tab, which shows its decor as on a device
 * (the window itself is never added to the window manager).
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private final Map<String, Activity> activities = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		Activity activity = activities.get(id);
		if (activity == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(clazz, intent).create().start().postCreate(null).resume().get();
			activities.put(id, activity);
		}
		return activity.getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return activities.get(id);
	}
}
