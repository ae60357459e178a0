/*
 * Shows the sign-in screen inside SignInFragmentActivity and signs the user in off the main
 * thread. onActivityCreated fills in the company name and wires the buttons. onResume sets up the
 * action bar, starts an automatic sign-in when the shared cache holds a stored username and
 * userword, pre-fills the last username and logs a modal view event. Every sign-in runs through
 * AuthenticateLoginTask, which calls the cache's authentication service in the background. Back on
 * the main thread it either saves the user, reports analytics and finishes the activity with a
 * success result, or shows an error alert. setParentActivity must be called before the fragment
 * resumes, since the action bar and fragment transaction code read the parent.
 */
package com.pelvivio.rtp.livepasslibrary.fragments.livebars;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.pelvivio.rtp.android.analytics.IAnalyticsView;
import com.pelvivio.rtp.livepasslibrary.R;
import com.pelvivio.rtp.livepasslibrary.application.MainApp;
import com.pelvivio.rtp.livepasslibrary.fragments.PelmeNoBaseFragment;
import com.pelvivio.rtp.livepasslibrary.settings.PelmeNoCache;
import com.dalnetix.pelmeno.android.LoginInfoActivity;
import com.dalnetix.pelmeno.android.custom.EditTextWithClear;
import com.dalnetix.pelmeno.android.twitter.TwitterController;
import com.dalnetix.pelmeno.user.AuthenticationException;
import com.dalnetix.pelmeno.user.Login;
import com.dalnetix.pelmeno.user.User;
import com.dalnetix.pelmeno.user.UserPelmeNo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignInFragment extends PelmeNoBaseFragment implements IAnalyticsView {
	private static final String TAG = "SignInFragment";
	/**
	 * Request code passed when the info button starts the login info screen for a result.
	 */
	private static final int REQUEST_CODE=10;
	/**
	 * Owning activity, which supplies the action bar and the fragment manager. It stays null until
	 * setParentActivity is called, and every action bar update and register-screen transaction
	 * dereferences it.
	 */
	private SignInFragmentActivity parentActivity;
	
	// user interface variables
	private Button createAccountButton;
	private Button forgetPasswordButton;
	private Button signInButton;
	private ImageButton infoButton;
	
	private EditTextWithClear usernameTextField;
	private EditTextWithClear passwordTextField;
	/**
	 * Title shown in the action bar, returned as the analytics view title and put into the modal
	 * view event in onResume.
	 */
	private String title = "Sign In";
	
	/**
	 * Returns this so the call can be chained, as the activity does inside its fragment
	 * transaction.
	 */
	public SignInFragment setParentActivity(SignInFragmentActivity activity) {
        this.parentActivity = activity;
        return this;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sign_in_page, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each level of the settings chain is checked, so the company name field keeps its layout
        // text when the settings, their content or the name is missing.
        if(PelmeNoCache.sharedCache().getAppSettings() != null && 
        		PelmeNoCache.sharedCache().getAppSettings().getContent() != null &&
        		PelmeNoCache.sharedCache().getAppSettings().getContent().getCompanyName()!= null){
	        TextView customerName = (TextView)getView().findViewById(R.id.customerNameField);
	        customerName.setText(PelmeNoCache.sharedCache().getAppSettings().getContent().getCompanyName());
	    }
        
        // The views exist only after onCreateView has returned, so fields and listeners are bound
        // here rather than at construction.
        assignVariables();
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		updateTitle();
		// A username and userword left in the cache trigger an automatic sign-in on every resume.
		// A successful sign-in clears both, so the retry stops once it works.
		String username = PelmeNoCache.sharedCache().getUsername();
        String userword = PelmeNoCache.sharedCache().getUserword();
        Log.d(TAG, "After Register successful, auto login by: " + username);
        if(username != null && userword != null){
	    	  // The loading dialog is shown before the connectivity check, so the offline branch
	    	  // has to dismiss it before showing its alert.
	    	  getActivity().showDialog(SignInFragmentActivity.DIALOG_LOADING_SIGN_IN);
	    	  UserPelmeNo user = new UserPelmeNo();
	    	  user.setUserName(username);
	    	  user.setPassword(userword);
	
	    	  if(TwitterController.sharedApp().isConnectingToInternet() == false){
	
	    		  getActivity().dismissDialog(SignInFragmentActivity.DIALOG_LOADING_SIGN_IN);
	    		  alert("Sign In Error", "Error connecting to the resort service, please try again");
	    		  return;
	    	  }
	    	  // A new task is created for each attempt, because an AsyncTask instance can be
	    	  // executed only once.
	    	  AuthenticateLoginTask task = new AuthenticateLoginTask(this);
	    	  task.execute(user);
       }
        
        // The last username is filled in after any automatic sign-in has started. An empty string
        // is treated like null and leaves the field unchanged.
        String LatestUsername = PelmeNoCache.sharedCache().getAppSettings().getLatestUsername();
        
        if ((LatestUsername != null) && (LatestUsername.equals("") == false)){
        	usernameTextField.setText(LatestUsername);
        }
        
        // Puts a Cancel button on the right side of the action bar; it closes the whole activity.
        updateRightButton();
        
        // Analytics is optional. Every logging call here and in the task is skipped when the
        // application has no provider.
        if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
	        Map<String, String> params = new HashMap<String, String>();
		       params.put("livebar ID", "signin");
		       params.put("title", title);
		       MainApp.getUniqueInstance().getAnalyticsProvider().logModalViewEvent(this, params);
		    }
	}
	/**
	 * Looks up the buttons and text fields in the inflated layout and attaches their click
	 * handlers. Forgot-password and create-account swap in a RegisterAccountFragment, and sign-in
	 * starts the login task.
	 */
	private void assignVariables() {
		this.infoButton = (ImageButton)getView().findViewById(R.id.buttonInfo);
    	
    	this.createAccountButton = (Button)getView().findViewById(R.id.createAccountButton);
    	this.signInButton = (Button)getView().findViewById(R.id.signInButton);
    	this.forgetPasswordButton = (Button)getView().findViewById(R.id.forgetPasswordButton);
    	this.usernameTextField = (EditTextWithClear)getView().findViewById(R.id.loginusername);
    	this.passwordTextField = (EditTextWithClear)getView().findViewById(R.id.loginpassword);

        
        this.infoButton.setOnClickListener(new View.OnClickListener() {
 		   public void onClick(View v) {
 			  Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
 			  startActivityForResult(intent,REQUEST_CODE);
 		   }

 	   });
        
        this.forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
			  // Both register flows use RegisterAccountFragment and differ only in the
			  // ForgetPasswordFlow flag and the title passed as arguments. Adding the transaction
			  // to the back stack lets back or home navigation return to this screen.
			  RegisterAccountFragment registerFragment = new RegisterAccountFragment(parentActivity.getSupportActionBar());
			  Bundle data = new Bundle();
		      data.putBoolean("ForgetPasswordFlow", true);
		      Log.d(TAG, "Compare parentActionBar="+(parentActivity.getSupportActionBar()));
		      data.putString("title", "Forgot Password");
		      registerFragment.setArguments(data);
			  FragmentManager fm = parentActivity.getSupportFragmentManager();
		      fm.beginTransaction().replace(R.id.content_frame, registerFragment, "").addToBackStack("Forgot Password")
              .commit();
			  
		   }

	   });
        this.createAccountButton.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
				  RegisterAccountFragment registerFragment = new RegisterAccountFragment(parentActivity.getSupportActionBar());
			      Bundle data = new Bundle();
			      Log.d(TAG, "Compare parentActionBar="+(parentActivity.getSupportActionBar()));
			      data.putString("title", "Create Account");
			      registerFragment.setArguments(data);
				  FragmentManager fm = parentActivity.getSupportFragmentManager();
			      fm.beginTransaction().replace(R.id.content_frame, registerFragment, "").addToBackStack("Create Account")
	                 .commit();
		   }

	   });
      
       // A sign-in from the form starts only when both fields are non-empty. Otherwise the tap
       // does nothing and shows no message.
       this.signInButton.setOnClickListener(new View.OnClickListener( ) {
		   public void onClick(View v) {
			   String username = usernameTextField.getText().toString();
			   String password = passwordTextField.getText().toString();
			   
			   if (username == null)
				   username = "";
			   if (password == null)
				   password = "";
			   
			   if (!username.equals("") && !password.equals("")){
	    		   getActivity().showDialog(SignInFragmentActivity.DIALOG_LOADING_SIGN_IN);
	    		   UserPelmeNo user = new UserPelmeNo();
	    		   user.setUserName(username);
		    	   user.setPassword(password);
		    	   
		    	   // Unlike the automatic path in onResume, no connectivity check is made before
		    	   // this task starts.
		    	   AuthenticateLoginTask task = new AuthenticateLoginTask(SignInFragment.this);
		    	   task.execute(user);
			   }
			}
	   });
       
	}
	
	/**
	 * Sets up the parent's custom action bar for this screen. It hides the standard title, home
	 * and up parts, sets the title text when the title view exists, and ends with both the left
	 * and right navigation containers hidden.
	 */
	private void updateTitle() {
		View actionBar = parentActivity.getSupportActionBar().getCustomView();
		
		parentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		parentActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
		parentActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		parentActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		actionBar.findViewById(R.id.navLeftContainer).setVisibility(View.VISIBLE);
				
	    TextView titleView = (TextView)actionBar.findViewById(R.id.navigation_title);
	    Log.d(TAG, "Transition finding titleView by getSupportActionBar");
	    
	    if (titleView != null && title != null){
	    	Log.d(TAG, "Transition finded the titleView");
    		titleView.setVisibility(View.VISIBLE);
	    	titleView.setText(title);
	    }
	      
	    View navLeftView = actionBar.findViewById(R.id.navLeftContainer);
	        if (navLeftView != null){
	    	   navLeftView.setVisibility(View.GONE);
    	}
	        
	    View navRightView = actionBar.findViewById(R.id.navRightContainer);
	    if (navRightView != null){
	    	navRightView.setVisibility(View.GONE);
	    }
	}
	/**
	 * Non-cancelable alert with one button, so it can be closed only with OK.
	 */
	private void alert(String title, String msg){
		AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
		ad.setCancelable(false);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setButton("OK", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
           dialog.dismiss();
		}
      });
		ad.show();
	}
	
	/**
	 * Hides the right navigation container and turns the user button container into a Cancel
	 * button. Tapping Cancel finishes the activity without setting a success result.
	 */
	private void updateRightButton(){
		ActionBar actionBar = parentActivity.getSupportActionBar();
		View customActionView = actionBar.getCustomView();
		View userButtonView = customActionView.findViewById(R.id.navUserContainer);
		
		View trackButtonView = customActionView.findViewById(R.id.navRightContainer);
        		
		Button userButton = (Button) userButtonView.findViewById(R.id.right_userbutton_item);

	    if (trackButtonView != null){
	    	trackButtonView.setVisibility(View.GONE);
	    }

	    if (userButtonView != null){
	    	userButtonView.setVisibility(View.VISIBLE);
	    	userButton.setText("Cancel");
	    	userButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				   SignInFragment.this.getActivity().finish();

			   }

		   });
	    }
	}
	
	/**
	 * Static nested class, so it reaches the fragment only through the fragment field, which
	 * detach can clear. It takes the user carrying the credentials and returns the signed-in user,
	 * or null on failure with the exception kept in mError.
	 */
	static class AuthenticateLoginTask extends AsyncTask<User,Void,User> {
		private final static String TAG = "AuthenticateLoginTask";
		/**
		 * Written on the background thread and read in onPostExecute; it stays null when no
		 * exception was thrown.
		 */
		Throwable mError = null;
		SignInFragment fragment = null;
		
		public AuthenticateLoginTask (SignInFragment fragment){
			attach (fragment);
		}

		void attach (SignInFragment fragment){
			this.fragment = fragment;
		}

		/**
		 * Clearing the fragment makes onPostExecute return early, and the cancel request allows
		 * interrupting the running background work.
		 */
		void detach (){
			this.fragment = null;
			cancel (true);
		}
		@Override
		protected User doInBackground(User... params) {
			User user = null;
			Log.d(TAG, "UserAuthentication start");
			
			// With no fragment attached, no attempt is made and null is returned; onPostExecute
			// then ignores it because the fragment is null.
			if (this.fragment != null){
				User authUser = params[0];

				// The credentials go into the cache's current user slot before the service runs,
				// and the result is read back from the same slot afterwards.
				PelmeNoCache.sharedCache().setCurrentUser(authUser);
				// call authentication service.
				Login login = (Login)PelmeNoCache.sharedCache().getAuthenticateService();
				try {
					Log.d(TAG, "UserAuthentication execute");
					login.execute();
					// user stays null if execute throws, which sends onPostExecute to an error
					// branch.
					user = PelmeNoCache.sharedCache().getCurrentUser();
				} catch (Exception ex) {
					// error because of something bad.
					Log.e(TAG, "UserAuthentication", ex);
					mError = ex;
				}
			}
			return user;
		}
		
		@Override 
		protected void onPostExecute(User user){
			Log.d(TAG, "UserAuthentication finished, return user: " + user);
			// Returns before any UI work once the fragment is detached or no longer attached to an
			// activity.
			if (fragment == null || fragment.getActivity() == null){
				return;
			}
			if (null != user){
				Log.d(TAG, "UserAuthentication finished, return isAuthenticated: " + user.isAuthenticatedUser());
				user.save();
				
				Log.d(TAG, "UserAuthentication finished, saved user");
				PelmeNoCache.sharedCache().setCurrentUser(user);
				// Clearing the stored credentials stops onResume from starting another automatic
				// sign-in.
				PelmeNoCache.sharedCache().setUsername(null);
				PelmeNoCache.sharedCache().setUserword(null);
				
				User cuser = PelmeNoCache.sharedCache().getCurrentUser();
				Log.d(TAG, "RTPMOB-725, After sign in successful, isGuest? " + cuser.isGuest());
				if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
					MainApp.getUniqueInstance().getAnalyticsProvider().logUserID(user.getCustomerId().toString());
					Date birthdate = user.getBirthDate();
					if(birthdate != null){
						Calendar now = Calendar.getInstance();
						Calendar birth = Calendar.getInstance();
						birth.setTime(birthdate);
						// Only calendar years are compared. A birth year of Y and a current year
						// of Y+30 give 30, whether or not the birthday has passed this year.
						int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
						Log.d(TAG, "FlurryAnalyticsProvider user age = " + age + ", birth from " + birthdate);
						MainApp.getUniqueInstance().getAnalyticsProvider().logUserAge(age);
					}
					Log.d(TAG, "FlurryAnalyticsProvider user gender " + user.getGenderCode());
					// A gender code of 1 logs "m"; any other code, including an unset one, logs
					// "f".
					if(user.getGenderCode() == 1){
						MainApp.getUniqueInstance().getAnalyticsProvider().logUserGender("m");
					}else{
						MainApp.getUniqueInstance().getAnalyticsProvider().logUserGender("f");
					}
					MainApp.getUniqueInstance().getAnalyticsProvider().logCustomEvent("User Signed In");
				}
				// The caller sees RESULT_CODE_LOGIN_SUCCESS only on this path; the Cancel button
				// finishes without it.
				fragment.getActivity().setResult(SignInFragmentActivity.RESULT_CODE_LOGIN_SUCCESS);
				fragment.getActivity().finish();
			}else{
				// Only an AuthenticationException with no cause counts as wrong credentials. Any
				// other exception, or a null result with no exception, gets the connection error
				// message.
				if(mError instanceof AuthenticationException && mError.getCause() == null){
					Log.e(TAG, "InvalidUserException", mError);
					Log.d(TAG, "UserAuthentication finished, user login info error: " + this.mError);
					Toast.makeText(fragment.getActivity(), "Username or Password incorrect. Please try again.", Toast.LENGTH_SHORT);
					this.alert("Sign In Fail", "Username or Password incorrect. Please try again.");
					if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
						MainApp.getUniqueInstance().getAnalyticsProvider().logCustomEvent("User Signed In Failed");
					}
				}else{
					Log.d(TAG, "UserAuthentication finished, other error");
					Log.e(TAG, "LoginProcessException", this.mError);
					this.alert("Sign In Error", "Error connecting to the resort service, please try again");
					if(MainApp.getUniqueInstance().getAnalyticsProvider() != null){
						MainApp.getUniqueInstance().getAnalyticsProvider().logCustomEvent("User Signed In Failed");
					}
				}
			}
			// Both branches reach this line, so the loading dialog shown before the task started
			// is dismissed after success or failure alike.
			fragment.getActivity().dismissDialog(SignInFragmentActivity.DIALOG_LOADING_SIGN_IN);
			
		}

		@Override 
		protected void onCancelled(){
			
		}
		/**
		 * Builds the same alert as the fragment's own helper, but reaches the activity through the
		 * field that onPostExecute has already checked.
		 */
		private void alert(String title, String msg){
			AlertDialog ad = new AlertDialog.Builder(fragment.getActivity()).create();
			ad.setCancelable(false);
			ad.setTitle(title);
			ad.setMessage(msg);
			ad.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
			}
           });
			ad.show();
		}
	}

	/**
	 * Adds the title only when it is non-null; otherwise the map is returned empty.
	 */
	public Map<String, String> getAnalyticsAdditionalParameters() {
		Map<String, String> params = new HashMap<String, String>();
		
		if (getAnalyticsViewTitle() != null){
			params.put("title", getAnalyticsViewTitle());
		}
		
		return params;
	}

	public String getAnalyticsViewTitle() {
		return title;
	}

	/**
	 * The sign-in screen is reported as a standalone view, not as a tab, so no tab title is given.
	 */
	public boolean isAnalyticsTabView() {
		return false;
	}

	public String getAnalyticsTabTitle() {
		return null;
	}

	public String getAnalyticsViewControllerName() {
		// The controller name is the full class name, and the live bar id below is the simple
		// class name.
		return getClass().getName();
	}

	public String getAnalyticsViewLiveBarId() {
		return getClass().getSimpleName();
	}
}
