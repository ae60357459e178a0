package com.dalnetix.pelmeno.android.host;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part: LocalActivityManager launches its activities through ActivityThread.startActivityNow,
 * which Robolectric's ActivityThread can't run, so here each embedded activity (a TabHost's Intent
 * tab) is run by Robolectric's own controller, with the manager's activity as its parent, and its
 * window is handed to the caller, as on a device.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager real;

	private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	private boolean resumed;

	@Implementation
	public Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = activities.get(id);
		if (controller == null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				controller = Robolectric.buildActivity(clazz, intent).create().start().postCreate(null);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			activities.put(id, controller);
		}
		ActivityController<? extends Activity> current = currentId == null ? null : activities.get(currentId);
		if (current != null && current != controller && resumed) {
			current.pause();
		}
		currentId = id;
		if (resumed) {
			controller.resume();
		}
		return controller.get().getWindow();
	}

	@Implementation
	public Window destroyActivity(String id, boolean finish) {
		ActivityController<? extends Activity> controller = activities.remove(id);
		if (controller == null) {
			return null;
		}
		if (id.equals(currentId)) {
			currentId = null;
		}
		controller.pause().stop().destroy();
		return controller.get().getWindow();
	}

	@Implementation
	public Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = activities.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	public Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	public String getCurrentId() {
		return currentId;
	}

	@Implementation
	public void dispatchCreate(Bundle state) {
	}

	@Implementation
	public void dispatchResume() {
		resumed = true;
		if (getCurrentActivity() != null) {
			activities.get(currentId).resume();
		}
	}

	@Implementation
	public void dispatchPause(boolean finishing) {
		if (resumed && getCurrentActivity() != null) {
			activities.get(currentId).pause();
		}
		resumed = false;
	}

	@Implementation
	public void dispatchStop() {
	}

	@Implementation
	public void dispatchDestroy(boolean finishing) {
		for (String id : new java.util.ArrayList<String>(activities.keySet())) {
			destroyActivity(id, finishing);
		}
	}
}
