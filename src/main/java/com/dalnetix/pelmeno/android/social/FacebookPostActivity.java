/*
 * Lets the user add a comment to a passed-in text and post both to their Facebook feed. onCreate
 * shows the EXTRA_TEXT value read-only under an edit box. It then calls initialize, which switches
 * to a sign-in panel when the shared FacebookController session is not valid; a successful sign-in
 * switches back. onSendClick posts the comment and text through the Graph API on a background
 * thread, then finishes the activity or shows a toast.
 */
package com.dalnetix.pelmeno.android.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivio.rtp.livepasslibrary.R;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalnetix.pelmeno.android.facebook.FacebookController;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class FacebookPostActivity extends Activity {
	private final int FB_AUTHORIZE_ACTIVITY_CODE = -1;
	EditText editText;
	/**
	 * Holds the EXTRA_TEXT value, which is shown above the edit box and appended after the user's
	 * comment when posting.
	 */
	String postText;
	private static final String TAG = "FacebookPostActivity";

    /**
     * Intent extra keys. Only EXTRA_TEXT is read by this activity.
     */
    public static final String EXTRA_TEXT = "SocialPostActivity.EXTRA_TEXT";
    public static final String EXTRA_TITLE = "SocialPostActivity.EXTRA_TITLE";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ft_facebook_post);
		Intent intent = getIntent();
		postText = intent.getStringExtra(EXTRA_TEXT);
		
		TextView tv = (TextView)findViewById(R.id.textView1);
		tv.setText(postText);
		
		editText = (EditText)findViewById(R.id.editText1);

        // Facebook interactions
        initialize();
	}

	/**
	 * The two panels are mutually exclusive. true shows the not-authenticated panel and hides the
	 * authenticated one; false does the reverse.
	 */
	private void showAuthentication(boolean show) {
        View notAuthenticatedView = findViewById(R.id.not_authenticated);
        notAuthenticatedView.setVisibility(show ? View.VISIBLE: View.GONE);
        View authenticatedView = findViewById(R.id.authenticated);
        authenticatedView.setVisibility(!show ? View.VISIBLE: View.GONE);
    }
	
	/**
	 * When the session is already valid nothing is changed here, so both panels keep the
	 * visibility the layout gives them.
	 */
	private void initialize() {
        // Check for Facebook validity
		FacebookController controller = FacebookController.getInstance();
		Facebook facebook = controller.getFacebook();
		
		if (!facebook.isSessionValid()) {
		    showAuthentication(true);
        
            Button loginButton = (Button) findViewById(R.id.settingsFbButton);
            loginButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                        Log.d("RTP", "facebook invalid session");
                    FacebookController controller = FacebookController.getInstance();
                    Facebook facebook = controller.getFacebook();
                    // The clicked view's context is cast to Activity for authorize. The sign-in is
                    // started with SocialTab.FB_PERMISSIONS and its outcome is reported to the
                    // listener below.
                    facebook.authorize((Activity) view.getContext(),
                        SocialTab.FB_PERMISSIONS,
                        FB_AUTHORIZE_ACTIVITY_CODE,
                        new Facebook.DialogListener() {
                        
                            @Override
                            public void onCancel() {
                                Log.d("RTP", "facebook signin onCancel");
                            }
                        
                            @Override
                            public void onComplete(Bundle arg0) {
                                Log.d("RTP", "facebook signin onComplete");
                                displayUserMessage(getString(R.string.social_signed_in));
                                showAuthentication(false);
                            }
                        
                            @Override
                            public void onError(DialogError arg0) {
                                Log.d("RTP", "facebook signin DialogError");
                                displayUserMessage(arg0.toString());
                            }
                        
                            @Override
                            public void onFacebookError(FacebookError arg0) {
                                Log.d("RTP", "facebook signin FacebookError");
                                displayUserMessage(arg0.toString());
                            }
                        });
                }
		});
    }
	}
		
	
	public void onSendClick(View view){
        Log.d(TAG, "onSendClick pressed");
		sendTo();
	}

	private void sendTo() {
	    Log.d(TAG, "sendTo()");
		// The message is the comment, a blank line, then the original text. For example, "Great"
		// and "Game tonight" give "Great\n\nGame tonight".
		String comments = editText.getText().toString();
		
		// Post a status update to the user's feed via the Graph API.
		final Bundle params = new Bundle();
		params.putString("message", comments + "\n\n" + postText);

		// The request runs off the main thread. The activity closes once the post is made; an
		// error, thrown or in the response body, is shown and leaves the comment on screen.
		new Thread() {
			@Override
			public void run() {
				String error = null;
				try {
				    Log.d(TAG, "about to send to facebook");
					FacebookController controller = FacebookController.getInstance();
					Facebook facebook = controller.getFacebook();
					
					JSONObject answer = new JSONObject(facebook.request("me/feed", params, "POST"));
					// optString yields an empty string when the error object has no message. That
					// still counts as a failure, because only a null error means success.
					if (answer.has("error"))
						error = answer.getJSONObject("error").optString("message");
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
					error = e.toString();
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
					error = e.toString();
				} catch (IOException e)
				{
					e.printStackTrace();
					error = e.toString();
				} catch (JSONException e)
				{
					e.printStackTrace();
					error = e.toString();
				}
				// The error is copied to a final local so the UI-thread runnable can read it.
				final String failure = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (failure == null)
							finish();
						else
							displayUserMessage(failure);
					}
				});
			}
		}.start();

	}
	
	/**
	 * Shows a short toast using this activity as the context.
	 */
	private void displayUserMessage(String userError) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, userError, duration);
        toast.show();
    }

}
