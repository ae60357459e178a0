/*
 * Settings tab that shows whether a Facebook session is active and lets the user connect or
 * disconnect with one button. The tab observes the shared FacebookController, and each
 * notification refreshes the button label on the UI thread. A click either logs out through an
 * asynchronous runner, whose callbacks notify the controller's observers, or starts authorization
 * with the listed permissions. Sign-in results and errors are shown as short toasts.
 */
package com.dalnetix.pelmeno.android.social;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalnetix.pelmeno.android.SettingsTabBase;
import com.dalnetix.pelmeno.android.facebook.FacebookController;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Observable;
import java.util.Observer;

public class SocialTab extends SettingsTabBase implements Observer{
	
	/**
	 * Permissions requested when the user signs in to Facebook.
	 */
	public static final String[] FB_PERMISSIONS = new String[]{
		"user_photos",
		"publish_stream",
		"offline_access",
		"read_stream"
		};
	
	Button twitterButton;
	Button fbButton;
	private final int FB_AUTHORIZE_ACTIVITY_CODE = -1;
	public static final int SOCIAL_ACTIVITY_LOGIN = 3;
	
	/**
	 * Notifications may come from the logout runner's background thread, so the label refresh is
	 * posted to the activity's UI thread. This requires the view's context to be an Activity.
	 */
	@Override 
	public void update(Observable observable, Object data) {
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				setTwitterConnectStatus();
				setFaceBookConnectStatus();
			}
		});
	}

	public SocialTab(Context context) {
		super(context);
		loadLayout(getContext(), R.layout.ft_socialtab);
		this.twitterButton = (Button) this.findViewById(R.id.settingsTwitterButton);
		
		
		this.fbButton = (Button) this.findViewById(R.id.settingsFbButton);
		this.fbButton.setOnClickListener(this.onFacebookButtonClick);
		this.setFaceBookConnectStatus();

		FacebookController.getInstance().addObserver(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering again on attach restores the observer removed on detach, so a reattached tab
		// keeps getting updates. The label is refreshed because the session may have changed while
		// detached.
		FacebookController.getInstance().addObserver(this);
		setFaceBookConnectStatus();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering stops the singleton controller from holding this view and calling update
		// on it after it leaves the window.
		FacebookController.getInstance().deleteObserver(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Runs from logout error callbacks off the UI thread. Observers are still notified so the
	 * label shows the current session, and the toast is posted to the UI thread.
	 */
	private void reportLogoutError(final Throwable e) {
		Log.d("RTP", "facebook logout error");
		FacebookController.getInstance().doNotification();
		((Activity) getContext()).runOnUiThread(new Runnable() {
			public void run() {
				displayUserMessage(e.toString());
			}
		});
	}

	public void setTwitterConnectStatus() {
	}
	
	public void setFaceBookConnectStatus() {
		// Sets only the label text: disconnect when the session is valid, connect otherwise. The
		// same check decides what a click does.
		if (FacebookController.getInstance().facebook.isSessionValid()) {
			Log.d("RTP", "facebook valid session");
					
			((TextView) this.findViewById(R.id.settingsFbText)).setText(this.getContext().getText(R.string.facebook_disconnect));
		} else {
			((TextView) this.findViewById(R.id.settingsFbText)).setText(this.getContext().getText(R.string.facebook_connect));
		}
	}
	
	// Logs out of a valid Facebook session, otherwise starts the sign-in
	private View.OnClickListener onFacebookButtonClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (FacebookController.getInstance().facebook.isSessionValid()) {
				Log.d("RTP", "facebook valid session");
				final AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(FacebookController.getInstance().facebook);
				// Logout runs asynchronously. Completion and errors both notify observers and refresh the
				// label; errors are also shown to the user.
				asyncRunner.logout(getContext(), new AsyncFacebookRunner.RequestListener() {
					@Override
					public void onFileNotFoundException(FileNotFoundException e, Object state) { reportLogoutError(e); }
					@Override
					public void onFacebookError(FacebookError e, Object state) { reportLogoutError(e); }
					@Override
					public void onIOException(IOException e, Object state) { reportLogoutError(e); }
					@Override
					public void onMalformedURLException(MalformedURLException e, Object state) { reportLogoutError(e); }
					@Override
					public void onComplete(String response, Object state) {
						FacebookController.getInstance().doNotification();
					}
				});
			} else {
				Log.d("RTP", "facebook invalid session");
				// Authorization needs an Activity, taken from the clicked view's context.
				FacebookController.getInstance().facebook.authorize((Activity) v.getContext(), FB_PERMISSIONS, FB_AUTHORIZE_ACTIVITY_CODE, new Facebook.DialogListener(){
	
					@Override
					public void onCancel() {
						// A cancelled sign-in leaves the label unchanged and shows nothing.
						Log.d("RTP", "facebook signin onCancel");
					}
	
					@Override
					public void onComplete(Bundle values) {
						Log.d("RTP", "facebook signin onComplete");
						// Refreshes this tab's label directly. Unlike logout, this path does not
						// call doNotification.
						setFaceBookConnectStatus();
						displayUserMessage(getContext().getString(R.string.social_signed_in));
					}
	
					@Override
					public void onError(DialogError e) {
						Log.d("RTP", "facebook signin DialogError");
						displayUserMessage(e.toString());
					}
	
					@Override
					public void onFacebookError(FacebookError e) {
						Log.d("RTP", "facebook signin FacebookError");
						displayUserMessage(e.toString());
					}
					
				});
			}
		}
	};
	
	/**
	 * Shows msg as a short toast. Callers off the UI thread post it first, as reportLogoutError
	 * does.
	 */
	private void displayUserMessage(String msg){
		final Context context = getContext();
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(context, msg, duration);
		toast.show();
	}

}
