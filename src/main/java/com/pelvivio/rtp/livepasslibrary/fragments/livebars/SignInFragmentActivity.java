/*
 * Hosts SignInFragment as a standalone screen with a custom action bar. onCreate inflates the
 * action bar layout, hides its left and right navigation containers, applies the theme background
 * and title, then places the fragment into content_frame after handing it this activity. The
 * fragment and its login task use the public constants: they show and dismiss the
 * DIALOG_LOADING_SIGN_IN dialog built in onCreateDialog, and set RESULT_CODE_LOGIN_SUCCESS before
 * finishing. When an analytics provider exists, logging brackets the activity with a start event
 * in onCreate and an end event in onStop.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.theme.ThemeManager;

public class SignInFragmentActivity extends SherlockFragmentActivity {
	
	/**
	 * Result set by the login task just before it finishes the activity after a successful
	 * sign-in.
	 */
	public static final int RESULT_CODE_LOGIN_SUCCESS = 101;
	
	/**
	 * Dialog id that the fragment and task pass to showDialog and dismissDialog; onCreateDialog
	 * builds the dialog the first time it is shown.
	 */
	public static final int DIALOG_LOADING_SIGN_IN = 1002;
	
	private static final String TAG = "SignInFragmentActivity";
	
	private SignInFragment mContent;
	/**
	 * Progress indicator found in the custom action bar; it is null when the layout lacks one,
	 * which setProgressIndeterminate allows for.
	 */
	protected ProgressBar mProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content_frame);
		
		// The custom view replaces the standard title, home and up parts;
		// SignInFragment.updateTitle repeats these settings on every resume.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
		View actionBar = inflator.inflate(R.layout.frame_action_bar, null);
		
		View navLeftView = actionBar.findViewById(R.id.navLeftContainer);
		if (navLeftView != null){
	    	   navLeftView.setVisibility(View.GONE);
    	}
        
		View navRightView = actionBar.findViewById(R.id.navRightContainer);
		if (navRightView != null){
			navRightView.setVisibility(View.GONE);
		}
		
		getSupportActionBar().setCustomView(actionBar);
		// The theme is applied after the custom view is set and only changes the action bar
		// background.
		updateTheme(actionBar);
		
		TextView titleView = (TextView)actionBar.findViewById(R.id.navigation_title);
    	titleView.setText("Sign In");

		if (mContent == null)
			mContent = new SignInFragment();

		// setParentActivity runs before the commit, because the fragment's resume and click
		// handlers use this activity's action bar and fragment manager.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content_frame, mContent.setParentActivity(this)).commit();
		
		this.mProgressBar = (ProgressBar)actionBar.findViewById(R.id.progress);
		
		if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
			MainApp.getUniqueInstance().getAnalyticsProvider().logActivityStart(this);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "Sign in, show page");
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStop(){
		// Logged before super.onStop, pairing with logActivityStart in onCreate.
		if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
			MainApp.getUniqueInstance().getAnalyticsProvider().logActivityEnd(this);
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d(TAG, "Sign in, destroy");
	}
	
	protected void updateTheme(View v) {
		// The stock navigation bar image is set first and stays unless a non-default theme exists
		// and supplies a bitmap.
		BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.navigation_bar);
		getSupportActionBar().setBackgroundDrawable(bg);
		
		if(ThemeManager.defaultManager().isCurrentThemeExists() && !ThemeManager.defaultManager().getCurrentThemeName().equals("default")){
			Bitmap backgroundBitmap=ThemeManager.defaultManager().getNavigationBackground();
			if(backgroundBitmap!=null) {
			    Drawable drawable=new BitmapDrawable(getApplicationContext().getResources(),backgroundBitmap);
			    if(drawable!=null) {
			        getSupportActionBar().setBackgroundDrawable(drawable);
			    }
			}
		}
	}  
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_LOADING_SIGN_IN:
            // Full-screen translucent dialog showing the loading layout. It can be cancelled, but
            // the cancel listener is empty, so cancelling only hides it while the sign-in task
            // keeps running.
            dialog = new Dialog(this, android.R.style.Theme_Translucent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loading);

            TextView text = (TextView) dialog.findViewById(R.id.progressText);
            text.setText("Sign In...");
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                }
            });
            break;    
        default:
            // Any other id yields a null dialog.
            dialog = null;
        }
        return dialog;
    }
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home pops one entry, such as a register or forgot-password screen pushed by the
			// fragment. With an empty back stack it does nothing, yet the event is still reported
			// as handled.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			}
			
			result = true;
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
			break;
		}

		return result;
	}
	
	/* shows or hides the action bar progress indicator */
	public void setProgressIndeterminate(boolean show){
		Log.d(TAG,"---------->"+this.mProgressBar+", show? "+show);
		// Does nothing when the action bar layout has no progress view. Otherwise the bar is shown
		// while indeterminate and hidden when turned off.
		if(this.mProgressBar!=null){
			this.mProgressBar.setIndeterminate(show);
			if(show){
				this.mProgressBar.setVisibility(View.VISIBLE);
			}
			else{
				this.mProgressBar.setVisibility(View.GONE);
			}
		}
	}
	
}
