/*
 * Each tab id maps to one Robolectric ActivityController, and the class tracks which id is current
 * and whether the host has been resumed. startActivity builds a tab's activity on its first use
 * and switches tabs, pausing the old tab and resuming the new one only while the host is resumed.
 * The dispatch methods pass the host's lifecycle on to the current tab for resume and pause, and
 * to every tab for stop and destroy. destroyActivity and dispatchDestroy remove tabs and clear the
 * current id when its tab goes, so getCurrentActivity never looks up a missing id.
 */
package com.dalnetix.pelmeno.android.host;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Host part: a device's LocalActivityManager launches a tab's activity through the ActivityThread,
 * which under Robolectric has no system context and fails; here each embedded activity is built
 * and driven by Robolectric instead, with the host activity as its parent, and its window handed
 * to the TabHost as on a device. Its window is not added to the window manager: the TabHost shows
 * its decor view inside the tab content.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private Activity parent;
	/**
	 * A LinkedHashMap keeps tabs in the order they were first started, so dispatchStop and
	 * dispatchDestroy walk them in that order.
	 */
	private final Map<String, ActivityController<? extends Activity>> activities =
			new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	/**
	 * Set by dispatchResume and cleared by dispatchPause; startActivity resumes a tab only while
	 * it is true.
	 */
	private boolean resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = activities.get(id);
		if (controller == null) {
			Class<? extends Activity> clazz;
			try {
				// The intent must name an explicit component: getComponent() returning null would
				// throw here, and asSubclass throws ClassCastException for a class that is not an
				// Activity.
				clazz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			controller = Robolectric.buildActivity(clazz, intent).create();
			// mParent is set after create, so the host is the parent from onStart on but not yet
			// during onCreate.
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			// There is no saved state, in line with saveInstanceState returning null.
			controller.start().postCreate(null);
			activities.put(id, controller);
		}
		ActivityController<? extends Activity> previous = currentId == null ? null : activities.get(currentId);
		// Starting the id that is already current does not pause it. With tab "a" current and the
		// host resumed, startActivity("b") pauses a and then resumes b.
		if (resumed && previous != null && previous != controller) {
			previous.pause();
		}
		currentId = id;
		// While the host is paused, a new tab is only started; dispatchResume resumes it later.
		if (resumed) {
			controller.resume();
		}
		return controller.get().getWindow();
	}

	@Implementation
	protected Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> controller = activities.remove(id);
		if (controller == null) {
			return null;
		}
		if (id.equals(currentId)) {
			currentId = null;
		}
		// The full teardown runs in order whether or not the host is resumed.
		controller.pause().stop().destroy();
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// This relies on currentId always being a key of activities, which the code that removes
		// entries keeps true.
		return currentId == null ? null : activities.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = activities.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// No tab state is saved, so nothing is restored when the host is recreated.
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (currentId != null) {
			activities.get(currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		if (currentId != null) {
			activities.get(currentId).pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> controller : activities.values()) {
			controller.stop();
		}
	}

	@Implementation
	protected void removeAllActivities() {
		dispatchDestroy(true);
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Only destroy is called here; any pause and stop come from earlier dispatchPause and
		// dispatchStop calls. The resumed flag is left unchanged.
		for (ActivityController<? extends Activity> controller : activities.values()) {
			controller.destroy();
		}
		activities.clear();
		currentId = null;
	}
}
