package com.dalnetix.pelmeno.shared.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dalnetix.pelmeno.android.MainApp;

/**
 * Asks a service of another installed app, reached through the ISharedSettings AIDL interface,
 * which plist type (environment) to use, and hands the answer to
 * MainApp.sharedMessageWasReceivedAsynchronously. The service is found by an intent whose action
 * is the interface name. When no such service is installed nothing happens, and MainApp keeps its
 * default environment.
 */
public class RemoteMessageServiceServiceConnection implements ServiceConnection {

	private static final String TAG = "RemoteMessageServiceServiceConnection";
	public static final String ACTION = ISharedSettings.class.getName();

	private final Context context;
	private boolean bound = false;

	public RemoteMessageServiceServiceConnection(Context context) {
		this.context = context;
	}

	/**
	 * Binds to the shared settings service if one is installed. Never throws: a missing service
	 * or a refused binding is only logged.
	 */
	public void safelyQueryMessage() {
		try {
			Intent intent = new Intent(ACTION);
			ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
			if (info == null || info.serviceInfo == null) {
				Log.d(TAG, "No shared settings service installed");
				return;
			}
			// Service intents must be explicit from Android 5 on.
			intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
			bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			Log.d(TAG, "bindService:" + bound);
		} catch (RuntimeException e) {
			Log.w(TAG, "Could not bind to the shared settings service", e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			String message = ISharedSettings.Stub.asInterface(service).getPlistType();
			Log.d(TAG, "onServiceConnected: plistType=" + message);
			if (message != null && context.getApplicationContext() instanceof MainApp) {
				((MainApp) context.getApplicationContext()).sharedMessageWasReceivedAsynchronously(message);
			}
		} catch (RemoteException e) {
			Log.w(TAG, "getPlistType failed", e);
		} finally {
			unbind();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.d(TAG, "onServiceDisconnected");
	}

	private void unbind() {
		if (bound) {
			bound = false;
			try {
				context.unbindService(this);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "unbindService", e);
			}
		}
	}
}
